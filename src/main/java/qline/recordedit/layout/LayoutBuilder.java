/*
 * Turns a tree of layout elements into a tree of panels, labels and field controls by recursive
 * descent from createLayout. Each element type maps to one container or leaf. Field ids are
 * resolved through the tab definition block for labels, visibility and help, and through the field
 * control manager, which creates the actual controls. The group info passed in is threaded
 * unchanged to every child. The one exception is a group-control element, which starts a fresh
 * group for its subtree. Almost every created container, label and control panel gets the
 * builder's one background colour.
 */
package qline.recordedit.layout;

import qline.basics.Basic;
import qline.basics.Pair;
import qline.basics.Param;
import qline.config.ConfigTableFieldSHORTCUT;
import qline.recordedit.FieldControlManager;
import qline.recordedit.FieldInfo;
import qline.recordedit.GroupInfo;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.SwitchPanel;
import qline.recordedit.TabPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.Label;
import qline.win.bricks.QImage;
import qline.win.bricks.SimpleShape;
import qline.win.graph_conductors.GroupPanel;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.CenterPanel;
import qline.win.layout.GridPanel;
import qline.win.layout.MainPanel;
import qline.win.layout.SerialPanel;
import qline.win.layout.TwoColumnPanel;

public class LayoutBuilder {
	private RecordEditRecordManager recmgr;
	private RecordEditTabDefBlock retdb;
	private FieldControlManager fldmgr;
	/**
	 * Default background for all generated containers, replaced by the four-argument constructor.
	 */
	private Color color = Win.CONTROL_AREA_COLOR;

	public LayoutBuilder(RecordEditRecordManager recmgr, RecordEditTabDefBlock retdb, FieldControlManager fldmgr) {
		this(recmgr, retdb, fldmgr, Win.CONTROL_AREA_COLOR);
	}

	public LayoutBuilder(RecordEditRecordManager recmgr, RecordEditTabDefBlock retdb, FieldControlManager fldmgr,
			Color color) {
		this.color = color;
		this.recmgr = recmgr;
		this.retdb = retdb;
		this.fldmgr = fldmgr;
	}

	/**
	 * Creates the group before building its subtree so the fields inside register with this new
	 * group and not the outer one. The subtree then becomes the group's only child, and the group
	 * itself is returned as the component.
	 */
	private Component createGroupControl(LayoutElement le) {
		GroupInfo grpInfo = new GroupInfo(recmgr);
		Component child = createLayout(le, grpInfo);
		grpInfo.setChild(child);
		return grpInfo;
	}

	/**
	 * Gap applied to horizontal PAN panels, while vPanGap goes to vertical ones.
	 */
	private Dimension hPanGap = new Dimension(0, 4);
	private Dimension vPanGap = new Dimension(4, 0);

	private int panCount = 1;

	private Label setLabelBgColor(Label l) {
		l.setBackgroundColor(color);
		return l;
	}

	private Component createLabelName(String fieldId) {
		return createLabelName(fieldId, "", -1, "");
	}

	/**
	 * A positive fontSize rebuilds the label font as "name;style;size". For example, style "i"
	 * with size 12 on a font named "Dialog" gives "Dialog;i;12". The postfix is appended to the
	 * configured label text.
	 */
	private Component createLabelName(String fieldId, String fontStyle, int fontSize, String postfix) {
		ConfigTableFieldSHORTCUT ctfs = retdb.getShortCutElement(fieldId);
		Label lab = new LabelWithShortcut(retdb.getLabel(fieldId) + postfix, ctfs == null ? null : ctfs.getShortcutLabel());
		if (fontSize > 0) {
			lab.setFont(Font.create(lab.getFont().getName() + ";" + fontStyle + ";" + fontSize));
		}
		setLabelBgColor(lab);
		// Hidden fields still get a label, wrapped in a panel with zero width and height, so the
		// layout slot exists but takes no room. A visible label is wrapped in BubbleHelp only when
		// help text is configured.
		if (retdb.getVisibleElement(fieldId).isVisible()) {
			if (retdb.getHelp(fieldId) != null) {
				return new BubbleHelp(lab, retdb.getHelp(fieldId).getText());
			} else {
				return lab;
			}
		} else {
			return new PrefSizePanel(lab, 0, 0);
		}
	}

