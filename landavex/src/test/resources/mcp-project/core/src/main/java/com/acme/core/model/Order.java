/*
 * Order takes its id from Ids.next once, when it is constructed.
 */
package com.acme.core.model;

import com.acme.core.util.Ids;

public class Order
{
    private final String m_id = Ids.next();

    public String id()
    {
        return m_id;
    }
}
