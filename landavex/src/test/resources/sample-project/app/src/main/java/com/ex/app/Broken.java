/*
 * The field initialiser has no expression, so this file fails to parse.
 */
package com.ex.app;

class Broken
{
    int x = ;
}
