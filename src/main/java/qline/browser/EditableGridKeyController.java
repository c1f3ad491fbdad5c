package qline.browser;

import qline.scm.Component;

public class EditableGridKeyController extends GridKeyController {
    protected EditableBrowserWindow ebw;

    public EditableGridKeyController(Grid grid, Component child, EditableBrowserWindow ebw) {
        super(grid, child);
        this.ebw = ebw;
    }

    @Override
    public void keyPress(int keyCode) {
        // Only key 56 with no modifiers is swallowed; with any modifier it still reaches the grid.
        int m = getKeyModifiers();
        if ((keyCode == 56) && (m == 0)) {
            // key 56 without modifiers is not passed to the grid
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
