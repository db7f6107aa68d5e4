/*
 * Defines the HTTP calls the license client needs, a GET and a form POST, each returning a
 * response with a status code and a content stream. Default methods build a reachability check on
 * get and UTF-8 line reading on getContent.
 */
package com.landavex.license.httpclient.model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IHttpClient {

    IHttpResponse post(String url, Map<String, String> params, int timeoutMultiplier) throws Exception;

    IHttpResponse get(String url) throws Exception;

    default boolean isReachable(final String url) {
        try {
            // Any status below 400 counts as reachable; a 404, or any exception from get, gives
            // false.
            return get(url).getStatusCode() < 400;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Wrapper interface for any HTTP response.
     */
    interface IHttpResponse {
        int getStatusCode();

        InputStream getContent() throws Exception;

        default List<String> getContentAsLines() throws Exception {
            // try-with-resources closes the content stream after reading; readLine drops line
            // terminators.
            try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(getContent(), StandardCharsets.UTF_8))) {
                final List<String> lines = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                return lines;
            }
        }
    }
}
