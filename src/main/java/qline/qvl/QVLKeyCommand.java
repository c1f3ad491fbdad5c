package qline.qvl;

import qline.config.ForwardTokenizer;

abstract public class QVLKeyCommand {

	/** Prefix used for Java classses.
	 */
	private static final String QVLKEY_COMMAND_CLASS_PREFIX = "qline.qvl.QVLKeyCommand_";

	/** Builds the QVL tree of the command from the tokenizer.
	 * @pre Precondition: fwdtok is at the command token.
	 */
	abstract protected QVLTree buildQVLTree(ForwardTokenizer fwdtok, QVLBuilderParams params);
	
	abstract void runBindings(QVLTree tree, BindParams bp);

	abstract int runCheck(QVLTree tree, QVLCheckerObject checker);

	abstract void generateCode(QVLTree tree, QVLCodeWriter codeWriter);

	/** Builds the tree of a key command. The command class is looked up by the prefix
	 *  <code>QVLKEY_COMMAND_CLASS_PREFIX</code> and the command name; returns null for unknown commands.
	 */
	public static QVLTree buildQVLKeyCommand(String command,ForwardTokenizer fwdtok, QVLBuilderParams params) {
		QVLKeyCommand comm = getKeyCommand(command);
		if (comm == null) return null;
		return comm.buildQVLTree(fwdtok,params);

	}

	/** Loads the command class by name and returns a new instance, or null if it cannot be created.
	 */
	private static QVLKeyCommand getKeyCommand(String command) {
		// A command "do" maps to class QVLKeyCommand_do, so each command class needs a public
		// no-argument constructor.
		String className = QVLKEY_COMMAND_CLASS_PREFIX+command;
		Class commandClass = null;
		QVLKeyCommand obj = null;
		try {
			commandClass = Class.forName(className);
			obj = (QVLKeyCommand) commandClass.newInstance();

		} catch (Exception e) {
			// Any failure, including a class that is not a QVLKeyCommand, yields null, which
			// buildQVLKeyCommand treats as an unknown command.
			return null;
		}
		return obj;
	}

}
