/*
 * Cart refers back to App, so the two classes reference each other.
 */
package com.ex.app;

public class Cart {
    App app;
}
