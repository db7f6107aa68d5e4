/*
 * Prints the partner of a new A joined with the next id.
 */
package com.acme.app;

import com.acme.core.service.A;
import com.acme.core.util.Ids;

public class Main
{
    public static void main(String[] args)
    {
        System.out.println(new A().partner() + Ids.next());
    }
}
