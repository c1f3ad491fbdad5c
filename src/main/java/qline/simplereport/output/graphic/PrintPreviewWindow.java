/*
 * Window around PrintPreview with a scrollable page view and a toolbar. The toolbar has page and
 * zoom labels, step buttons and a print button. The buttons change the preview's page number Value
 * and zoom Param, and updateParams refreshes both labels from them afterwards. Printing replays
 * each stored page onto a printer job by setting the preview's zoom to the printer scale, then
 * returns the zoom to 1.
 */
package qline.simplereport.output.graphic;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Value;
import qline.io.File;
import qline.print.PrintJob;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.simplereport.PageSize;
import qline.win.bricks.Button;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class PrintPreviewWindow extends ClosableWindow {

	private PrintPreview pp;
	private Param zoomParam;
	private Param pageParam;
	private int pageCount;
	private PageSize pageSize;

	
	public PrintPreviewWindow(File file, int pageOffsets[], PageSize pageSize) {
		super("PrintPreview");
		this.pageSize = pageSize;
		setTitle(Application.app.translate("QLINE", "Podgląd wydruku"));

		Action zoomInAction = createAction("doZoomIn", "+");
		Action zoomOutAction = createAction("doZoomOut", "-");
		// The page buttons use the same "+" and "-" labels as zoom, so they are told apart only by
		// their position in the toolbar.
		Action nextPageAction = createAction("doNextPage", "+");
		Action prevPageAction = createAction("doPrevPage", "-");
		pageCount = pageOffsets.length;
		
		zoomParam = new Param();
		pageParam = new Param();

		SerialPanel page = new SerialPanel(SerialPanel.VERT);
		page.setGap(new Dimension(2, 0));
		page.add(new Panel3d(new Label(pageParam), Graph3d.LOWERED_TOOLBAR, 4, 2));
		page.add(new Button(nextPageAction));
		page.add(new Button(prevPageAction));

		SerialPanel zoom = new SerialPanel(SerialPanel.VERT);
		zoom.setGap(new Dimension(2, 0));
		zoom.add(new Panel3d(new Label(zoomParam), Graph3d.LOWERED_TOOLBAR, 4, 2));
		zoom.add(new Button(zoomInAction));
		zoom.add(new Button(zoomOutAction));

		SerialPanel toolbar = new SerialPanel(SerialPanel.VERT);
		toolbar.setGap(new Dimension(4, 2));
		toolbar.add(page);
		toolbar.add(zoom);
		toolbar.add(new Button(new Action(new MethodProc(this, "_runPrint"), true,
				Application.app.translate("QLINE", "Drukuj"))));
	
		pp = new PrintPreview(file, pageOffsets, pageSize);
		ScrollPanel scrollPanel = new ScrollPanel(pp, 4);
		
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		sp.setGap(new Dimension(2, 2));
		sp.add(new Panel3d(scrollPanel, Graph3d.LOWERED_TOOLBAR, 4), SerialPanel.RESIZABLE);
		sp.add(new Panel3d(toolbar, Graph3d.RAISED_TOOLBAR, 2, 4));

		// The content is wrapped in a panel with the numbers 3000 and 2000.
		getFrame().setChild(new PrefSizePanel(sp, 3000, 2000));

		updateParams();
	}

	private Action createAction(String proc, String label) {
		return new Action(new MethodProc(this, proc), true, label);
	}

	private void updateParams() {
		// The zoom is shown as a whole-number percentage, so a zoom of 1.44 displays as 144%. The
		// page number is shown one-based.
		int z = (int)(pp.getZoomParam().getDouble() * 100);
		zoomParam.set(Application.app.translate("QLINE", "Powiększenie: ") + intToStr(z, 3) + "%");
		int p = pp.getPageNumberValue().getValue() + 1;
		pageParam.set(Application.app.translate("QLINE", "Strona: ") + intToStr(p, 2) + " / " + intToStr(pageCount, 2));
	}

	
	
	
	public void doZoomIn() {
		double z = pp.getZoomParam().getDouble();
		// Zoom changes by a factor of 1.2 per step, for example 1.0, 1.2, 1.44, and a step that
		// would pass 10 is ignored without changing anything.
		z = z * 1.2;
		if (z <= 10) {
			pp.getZoomParam().set(z);
			updateParams();
		}
	}

	public void doZoomOut() {
		double z = pp.getZoomParam().getDouble();
		z = z / 1.2;
		// A step below 0.1 is ignored in the same way.
		if (z >= 0.1) {
			pp.getZoomParam().set(z);
			updateParams();
		}
	}

	public void doNextPage() {
		Value v = pp.getPageNumberValue();
		// The window itself does not check the page bounds here.
		v.setValue(v.getValue() + 1);
		updateParams();
	}

	public void doPrevPage() {
		Value v = pp.getPageNumberValue();
		v.setValue(v.getValue() - 1);
		updateParams();
	}

	private String intToStr(int n, int len) {
		String result = "" + n;
		if (result.length() < len) {
			// Pads with leading zeros, so 5 with length 3 becomes "005". A number already at least
			// len digits long is returned unchanged.
			return ("00000000".substring(0, len - result.length()) + result);
		} else
			return result;
	}

	public void _runPrint() {
		PrintJob pj = Application.app.createPrintJob(
			Window.getModalParentFromWindow(this),
			pageSize.isLandscape());
		if (pj == null) {
			return;
		}
		// Setting zoom to the printer scale makes the recorded screen-pixel page fill the printer
		// page. Each page change reloads that page's buffer before it is painted.
		pp.getZoomParam().set(pageSize.getScale(pj));
		for (int i = 0; i < pageCount; i++) {
			Graphics g = pj.newPage();
			pp.getPageNumberValue().setValue(i);
			pp.paintWithoutBackground(g);
		}
		pj.end();
		// Afterwards the zoom returns to 1 and the page number stays on the last printed page, and
		// updateParams shows both values.
		pp.getZoomParam().set(1);
		updateParams();
	}

}
