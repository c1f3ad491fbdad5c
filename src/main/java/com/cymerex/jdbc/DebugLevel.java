package com.cymerex.jdbc;

/**
 * Debug level for StatementFactory; the three values are compared by identity.
 */
public final class DebugLevel
{
    public static final DebugLevel OFF = new DebugLevel();
    public static final DebugLevel ON = new DebugLevel();
    public static final DebugLevel VERBOSE = new DebugLevel();

    private DebugLevel()
    {
    }
}
