package qline.misc.nm;

import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.Tokenizer;
import qline.config.TreeBuilder;

/**
 * Tree builder for NM expressions.
 */
class NMTreeBuilder implements TreeBuilder
{
	private final String fCode;
	
	/**
	 * @param aCode the NM code.
	 */
	public NMTreeBuilder(String aCode)
	{
		fCode = aCode;
	}
	
	/**
	 * Builds a subtree for _identifier_(_token_) expression.
	 * @param id <code>identifier</code> name.
	 * @param ps tokenizer.
	 * @return ConfigExpressionTree object.
	 */
	public ConfigExpressionTree buildIdentifier(String id, Tokenizer ps)
		throws IncorrectMaskException
	{
		// Any failure while building an identifier is reported as a bad mask naming only that
		// identifier.
		try
		{
			return _buildIdentifier(id, ps);
		}
		catch(Exception e)
		{
			throw new IncorrectMaskException(fCode, id);
		}
	}
	
	private ConfigExpressionTree _buildIdentifier(String id, Tokenizer ps)
	{
		// Passing this builder keeps nested identifiers within the same error handling.
		return ConfigTableFieldAUTFUN.buildIdentifier(id, ps, this);
	}
}
