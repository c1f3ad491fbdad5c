/*
 * Opens the current field's value as a link in the application's default HTML viewer.
 */
package qline.recordedit.action;

import qline.application.Application;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditParamsManager;
import qline.recordedit.RecordEditWindow;

public class LinkFieldAssociatedAction extends BasicFieldAssociatedAction
{
  public void run()
  {
    String fieldId = fldMgr.getRecordEditRecordManager().getCurrentFieldId();
    Window parentWindow = fldMgr.getParentWindow();
    // The parent window is cast to RecordEditWindow, so this action only works inside one.
    RecordEditParamsManager pm = ((RecordEditWindow)parentWindow).getFieldControlManager().getRecordEditParamsManager();
    String www = pm.getOrCreateControlParam(fieldId).getString();

    // A null or empty value opens nothing.
    if ((www == null) || (www.length() == 0)) {
      return;
    }

    if (!(www.startsWith("http:") || www.startsWith("https:") || www.startsWith("ftp:"))) {
      www = "http://" + www;
    }
    Application.app.runDefaultHtmlViewer(Window.getModalParentFromWindow(parentWindow), www);
  }
}
