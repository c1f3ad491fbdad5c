package qline.browser;

import qline.scm.Component;
import qline.scm.Input;

public class EditableGridKeyController extends GridKeyController {
    protected EditableBrowserWindow ebw;

    public EditableGridKeyController(Grid grid, Component child, EditableBrowserWindow ebw) {
        super(grid, child);
        this.ebw = ebw;
    }

    @Override
    public void keyPress(int keyCode) {
        // Only key Input.VK_7 with no modifiers is swallowed; with any modifier it still reaches the grid.
        int m = getKeyModifiers();
        if ((keyCode == Input.VK_7) && (m == 0)) {
            // key Input.VK_7 without modifiers is not passed to the grid
        } else {
            super.keyPress(keyCode);
        }
    }

    @Override
    public void keyType(char keyChar) {
        // All typed characters go to the editable window, never to the base controller.
        ebw.keyType(keyChar);
    }

}
