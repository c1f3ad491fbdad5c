package com.cymerex.jdbc;

/**
 * StatementFactory's default formatter; it keeps the formatting SqlFormatter provides.
 */
public class DefaultSqlFormatter extends SqlFormatter
{
}
