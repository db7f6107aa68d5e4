/*
 * B keeps the A passed in, so A and B reference each other.
 */
package com.acme.core.service;

public class B
{
    private final A m_owner;

    public B(A owner)
    {
        m_owner = owner;
    }
}
