package com.landavex.javapg.common;

/**
 * Shared constants of the generator; the analyzer implements it.
 */
public interface Constants
{
}
