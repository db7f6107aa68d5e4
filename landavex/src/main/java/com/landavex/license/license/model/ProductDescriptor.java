package com.landavex.license.license.model;

/**
 * Describes the product which is licensed.
 */
public final class ProductDescriptor
{
    private final String m_product;
    private final String m_version;
    private final String m_buildDate;
    private final String m_licensor;
    private final String m_copyright;
    /**
     * Set to 1 by the only constructor, so getTimeoutMultiplier always returns 1.
     */
    private final int m_timeoutMultiplier;

    /**
     * Stores the arguments as given without null checks, so any string getter may return null.
     */
    public ProductDescriptor(String product, String version, String buildDate, String licensor, String copyright)
    {
        m_product = product;
        m_version = version;
        m_buildDate = buildDate;
        m_licensor = licensor;
        m_copyright = copyright;
        m_timeoutMultiplier = 1;
    }

    /**
     * @return the licensor
     */
    public String getLicensor()
    {
        return m_licensor;
    }

    public String getProduct()
    {
        return m_product;
    }

    public String getVersion()
    {
        return m_version;
    }

    public String getBuildDate()
    {
        return m_buildDate;
    }

    public String getCopyright()
    {
        return m_copyright;
    }

    public int getTimeoutMultiplier()
    {
        return m_timeoutMultiplier;
    }
}
