package com.norvono.core.naming;

/**
 * Marks classes that work with the naming contexts of {@link NamingContextFactory}. It declares no
 * constants of its own.
 */
public interface NamingConstants
{
}
