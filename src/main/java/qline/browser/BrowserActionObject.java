/*
 * Groups an action code, an ADM action manager, a key shortcut, a runnable, an icon name and two
 * flags in private fields.
 */
package qline.browser;

import qline.adm.ActionADMManager;
import qline.win.conductors.KeyShortcut;

public class BrowserActionObject 
{
  private int code;
  private ActionADMManager admAction;
  private KeyShortcut ksc;
  private Runnable proc;
  private String iconName;
  
  private boolean modifyact;
  
  private boolean selact;

}
