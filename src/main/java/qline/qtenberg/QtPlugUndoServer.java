package qline.qtenberg;

/**
 * QtPlugin.setServer stores this as protocol 17.
 */
public interface QtPlugUndoServer
{
	/**
	 * name picks which undo queue is cleared.
	 */
	void clearUndoQueue(String name);
	///declare that at this moment there is a point named name to which we can undo
	void declareUndoPoint(String name,QtElement e);
}
