package qline.user;

import qline.menu.MenuWindow;
import qline.qwindows.engine.Window;

/**
 * Interfejs implementowany przez klasy dostarczające dodatkowych pozycji menu
 */
public interface RightMenuServer {

    /**
     * Metoda służąca dostarczaniu pozycji menu
     * 
     * @param w okno
     * @param ui informacje o użytkowniku
     */
    public MenuWindow getRightMenu(final Window w, final UserInfo ui);

}
