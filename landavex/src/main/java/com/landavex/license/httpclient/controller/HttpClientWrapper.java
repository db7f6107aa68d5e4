/*
 * Base for classes that call one host through an IHttpClient: it keeps the client and host URL
 * given to the constructor, lets subclasses read them, and defines an "OK" constant.
 */
package com.landavex.license.httpclient.controller;

import com.landavex.license.httpclient.model.IHttpClient;

public abstract class HttpClientWrapper {
    protected static final String OK_RESPONSE = "OK";

    private final IHttpClient m_httpClient;
    private final String m_hostUrl;

    protected HttpClientWrapper(final IHttpClient httpClient, final String hostUrl) {
        m_httpClient = httpClient;
        m_hostUrl = hostUrl;
    }

    protected final IHttpClient getHttpClient() {
        return m_httpClient;
    }

    protected final String getHost() {
        return m_hostUrl;
    }
}
