/*
 * Hooks a favourites browser so that choosing a row moves the owning FileWindow to that row's
 * folder. runCreateBrowser must run first, because it stores the browser and routes its enter and
 * mouse action to selectFavourite.
 */
package qline.win.bricks.file;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.browser.BrowserWindow;
import qline.browser.triggers.CreateBrowserTriggerPlugin;
import qline.browser.triggers.CreateBrowserTriggerResult;
import qline.io.File;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;

public class CreateFavouriteBrowserTriggerPlugin
    implements CreateBrowserTriggerPlugin {
private FileWindow fw;
private BrowserWindow bw;

  public CreateFavouriteBrowserTriggerPlugin(FileWindow fw) {
    this.fw = fw;

  }

  public CreateBrowserTriggerResult runCreateBrowser(BrowserWindow bw) {
    this.bw = bw;

    MethodProc runProc = new MethodProc(this, "selectFavourite");
    bw.setEnterAndMouseProc(runProc);
    return CreateBrowserTriggerResult.RESULT;
  }

  public void selectFavourite() {
    // Nothing happens when the browser has no current row.
    if (!bw.getTable().isCurrent()) {
      return;
    }

    String path = bw.getTable().get().getString("PATH");
    File f = new File(path);

    // A missing path or a path to a plain file gives a warning box over the browser's modal parent
    // and leaves the browser open. Only an existing directory is applied, and then the browser is
    // closed.
    if (!f.exists()) {
      Application.app.messageBox(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                                 Application.app.translate("QLINE","Uwaga"),
                                 Application.app.translate("QLINE","Podany katalog nie istnieje"),
                                 MessageWindow.STYLE_OK);
    } else if (!f.isDirectory()) {
      Application.app.messageBox(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                                 Application.app.translate("QLINE","Uwaga"),
                                 Application.app.translate("QLINE","Ścieżka nie wskazuje na katalog"),
                                 MessageWindow.STYLE_OK);
    } else {
      fw.setFolder(f);
      bw._runClose();
    }
  }

}
