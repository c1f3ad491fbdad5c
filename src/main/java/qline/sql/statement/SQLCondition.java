/*
 * Base for SQL condition trees rendered as indented text. Subclasses supply _getString, and
 * getString prefixes a newline and an indent that defaults to six spaces.
 */
package qline.sql.statement;

import qline.basics.Pair;

public abstract class SQLCondition
{
	private static final String INITIAL_INDENT = "      ";
	protected static final String ADD_INDENT = "  ";

	protected abstract String _getString(String indent);
	/**
	 * The default pair puts an empty prefix on the left and the rendered condition on the right.
	 */
	protected Pair getPair(String indent) { return new Pair("", _getString(indent)); }
	public String getString(String indent)
	{
		return "\n" + indent + _getString(indent);
	}
	
	public String getString()
	{
		return getString(INITIAL_INDENT);
	}
}
