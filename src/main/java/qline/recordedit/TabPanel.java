/*
 * Builds a tabbed container whose header and body share one Value, whose current value is the
 * selected tab. Each add appends a title to the header and the component, wrapped in a focus
 * conductor, to the body. Title i therefore matches body child i+1, since the header is body child
 * 0. Ctrl+Tab and Ctrl+Shift+Tab cycle the selection.
 */
package qline.recordedit;

import qline.basics.Param;
import qline.basics.Value;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.BasicKeyPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Input;

public class TabPanel extends BasicKeyPanel {
    protected Value visibleValue;
    TabPanelHeader header;
    protected TabPanelBody body;

    public TabPanel() {
        visibleValue = new Value();
        header = new TabPanelHeader(visibleValue);
        body = new TabPanelBody(visibleValue);

        body.add(header);
        setChild(body);
    }

    public void add(Component comp, String title) {
        header.add(title);

        BasicFocusConductorPanel focus = new BasicFocusConductorPanel();
        focus.setChild(comp);
        body.add(focus);

        // Passes one more than the current getTotalAmount() as the first parameter and keeps the
        // current value.
        visibleValue.setValueParams(visibleValue.getTotalAmount()+1, 0, visibleValue.getValue());
    }

    public void setVisible(int index) {
        visibleValue.setValue(index);
    }

    public void setBackgroundColor( Param p ){
        setBackgroundColor((Color)p.get());
    }

    public void setBackgroundColor( Color c ){
        body.setBackgroundColor( c );
        header.setBackgroundColor(c);
    }

    protected void doRootSet() {
        super.doRootSet();
        // Applies the current selection's focus setup once on attach, since the body's listener
        // reacts only to later changes.
        body._doChangeVisible();
    }

    @Override
    public void keyPress(int keyCode) {
      int m = getKeyModifiers();

      // Tab with modifier Input.CTRL_MASK or Input.SHIFT_MASK|Input.CTRL_MASK switches tabs. Any other key or modifier goes to the base
      // panel.
      if (m == Input.CTRL_MASK && keyCode == Input.VK_TAB) {
        // next tab, wrapping to the first
        int v = visibleValue.getValue();
        // E.g. with getTotalAmount() at 4, values 0 and 1 step up and 2 wraps to 0; the reverse
        // branch goes from 0 back to 2.
        visibleValue.setValue(v < visibleValue.getTotalAmount() - 2 ? v + 1 : 0);
      } else if (m == (Input.SHIFT_MASK|Input.CTRL_MASK) && keyCode == Input.VK_TAB) {
        // previous tab, wrapping to the last
        int v = visibleValue.getValue();
        visibleValue.setValue(v > 0 ? v - 1 : visibleValue.getTotalAmount() - 2);
      } else {
        super.keyPress(keyCode);
      }
    }
}