	/**
	 * Label that underlines the first case-insensitive occurrence of its shortcut text. It never
	 * takes keyboard focus.
	 */
	private class LabelWithShortcut extends Label {
		private String shortcutLabel;

		public LabelWithShortcut(String label, String shortcutLabel) {
			super(label);
			this.shortcutLabel = shortcutLabel;
			setFocusTraversable(false);
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			String str = getText();

			// Repaints the whole background before drawing the text at a position set by align,
			// given as a percentage. For example, width 100, gap width 2 and text width 40 give sw
			// 96. With align x of 50 the text starts at (96-40)*50/100+2 = 30.
			g.setColor(getBackgroundColor());
			g.fillRect(0, 0, getSize().getW(), getSize().getH());
			g.setFont(font);
			g.setColor(getTextColor());
			FontMetrics fm = getFontMetrics();
			int sw = getSize().getW() - 2 * gap.getW();
			int w = fm.getWidth(str);
			int sh = getSize().getH() - 2 * gap.getH();
			int h = fm.getRawHeight();
			g.drawString(str, (sw - w) * align.getX() / 100 + gap.getW(), (sh - h) * align.getY() / 100
					+ gap.getH() + fm.getAscent());
			// underline the shortcut part of the label text
			if (shortcutLabel != null) {
				String bigLabel = str.toUpperCase();
				// The match is case-insensitive, but the underlined substring is cut from the
				// original text, so its width comes from the real characters. For label "Name" and
				// shortcut "am", start is 1 and the line begins at x of the text plus the width of
				// "N".
				int start = bigLabel.indexOf(shortcutLabel.toUpperCase());
				if (start != -1) {
					int xstart = (sw - w) * align.getX() / 100 + gap.getW() + fm.getWidth(str.substring(0, start));
					String shortcutstr = str.substring(start, start + shortcutLabel.length());
					int xlen = fm.getWidth(shortcutstr);
					// One pixel below the baseline, so the underline sits just under the glyphs.
					int y = (sh - h) * align.getY() / 100 + gap.getH() + fm.getAscent() + 1;
					g.drawLine(xstart, y, xstart + xlen - 1, y);
				}
			}
		}

		@Override
		public void setShortCutLabel(String label) {
			shortcutLabel = label;
			needPaint();
		}
	}

