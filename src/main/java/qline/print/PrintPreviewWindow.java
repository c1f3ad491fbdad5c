/*
 * Window that wraps a PrintPreview in a scroll panel, next to a toolbar with page and zoom labels
 * and their +/- buttons. The buttons change the preview's own page Value and zoom Param directly,
 * and the preview reacts through its change listeners. updateParams then rewrites the two label
 * texts.
 */
package qline.print;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Value;
import qline.io.File;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Dimension;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class PrintPreviewWindow extends ClosableWindow {

	private PrintPreview pp;
	/**
	 * These hold only the label texts; the real page and zoom state lives in pp.
	 */
	private Param zoomParam, pageParam;
	private int pageCount;
	
	public PrintPreviewWindow(File file, int[] pageOffsets) {
		super("PrintPreview");
		setTitle(Application.app.translate("QLINE","Podgląd wydruku"));
		// Each action calls this window's public method of the given name through MethodProc.
		Action zoomInAction = createAction("doZoomIn", "+");
		Action zoomOutAction = createAction("doZoomOut", "-");
		Action nextPageAction = createAction("doNextPage", "+");
		Action prevPageAction = createAction("doPrevPage", "-");
		pageCount = pageOffsets.length;
		zoomParam = new Param();
		pageParam = new Param();
		SerialPanel page = new SerialPanel(SerialPanel.VERT);
		page.setGap(new Dimension(2, 0));
		page.add(new Panel3d(new Label(pageParam),Graph3d.LOWERED_TOOLBAR,4,2));
		page.add(new Button(nextPageAction));
		page.add(new Button(prevPageAction));
		SerialPanel zoom = new SerialPanel(SerialPanel.VERT);
		zoom.setGap(new Dimension(2, 0));
		zoom.add(new Panel3d(new Label(zoomParam),Graph3d.LOWERED_TOOLBAR,4,2));
		zoom.add(new Button(zoomInAction));
		zoom.add(new Button(zoomOutAction));
		SerialPanel toolbar = new SerialPanel(SerialPanel.VERT);
		toolbar.setGap(new Dimension(4, 2));
		toolbar.add(page);
		toolbar.add(zoom);
		pp = new PrintPreview(file, pageOffsets);
		ScrollPanel sp = new ScrollPanel(pp, 4);
		SerialPanel sl = new SerialPanel(SerialPanel.HORIZ);
		sl.setGap(new Dimension(2, 2));
		sl.add(new Panel3d(sp, Graph3d.LOWERED_TOOLBAR, 4), SerialPanel.RESIZABLE);
		sl.add(new Panel3d(toolbar, Graph3d.RAISED_TOOLBAR, 2, 4));
		getFrame().setChild(new PrefSizePanel(sl, 3000, 2000));
		updateParams();
	}

	private Action createAction(String proc, String label) {
		return new Action(new MethodProc(this, proc), true, label);
	}
	
	private void updateParams() {
		// The zoom is shown as a padded percentage: 1.2 shows "120%" and 0.5 shows "050%".
		int z = (int)(pp.getZoomParam().getDouble()*100);
		zoomParam.set(Application.app.translate("QLINE","Powiększenie: ")+intToStr(z, 3)+"%");
		// The page value is zero-based but shown one-based, so value 0 of 5 pages reads "01 / 05".
		int p = pp.getPageNumberValue().getValue()+1;
		pageParam.set(Application.app.translate("QLINE","Strona: ")+intToStr(p,2)+" / "+intToStr(pageCount, 2));
	}

	/**
	 * Each step multiplies the zoom by 1.2, giving 1.0, 1.2, 1.44 and so on. A step that would
	 * pass 10.0 is dropped, and the zoom and label stay unchanged.
	 */
	public void doZoomIn() {
		double z = pp.getZoomParam().getDouble();
		z *= 1.2;
		if (z <= 10.0) {
			pp.getZoomParam().set(z);
			updateParams();
		}
	}

	/**
	 * Each step divides the zoom by 1.2, and a step that would fall below 0.1 is dropped.
	 */
	public void doZoomOut() {
		double z = pp.getZoomParam().getDouble();
		z /= 1.2;
		if (z >= 0.1) {
			pp.getZoomParam().set(z);
			updateParams();
		}
	}
	
	/**
	 * The new page is loaded by the preview's change listener on the page value.
	 */
	public void doNextPage() {
		Value v = pp.getPageNumberValue();
		v.setValue(v.getValue()+1);
		updateParams();
	}

	public void doPrevPage() {
		Value v = pp.getPageNumberValue();
		v.setValue(v.getValue()-1);
		updateParams();
	}
	
	// left-pads the number with zeros up to len digits
	private String intToStr(int n, int len) {
		// Example: n 7 with len 3 gives "007"; a number already len digits or longer is returned
		// as is.
		String result = ""+n;
		if (result.length() < len) {
			return "00000000".substring(0, len-result.length())+result;
		}
		return result;
	}
	
}
