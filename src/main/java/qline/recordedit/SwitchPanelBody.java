/*
 * Lays out a header at child 0 and shows only the child one past the shared Value's current value,
 * hiding the rest. The Value is shared with the owner, which changes it. While the body has a
 * root, each change runs _doChangeVisible, which requests a new layout and leaves focus
 * traversability only on the shown child.
 */
package qline.recordedit;

import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;

public class SwitchPanelBody extends LayoutPanel {
    int hgap, vgap;
    Value visibleValue;

    private Runnable visibleChangeProc = new MethodProc(this,"_doChangeVisible");

    public SwitchPanelBody() {
        this(new Value());
    }

    public SwitchPanelBody(Value visibleValue) {
        vgap = 2;
        hgap = 2;
        // Zeroes the shared Value before any child exists; the owner raises its first parameter as
        // children are added.
        visibleValue.setValueParams(0, 0, 0);
        this.visibleValue = visibleValue;
    }

    protected void doRootSet() {
        super.doRootSet();
        // The listener is attached only while rooted; doRootRemove detaches the same proc.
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

        // E.g. header 50x10 with children 80x30 and 60x40 gives 84x54: wider of header and widest
        // child plus 2*hgap, tallest child plus header height plus 2*vgap.
        setPrefSize(new Dimension(
                        Math.max(childMaxX, headerPrefSize.getW()) + 2*hgap,
                        childMaxY + headerPrefSize.getH() + 2*vgap ));
    }

    protected void doCountLayout() {
        super.doCountLayout();
        Component header = getChild(0);
        Dimension headerPrefSize = getPrefSize(header);
        // The header covers the whole body, and the shown child sits over it below the header's
        // preferred height at its own preferred size, unclamped.
        setBounds(header, new Rectangle(0, 0, getSize().getW(), getSize().getH()));
        setVisible(header, true);
        for (int i = 1; i < getChildCount(); i++) {
            Component child = getChild(i);
            Dimension childPrefSize = getPrefSize(child);
            if (visibleValue.getValue() + 1 == i) {
                setBounds(child,
                          new Rectangle(0 + hgap,
                                        headerPrefSize.getH() + vgap,
                                        childPrefSize.getW(),
                                        childPrefSize.getH()));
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

        // With only the header there is no panel to adjust, so only the layout request takes
        // effect.
        if( getChildCount() == 1 ){
          return;
        }

	/* so that cont should be BasicFocusConductorPanel only! */
	BasicFocusConductorPanel focus=(BasicFocusConductorPanel)getChild(index+1);

        focus.getFocused();
	focus.setFocusTraversable(true);
	for( int i=1;i<getChildCount();i++ ){
		if( index!=(i-1) ){
			focus=(BasicFocusConductorPanel)getChild(i);
			focus.setFocusTraversable(false);
                }
        }

	focus=(BasicFocusConductorPanel)getChild(index+1);
    }
};
