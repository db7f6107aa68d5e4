package com.landavex.license.httpclient.model;

import com.landavex.license.utilities.ExceptionUtility;
import com.landavex.license.utilities.ILogger;
import com.landavex.license.utilities.LoggerFactory;

public final class ProxySettings {
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final int DEFAULT_HTTP_PROXY_PORT = 80;

    private static final ILogger LOGGER = LoggerFactory.getLogger(ProxySettings.class);

    private String m_host = "";
    private int m_port = DEFAULT_HTTP_PROXY_PORT;
    private String m_userName = "";
    private String m_password = "";
    private boolean m_autoDetect = true;

    /**
     * Creates a ProxySettings instance from the given string values.
     * @param host the host of the proxy server
     * @param port the port as string, may be anything and will not be accepted if not convertible to an integer
     * @param user the proxy server user name
     * @param password the proxy server password
     * @return a ProxySettings instance
     */
    public static ProxySettings create(final String host, final String port, final String user, final String password) {
        // Auto-detect is always off here, so blank host values leave neither a proxy host nor
        // auto-detect. Values are trimmed, and blank ones keep their defaults.
        final ProxySettings proxySettings = new ProxySettings();
        proxySettings.setAutoDetect(false);
        if (host != null && !host.trim().isEmpty()) {
            proxySettings.setHost(host.trim());
        }

        if (user != null && !user.trim().isEmpty()) {
            proxySettings.setUserName(user.trim());
        }
        if (password != null && !password.trim().isEmpty()) {
            proxySettings.setPassword(password.trim());
        }
        try {
            if (port != null && !port.trim().isEmpty()) {
                // The range is not checked, so "70000" is accepted. A non-numeric port keeps the
                // default of 80.
                final int portAsInt = Integer.parseInt(port.trim());
                proxySettings.setPort(portAsInt);
            }
        } catch (final NumberFormatException ex) {
            LOGGER.warn("Ignoring invalid port: " + port);
        }
        return proxySettings;
    }

    /**
     * A field-by-field copy. Changing the copy leaves this instance unchanged.
     */
    public ProxySettings copy() {
        final ProxySettings copy = new ProxySettings();
        copy.setHost(m_host);
        copy.setPort(m_port);
        copy.setUserName(m_userName);
        copy.setPassword(m_password);
        copy.setAutoDetect(m_autoDetect);
        return copy;
    }

    /**
     * Reset to the same state as after construction
     */
    public void reset() {
        m_host = "";
        m_port = DEFAULT_HTTP_PROXY_PORT;
        m_userName = "";
        m_password = "";
        m_autoDetect = true;
    }

    /**
     * Check if we are in the same state as after construction
     * @return true if we are in the same state as after construction, false otherwise
     */
    public boolean inResetState() {
        return
               m_host.isEmpty()
            && m_port == DEFAULT_HTTP_PROXY_PORT
            && m_userName.isEmpty()
            && m_password.isEmpty()
            && m_autoDetect;
    }

    public int getPort() {
        return m_port;
    }

    public void setPort(final int port) {
        m_port = port;
    }

    public String getHost() {
        return m_host;
    }

    public void setHost(final String host) {
        ExceptionUtility.assureNotNull(host, "Parameter 'host' of method 'setHost' must not be null");
        m_host = host;
    }

    public String getUserName() {
        return m_userName;
    }

    public void setUserName(final String user) {
        ExceptionUtility.assureNotNull(user, "Parameter 'userName' of method 'setUserName' must not be null");
        m_userName = user;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(final String password) {
        ExceptionUtility.assureNotNull(password, "Parameter 'password' of method 'setPassword' must not be null");
        m_password = password;
    }

    /**
     * @return true if this has a host (is not empty), false otherwise
     */
    public boolean hasHost() {
        return !m_host.isEmpty();
    }

    public boolean isAutoDetect() {
        return m_autoDetect;
    }

    public void setAutoDetect(final boolean autoDetect) {
        m_autoDetect = autoDetect;
    }

    /**
     * @return true if this has a user name (not empty), false otherwise.
     */
    public boolean hasCredentials() {
        return !m_userName.isEmpty();
    }

    public boolean isValid() {
        return m_host != null && !m_host.isEmpty();
    }

    /**
     * This uses the same five fields as equals, which keeps the two consistent. Both rely on the
     * setters rejecting null strings.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + m_host.hashCode();
        result = prime * result + m_password.hashCode();
        result = prime * result + Integer.hashCode(m_port);
        result = prime * result + m_userName.hashCode();
        result = prime * result + Boolean.hashCode(m_autoDetect);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ProxySettings other = (ProxySettings) obj;
        return m_host.equals(other.m_host)
            && m_port == other.m_port
            && m_userName.equals(other.m_userName)
            && m_password.equals(other.m_password)
            && m_autoDetect == other.m_autoDetect;
    }

    @Override
    public String toString() {
        if (!hasHost() && m_autoDetect) {
            return "Auto-detect";
        }
        return "'" + m_host + "' ["
            + m_port + "]"
            + (hasCredentials() ? (" ('" + m_userName + (!m_password.isEmpty() ? "','****'" : "'") + ")") : "");
    }
}
