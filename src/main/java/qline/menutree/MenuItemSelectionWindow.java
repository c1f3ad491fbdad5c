package qline.menutree;

import qline.application.Application;

/**
 * Shows {@link LaunchTreeWindow} in such way that it's treated as dialogue.
 * 
 */
public class MenuItemSelectionWindow extends LaunchTreeWindow
{

  private LauncherTreeElement result;


  /**
   * 
   * @param menuName
   */
  public MenuItemSelectionWindow(String menuName)
  {
    this(menuName, true, true); // properties allowed by default
  }

  /**
   *
   * @param menuName
   * @param showProps - {@code true} to allow properties edit, {@code false} otherwise
   */
  public MenuItemSelectionWindow(String menuName, boolean showProps)
  {
    this(menuName, showProps, true); // locally allowed by default
  }

  /**
   *
   * @param menuName
   * @param showProps
   * @param isLocal - {@code true} to allow local properties edit, {@code false} otherwise
   */
  public MenuItemSelectionWindow(String menuName, boolean showProps, boolean isLocal)
  {
    super(menuName, showProps, isLocal);
  }

  @Override
  public void launchElement()
  {
    // The chosen element is stored and the modal loop ended instead of launching it. getResult
    // stays null if the window closes without this call.
    result = (LauncherTreeElement)selected.get();
    frame.stopModal(); // just stops modal, the caller reads the result afterwards
  }

  /**
   *
   * @return launcher element or {@code null} if nothing was chosen
   */
  public LauncherTreeElement getResult()
  {
    return result;
  }


  @Override
  protected String getName()
  {
    return Application.app.translate("QLINE", "Wybór elementu z menu");
  }

}
