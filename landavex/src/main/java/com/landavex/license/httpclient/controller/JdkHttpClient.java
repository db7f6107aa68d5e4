/*
 * Implements IHttpClient on the JDK's java.net.http.HttpClient, built once in the constructor from
 * optional proxy settings and then reused by every request. A proxy host, if given, comes before
 * auto-detection, and a user name makes the client answer authentication requests with the stored
 * credentials. get streams the response body to the caller, while post sends URL-encoded form
 * fields and reads the whole body into memory first. Each request has a timeout; for post it is
 * the 5000 ms base times a multiplier.
 */
package com.landavex.license.httpclient.controller;

import com.landavex.license.httpclient.model.IHttpClient;
import com.landavex.license.httpclient.model.ProxySettings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Implementation based on the JDK's HttpClient.
 */
public final class JdkHttpClient implements IHttpClient {
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final HttpClient m_client;
    private final ProxySettings m_proxySettings;

    public JdkHttpClient(final ProxySettings proxySettings) {
        m_proxySettings = proxySettings;
        // Connection setup may take up to 3000 ms; NORMAL follows redirects except from HTTPS to
        // HTTP.
        final HttpClient.Builder builder = HttpClient.newBuilder()
            .connectTimeout(Duration.ofMillis(CONNECT_TIMEOUT_MS))
            .followRedirects(HttpClient.Redirect.NORMAL);
        if (proxySettings != null) {
            // An explicit host wins over auto-detect; with neither, no proxy selector is set here.
            if (proxySettings.hasHost()) {
                builder.proxy(ProxySelector.of(new InetSocketAddress(proxySettings.getHost(),
                    proxySettings.getPort())));
            } else if (proxySettings.isAutoDetect()) {
                builder.proxy(ProxySelector.getDefault());
            }
            if (proxySettings.hasCredentials()) {
                // The authenticator reads the user name and password from the settings each time
                // credentials are requested.
                builder.authenticator(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(
                            proxySettings.getUserName(),
                            proxySettings.getPassword().toCharArray()
                        );
                    }
                });
            }
        }
        m_client = builder.build();
    }

    @Override
    public IHttpResponse get(final String url) throws Exception {
        final HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .timeout(Duration.ofMillis(DEFAULT_TIMEOUT_MS))
            .GET()
            .build();

        // The body is an unread InputStream, and getContent below returns that same stream each
        // time, so the caller reads and closes it once.
        final HttpResponse<InputStream> response =
            m_client.send(request, HttpResponse.BodyHandlers.ofInputStream());

        return new IHttpResponse() {
            @Override
            public int getStatusCode() {
                return response.statusCode();
            }

            @Override
            public InputStream getContent() {
                return response.body();
            }
        };
    }

    @Override
    public IHttpResponse post(final String url, final Map<String, String> params, final int timeoutMultiplier) throws Exception {
        // Fields are joined as key=value pairs in map iteration order, encoded as UTF-8; for
        // example {"a":"x y"} becomes "a=x+y".
        final String form = params.entrySet()
            .stream()
            .map(entry -> URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8) + "=" +
                 URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));

        final HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .timeout(Duration.ofMillis((long) DEFAULT_TIMEOUT_MS * timeoutMultiplier))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form))
            .build();

        final HttpResponse<byte[]> response =
            m_client.send(request, HttpResponse.BodyHandlers.ofByteArray());

        return new IHttpResponse() {
            @Override
            public int getStatusCode() {
                return response.statusCode();
            }

            @Override
            public InputStream getContent() {
                // The body is already fully in memory, so each call returns a new stream over the
                // same bytes.
                return new ByteArrayInputStream(response.body());
            }
        };
    }
}
