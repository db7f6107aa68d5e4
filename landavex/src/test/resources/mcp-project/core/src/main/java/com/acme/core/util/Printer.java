/*
 * Printer in util uses Order in model, which uses util's Ids.
 */
package com.acme.core.util;

import com.acme.core.model.Order;

public final class Printer
{
    public static String print(Order order)
    {
        return "Order " + order.id();
    }
}
