/*
 * Closable window registered under the QtSave identifier, and its constructor passes only that
 * identifier on.
 */
package qline.qtenberg;

import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.engine.ClosableWindow;

public class QtSaveWindow extends ClosableWindow
{ Param saveAsName,name;

  public QtSaveWindow(ReadOnlyRecord r, String description, String code)
  { super("QtSave");
  }

  
}
