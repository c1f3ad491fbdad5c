/*
 * Binary node that joins two conditions with an operator string. Rendering recurses through
 * getPair, and the indent grows by two spaces per level.
 */
package qline.sql.statement;

import qline.basics.Pair;

public class SQLLogicalCondition
	extends SQLCondition
{
	private SQLCondition left;
	private String operator;
	private SQLCondition right;
	
	public SQLLogicalCondition(SQLCondition left, String operator, SQLCondition right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
	
	public SQLCondition getLeft() { return left; }
	public void setLeft(SQLCondition left) { this.left = left; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public SQLCondition getRight() { return right; }
	public void setRight(SQLCondition right) { this.right = right; }
	
	/**
	 * Children render at indent plus two spaces, and each side is wrapped in parentheses with the
	 * operator on its own line at this indent. For example, leaves a and b with AND give the left
	 * "  " and the right "(a)", newline, indent, "AND", newline, indent, "  (b)".
	 */
	protected Pair getPair(String indent)
	{
		String newIndent = indent + ADD_INDENT;
		Pair leftPair = left.getPair(newIndent);
		Pair rightPair = right.getPair(newIndent);
		
		String leftString = leftPair.getLeftString() + ADD_INDENT;
		String rightString = "(" + leftPair.getRightString() + ")" + "\n" + indent + operator + "\n" +
				                 indent + rightPair.getLeftString() + ADD_INDENT + "(" +
				                 rightPair.getRightString() + ")";
	
		return new Pair(leftString, rightString);
	}
	
	protected String _getString(String indent)
	{
		Pair pair = getPair(indent);
		// Joins the prefix and the body into one string, so the example gives "  (a)" followed by
		// the AND and "(b)" lines.
		return pair.getLeftString() + pair.getRightString();
	}
}
