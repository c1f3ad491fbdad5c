/*
 * Lays out image buttons in a raised vertical panel and gives each one bubble help showing its
 * action's label; mini mode makes smaller buttons and prefers an image file with the mini_ prefix.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.File;
import qline.scm.BasicConductor;
import qline.scm.Dimension;
import qline.win.bricks.BubbleHelp;
import qline.win.bricks.ImageButton;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class ToolBar extends BasicConductor {
	/**
	 * Read once when the class loads, from the BubbleHelp application parameters; 500 is used when
	 * ToolbarWaitTime is missing.
	 */
	private static int HELP_WAIT_TIME = ((ReadOnlyRecord) Application.app.getAppParams().get("BubbleHelp", new Record())).getInt("ToolbarWaitTime", 500);
	private boolean mini = false;
	protected SerialPanel sp;
	
	public final static String MINI_FILE_PREFIX = "mini_";
	
	public ToolBar(){
		this(false);
	}
	
	public ToolBar(boolean mini) {
		this.mini = mini;
		sp = new SerialPanel(SerialPanel.VERT);
		sp.setGap(new Dimension(2, 2));
		setChild(new Panel3d(sp, Graph3d.RAISED_TOOLBAR, 2));
	}
	
	public void setGap(Dimension d) {
		sp.setGap(d);
	}
	
	public void addButton(Action action, String imageFilename) {
		ImageButton ib;
		if (!mini) {
			ib = new ImageButton(action, imageFilename, new Dimension(36, 36));
		} else {
			// For example, "img/save.gif" splits into "img/" and "save.gif", so the mini file is
			// "img/mini_save.gif"; with no slash the path is empty and the name is the whole
			// string.
			String path = imageFilename.substring(0, imageFilename.lastIndexOf("/") + 1);
			String name = imageFilename.substring(imageFilename.lastIndexOf("/") + 1);
			File f = new File(path + MINI_FILE_PREFIX + name);
			if (f.exists()) {
				ib = new ImageButton(action, f.toString(), new Dimension(19, 19));
			} else {
				// With no mini file, the full-size image is used on a 19 by 19 button, with an
				// extra 15 by 15 dimension.
				ib = new ImageButton(action, imageFilename, new Dimension(19, 19), new Dimension(15, 15));
			}
		}
		final BubbleHelp bh = new BubbleHelp(ib, action.getLabel(), HELP_WAIT_TIME);
		sp.add(bh);
	}
}
