package qline.sql.statement;

/**
 * A leaf condition: one ready comparison "field op value" (for example T."NAME" = 'x').
 */
public class SQLComparisonCondition
	extends SQLCondition
{
	private String condition;
	
	public SQLComparisonCondition(String condition)
	{
		this.condition = condition;
	}
	
	protected String _getString(String indent)
	{
		return condition;
	}
}
