/*
 * Serializes QtrCommandData objects to a Writer and keeps the same command stack as the reader, so
 * that written output obeys the nesting rules it will be parsed with. Each command is first
 * checked and applied to the stack through QtrStreamUtils and only then written. A
 * QtrCommandOutputBuilder supplies identifiers and end-to-start mappings for non-built-in
 * commands.
 */
package qline.qtr;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.io.Writer;

public class BasicQtrWriter extends qline.qtr.QtrWriter implements QtrStream {

  private Writer wri;
  private Array commandStack;
  private QtrCommandData currentCommand;
  private QtrCommandOutputBuilder builder;

  public BasicQtrWriter(Writer wri) {
    this.wri= wri;
    this.currentCommand= null;
    this.commandStack= new Array();
    this.builder= null;
  }

  @Override
  public void setQtrCommandBuilder(QtrCommandOutputBuilder builder) {
    this.builder= builder;
  }

  @Override
  public void writeCommand(QtrCommandData command) {
    // Commands with id COMMAND_EOF are never written and leave the stack unchanged.
    if (command.getCommandId() == QtrReader.COMMAND_EOF)
      return;
    // Stack checks run before writing, so a command rejected by the checks is never emitted.
    QtrCommandBindings bind= command.getCommandBindings();
    currentCommand= command;
    if (bind != null) {
      int cmdoffset= QtrStreamUtils.checkBindings(bind, this);
      if (cmdoffset == commandStack.getSize())
        commandStack.add(currentCommand);
      else
        commandStack.put(cmdoffset, currentCommand);
    }
    else
      QtrStreamUtils.reduceCommandStack(currentCommand, commandStack, this);
    simpleWriteCommand(command);
  }

  @Override
  public void close() {
    wri.close();
  }

  /* *********************************************
   *
   * Local
   */

  private void simpleWriteCommand(QtrCommandData command) {
    String strCommand= getStringCommandIdentifier(command.getCommandId());
    QtrStreamUtils.simpleWriteCommand(command, strCommand, wri, this);
  }

  /**
   * Built-in identifiers come first; the builder is asked only when QtrReader knows no name for
   * the id.
   */
  private String getStringCommandIdentifier(int commandId) {
    String identifier= QtrReader.getStringCommandIdentifier(commandId);
    if (builder != null && identifier == null)
      identifier= builder.getStringCommandIdentifier(commandId);
    return identifier;
  }

  /**
   * Mirrors the reader's mapping so that ending commands reduce the stack identically on both
   * sides.
   */
  public int getReducedCommandId(int endcommand) {
    if (endcommand == 8)
      return 1;
    if (endcommand == 9)
      return 2;
    if (builder != null)
      return builder.getReducedCommandId(endcommand);
    return -1;
  }

  public void error(String message) {
    Basic.error(message);
  }

  public ReadOnlyArray getCommandStack() {
    return commandStack;
  }

}