	public Component createLayout(LayoutElement le, GroupInfo grpInfo) {
		if (le instanceof LayoutPAN) {
			LayoutPAN lp = (LayoutPAN) le;
			// PAN lays its children out in a row or column, in element order.
			SerialPanel sp = new SerialPanel(lp.isHorizontal() ? SerialPanel.HORIZ : SerialPanel.VERT);
			sp.setGap(lp.isHorizontal() ? hPanGap : vPanGap);
			for (int i = 0; i < lp.getElementCount(); i++) {
				sp.add(createLayout(lp.getElement(i), grpInfo));
			}
			sp.setBackgroundColor(color);
			return sp;
		} else if (le instanceof LayoutMAIN) {
			LayoutMAIN lp = (LayoutMAIN) le;
			MainPanel main = new MainPanel();
			for (int i = 0; i < lp.getElementCount(); i++) {
				main.add(createLayout(lp.getElement(i), grpInfo), lp.getPoint(i));
			}
			main.setBackgroundColor(color);
			return main;
		} else if (le instanceof LayoutTCP) {
			LayoutTCP lt = (LayoutTCP) le;
			// Two columns of label and control, one row per field id. A field with a tail puts its
			// control, a blank spacer label and the nested tail layout in one vertical cell.
			TwoColumnPanel tcp = new TwoColumnPanel(4, 4);
			for (int i = 0; i < lt.getElementCount(); i++) {
				String fID = lt.getElement(i);
				tcp.add(createLabelName(fID));
				LayoutElement tail = lt.getTail(i);
				if (tail != null) {
					SerialPanel tailsp = new SerialPanel(SerialPanel.VERT);
					tailsp.add(addControl(fldmgr.createFieldControl(fID, grpInfo)));
					Label lab = setLabelBgColor(new Label("  "));
					tailsp.add(lab);
					tailsp.add(createLayout(tail, grpInfo));
					tailsp.setBackgroundColor(color);
					tcp.add(tailsp);
				} else {
					tcp.add(addControl(fldmgr.createFieldControl(fID, grpInfo)));
				}
			}
			tcp.setBackgroundColor(color);
			return tcp;
		} else if (le instanceof LayoutFTCP) {
			LayoutFTCP lt = (LayoutFTCP) le;
			TwoColumnPanel tcp = new TwoColumnPanel(4, 4);
			for (int i = 0; i < lt.getElementCount(); i++) {
				String fID = lt.getElement(i);
				// FTCP labels are italic, size 12, with a trailing space. Each control sits in a
				// horizontal strip followed by a 2-pixel shape of height 2.
				tcp.add(createLabelName(fID, "i", 12, " "));
				SerialPanel cc = new SerialPanel(SerialPanel.HORIZ);
				cc.setBackgroundColor(color);
				cc.add(addControl(fldmgr.createFieldControl(fID, grpInfo)));
				// getFieldControl is called only after createFieldControl for the same id, so the
				// control exists before its background is set.
				fldmgr.getFieldControl(fID).setBackgroundColor(Win.DEFAULT_COLOR_3D.getArea().brighter(30));
				PrefSizePanel psp = new PrefSizePanel(new SimpleShape(2));
				psp.defineHeight(2);
				cc.add(psp);

				LayoutElement tail = lt.getTail(i);
				if (tail != null) {
					SerialPanel tailsp = new SerialPanel(SerialPanel.VERT);
					tailsp.add(cc);
					Label lab = setLabelBgColor(new Label("  "));
					tailsp.add(lab);
					tailsp.add(createLayout(tail, grpInfo));
					tailsp.setBackgroundColor(color);
					tcp.add(tailsp);
				} else {
					tcp.add(cc);
				}

			}
			tcp.setBackgroundColor(color);
			return tcp;
		} else if (le instanceof LayoutTRP) {
			LayoutTRP lt = (LayoutTRP) le;
			// One grid column per field: the label goes in row 1 and the control in row 2.
			GridPanel grid = new GridPanel(4, 2);
			for (int i = 0; i < lt.getElementCount(); i++) {
				String fID = lt.getElement(i);
				grid.add(createLabelName(fID), new Rectangle(i, 1, 1, 1));
				SerialPanel cc = new SerialPanel(SerialPanel.VERT);
				cc.setBackgroundColor(color);
				cc.add(addControl(fldmgr.createFieldControl(fID, grpInfo)));
				grid.add(cc, new Rectangle(i, 2, 1, 1));
			}
			grid.setBackgroundColor(color);
			return grid;
		} else if (le instanceof LayoutRTRP) {
			LayoutRTRP lrt = (LayoutRTRP) le;
			// Reverse of TRP: the control goes in row 1, a 2-pixel shape in row 2, and a smaller
			// italic label (size 9) in row 3 under each field.
			GridPanel grid = new GridPanel(4, 0);
			for (int i = 0; i < lrt.getElementCount(); i++) {
				String fID = lrt.getElement(i);
				SerialPanel cc = new SerialPanel(SerialPanel.VERT);
				cc.setBackgroundColor(color);
				cc.add(addControl(fldmgr.createFieldControl(fID, grpInfo)));
				fldmgr.getFieldControl(fID).setBackgroundColor(Win.DEFAULT_COLOR_3D.getArea());

				grid.add(cc, new Rectangle(i, 1, 1, 1));
				PrefSizePanel psp = new PrefSizePanel(new SimpleShape(2));
				psp.defineHeight(2);
				grid.add(psp, new Rectangle(i, 2, 1, 1));
				grid.add(createLabelName(fID, "i", 9, " "), new Rectangle(i, 3, 1, 1));
			}
			grid.setBackgroundColor(color);
			return grid;
		} else if (le instanceof LayoutCENTER) {
			LayoutCENTER lc = (LayoutCENTER) le;
			CenterPanel centerp = new CenterPanel();
			centerp.add(createLayout(lc.getElement(), grpInfo));
			centerp.setBackgroundColor(color);
			return centerp;
		} else if (le instanceof LayoutGRP) {
			LayoutGRP lg = (LayoutGRP) le;
			GroupPanel group = new GroupPanel(createLayout(lg.getElement(), grpInfo), lg.getTitle());
			group.setColor(color);
			return group;
		} else if (le instanceof LayoutGC) { // group control
			LayoutGC lg = (LayoutGC) le;
			return createGroupControl(lg.getElement());
		} else if (le instanceof LayoutTAB) {
			LayoutTAB lt = (LayoutTAB) le;
			TabPanel tab = new TabPanel();
			for (int i = 0; i < lt.getCount(); i++) {
				tab.add(createLayout(lt.getElement(i), grpInfo), lt.getTitle(i));
			}
			tab.setBackgroundColor(color);
			return tab;
		} else if (le instanceof LayoutSWITCH) {
			LayoutSWITCH ls = (LayoutSWITCH) le;
			SwitchPanel sw = new SwitchPanel();
			for (int i = 0; i < ls.getCount(); i++) {
				sw.add(createLayout(ls.getElement(i), grpInfo));
			}
			sw.setBackgroundColor(color);
			// The panel is bound to a named control parameter, which is created on first use, so
			// several switches naming the same parameter share it.
			sw.setControlParam(fldmgr.getRecordEditParamsManager().getOrCreateControlParam(ls.getControlParamName()));
			return sw;
		} else if (le instanceof LayoutGRID) {
			LayoutGRID lg = (LayoutGRID) le;
			GridPanel grid = new GridPanel(lg.getHGap(), lg.getVGap());
			grid.setBackgroundColor(color);
			// Each grid line j holds its own number of elements. Every element brings its own grid
			// constraints, so the loop indices do not set positions.
			for (int j = 0; j < lg.getLineCount(); j++) {
				for (int i = 0; i < lg.getElemCount(j); i++) {
					LayoutGridElement piece = lg.getElement(j, i);
					Component comp = createLayout(piece.getLayoutElement(), grpInfo);
					grid.add(comp, piece.getConstraints());
				}
			}
			return grid;
		} else if (le instanceof LayoutFLD) {
			LayoutFLD lf = (LayoutFLD) le;
			SerialPanel sp = new SerialPanel(SerialPanel.VERT);
			// The label and a blank spacer appear above the control only for visible fields. The
			// control itself is always added.
			if (retdb.getVisibleElement(lf.getElement()).isVisible()) {
				Label lab = setLabelBgColor(new Label(retdb.getLabel(lf.getElement())));
				sp.add(createLabelName(lf.getElement()));
				lab = setLabelBgColor(new Label("  "));
				sp.add(lab);
			}
			sp.add(addControl(fldmgr.createFieldControl(lf.getElement(), grpInfo)));
			sp.setBackgroundColor(color);
			return sp;
		} else if (le instanceof LayoutNAME) {
			LayoutNAME ln = (LayoutNAME) le;
			return createLabelName(ln.getElement());
		} else if (le instanceof LayoutVALUE) {
			LayoutVALUE lv = (LayoutVALUE) le;
			return addControl(fldmgr.createFieldControl(lv.getElement(), grpInfo));
		} else if (le instanceof LayoutCONST) {
			LayoutCONST lc = (LayoutCONST) le;
			Label lab = setLabelBgColor(new Label(lc.getElement()));
			lab.setBackgroundColor(color);
			return lab;
		} else if (le instanceof LayoutLAB) {
			LayoutLAB ll = (LayoutLAB) le;
			// The label is bound to a named control parameter and not to fixed text.
			Param p = fldmgr.getRecordEditParamsManager().getOrCreateControlParam(ll.getElement());
			Label lab = setLabelBgColor(new Label(p));
			lab.setBackgroundColor(color);
			return lab;
		} else if (le instanceof LayoutIMAGE) {
			LayoutIMAGE lm = (LayoutIMAGE) le;
			QImage img = new QImage(lm.getElement());
			return img;
		} else if (le == null) {
			// If Basic.error returns, both error cases fall through and createLayout yields null
			// for that slot.
			Basic.error("Null layout in table \"" + retdb.getName() + "\"");
		} else
			Basic.error("Unknown layout type \"" + le + "\" in table \"" + retdb.getName() + "\"");

		return null;
	}

	/**
	 * The pair from createFieldControl holds the displayable component on the left and its
	 * FieldInfo on the right. Only the FieldInfo gets the panel colour, and the component is
	 * returned for placement.
	 */
	private Component addControl(Pair p) {
		FieldInfo fi = (FieldInfo) p.getRight();
		Component comp = (Component) p.getLeft();
		fi.setPanelColor(color);
		return comp;
	}
}
