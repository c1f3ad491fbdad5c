/*
 * Lays out the tab header, child 0, over the whole area and shows only the child one past the
 * shared Value's current value, hiding the others. While rooted, each value change runs
 * _doChangeVisible. It requests a new layout and moves keyboard focus into the newly shown panel,
 * restoring its focused client or starting at its first item.
 */
package qline.recordedit;

import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.KeyClient;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;

public class TabPanelBody extends LayoutPanel {
    int hgap, vgap;
    Value visibleValue;

    private Runnable visibleChangeProc = new MethodProc(this,"_doChangeVisible");

    public TabPanelBody() {
        this(new Value());
    }

    public TabPanelBody(Value visibleValue) {
        vgap = 8;
        hgap = 8;
        // Zeroes the shared Value; TabPanel raises its first parameter by one for each added tab.
        visibleValue.setValueParams(0, 0, 0);
        this.visibleValue = visibleValue;
    }

    protected void doRootSet() {
        super.doRootSet();
        visibleValue.addParamChangeProc(visibleChangeProc);
    }

    public void doRootRemove() {
        visibleValue.removeParamChangeProc(visibleChangeProc);
        super.doRootRemove();
    }

    protected void doCountPrefSize() {
        super.doCountPrefSize();
        int childMaxX = 0;
        int childMaxY = 0;
        for (int i = 1; i < getChildCount(); i++) {
            Component child = getChild(i);
            Dimension childPrefSize = getPrefSize(child);
            childMaxX = Math.max(childMaxX,  childPrefSize.getW());
            childMaxY = Math.max(childMaxY,  childPrefSize.getH());
        }
        Component header = getChild(0);
        Dimension headerPrefSize = getPrefSize(header);

        // E.g. header 120x22 with children 200x100 and 150x140 gives 216x178: widest width plus
        // 2*hgap, tallest child plus header height plus 2*vgap.
        setPrefSize(new Dimension(
                        Math.max(childMaxX, headerPrefSize.getW()) + 2*hgap,
                        childMaxY + headerPrefSize.getH() + 2*vgap ));
    }

    protected void doCountLayout() {
        super.doCountLayout();
        Component header = getChild(0);
        Dimension headerPrefSize = getPrefSize(header);
        setBounds(header, new Rectangle(0, 0, getSize().getW(), getSize().getH()));
        int mw = getSize().getW();
        // mh is the height left below the header and gap, so an oversized child is clamped to the
        // area. E.g. a 300-high area with a 22-high header leaves 270.
        int mh = getSize().getH() - (headerPrefSize.getH() + vgap);

        setVisible(header, true);
        for (int i = 1; i < getChildCount(); i++) {
            Component child = getChild(i);
            Dimension childPrefSize = getPrefSize(child);
            if (visibleValue.getValue() + 1 == i) {
                setBounds(child,
                          new Rectangle(0 + hgap,
                                        headerPrefSize.getH() + vgap,
                                        Math.min(childPrefSize.getW(), mw),
                                        Math.min(childPrefSize.getH(), mh)));
                setVisible(child, true);
            }
            else {
               setVisible(child, false);
            }
        }
    }

    /** listeners */

    public void _doChangeVisible() {
        needLayout();
        int index = visibleValue.getValue();

        if( getChildCount() == 1 ){
          return;
        }

	/* so that cont should be BasicFocusConductorPanel only! */
	BasicFocusConductorPanel focus=(BasicFocusConductorPanel)getChild(index+1);

        // Captured from the panel being shown, then used below to restore focus inside it.
        KeyClient fc = focus.getFocused();
	focus.setFocusTraversable(true);
	// Clears the traversable flag on every other panel; only the shown one keeps it.
	for( int i=1;i<getChildCount();i++ ){
		if( index!=(i-1) ){
			focus=(BasicFocusConductorPanel)getChild(i);
			focus.setFocusTraversable(false);
                }
        }

	focus=(BasicFocusConductorPanel)getChild(index+1);
        // A panel with no focused client gets focus on its first traversable item; otherwise its
        // remembered client asks for focus again.
        if( fc==null ) // если ничего не в фокусе
          focus.traversFocusToFirst();
        else {
          fc.needKeyFocus();
        }
    }
};
