/*
 * Holds fixed strings for the license server: its base HTTPS address, endpoint paths, and the
 * expected connection-check reply, which ends with a newline. The private constructor stops
 * instances from being made.
 */
package com.landavex.license.httpclient.model;

public final class ServerInfo {

    public static final String HTTPS_HOST = "https://www.vendor.example";
    public static final String CONNECTION_CHECK_PATH = "/license_contracts/test_connection";
    public static final String CONNECTION_CHECK_RESPONSE = "OK\n";

    public static final String LICENSE_TICKET_PATH = "/license_contracts/request_ticket";
    public static final String RELEASE_TICKET_PATH = "/license_contracts/release_ticket";
    public static final String HEART_BEAT_PATH = "/license_contracts/heart_beat";
    public static final String CHECK_TICKET_PATH = "/license_contracts/check_ticket";

    private ServerInfo() {
    }
}
