package qline.qtr;

import qline.basics.ReadOnlyArray;

/**
  Common interface of a stream of qtr commands with a command stack.
*/
public interface QtrStream {
  /**
   * Maps an ending command id to the id of the start command it closes.
   */
  int getReducedCommandId(int commandid);
  void error(String msg);
  public ReadOnlyArray getCommandStack();
}
