package com.landavex.foundation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of strings, written as lowercase hex.
 */
public enum HashSupport
{
    /**
     * The name passed here is the one handed to MessageDigest.getInstance.
     */
    MD5("MD5");

    private final String m_algorithm;

    HashSupport(final String algorithm)
    {
        m_algorithm = algorithm;
    }

    /**
     * The digest of the UTF-8 bytes of the content, two lowercase hex digits a byte.
     */
    public String getHexString(final String content)
    {
        try
        {
            // A fresh MessageDigest is taken on each call, so concurrent callers share no digest
            // state. A null content throws NullPointerException.
            byte[] digest = MessageDigest.getInstance(m_algorithm).digest(content.getBytes(StandardCharsets.UTF_8));
            // MD5 yields 16 bytes, so the result is always 32 characters.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // Writes the high nibble, then the low nibble, as two lowercase hex digits. The
                // byte 0xA3 becomes "a3". The mask discards sign extension from the shift.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide MD5, so this is treated as impossible rather than
            // recoverable.
            throw new IllegalStateException(m_algorithm + " not available", e);
        }
    }
}
