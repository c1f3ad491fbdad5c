/*
 * Body data that writes nothing; its shared EMPTY_BODY_DATA instance stands for commands without a
 * body.
 */
package qline.qtr;

import qline.basics.ReadOnlyArray;
import qline.io.Writer;

public class EmptyQtrBodyData extends QtrBodyData
{
  public static final EmptyQtrBodyData EMPTY_BODY_DATA = new EmptyQtrBodyData();

  public void write(Writer wri, QtrCommandData command, ReadOnlyArray commandStack)
  {
  }
}
