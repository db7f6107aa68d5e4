/*
 * partner returns a new B that holds this A.
 */
package com.acme.core.service;

public class A
{
    public B partner()
    {
        return new B(this);
    }
}
