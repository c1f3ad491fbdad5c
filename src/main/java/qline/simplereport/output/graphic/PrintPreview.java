/*
 * Canvas that shows one page of a recorded print file at the current zoom. The page number Value
 * selects the page, and doPageNumberChange reads that page's byte range from the file into a
 * buffer. The painting methods then replay the buffer through GraphicsLoader. Both change procs
 * are registered only while the canvas has a root, and attaching it loads the current page at
 * once. paintWithoutBackground also lets a caller replay the page onto other graphics, such as a
 * printer page.
 */
package qline.simplereport.output.graphic;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Value;
import qline.io.BinaryFile;
import qline.io.ByteArrayInputStream;
import qline.io.File;
import qline.io.InputStream;
import qline.print.GraphicsLoader;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.simplereport.PageSize;

public class PrintPreview extends Canvas {
	
	private Runnable pageNumberChangeProc = new MethodProc(this, "doPageNumberChange");
	private Runnable zoomChangeProc = new MethodProc(this, "doZoomChange");
	private File f;
	/**
	 * Start offset of each page's data in the file, in page order.
	 */
	private int pageOffsets[];
	private Value pageNumber;
	private Param zoom;
	private byte currentPageBuf[];
	private PageSize pageSize;
	private Color pageColor;
	private Color bgColor;

	
	
	public PrintPreview(File f, int pageOffsets[], PageSize pageSize) {
		super();
		pageColor = Color.WHITE;
		bgColor = Color.LIGHT_GRAY;
		this.f = f;
		this.pageOffsets = pageOffsets;
		pageNumber = new Value();
		pageNumber.setValueParams(pageOffsets.length, 1, 0);
		zoom = new Param();
		zoom.set(1.0);
		this.pageSize = pageSize;
	}

	public Value getPageNumberValue() {
		return pageNumber;
	}

	public Param getZoomParam() {
		return zoom;
	}

	public void doPageNumberChange() {
		int page = pageNumber.getValue();
		int size;
		// A page ends where the next one starts, and the last page runs to the end of the file.
		// Example: offsets 0, 500 and 1200 with a file of 1800 bytes give 700 bytes for the middle
		// page and 600 for the last.
		if (page + 1 < pageNumber.getTotalAmount()) {
			size = pageOffsets[page + 1] - pageOffsets[page];
		} else {
			size = (int) f.getLength() - pageOffsets[page];
		}
		currentPageBuf = new byte[size];
		BinaryFile bf = new BinaryFile(f, 1);
		bf.read(pageOffsets[page], currentPageBuf);
		bf.dispose();
		needPaint();
	}

	
	public void doZoomChange() {
		needPrefSize();
	}

	@Override
	protected void paint(Graphics g) {
		paint(g, zoom.getDouble());
	}


	protected void paint(Graphics g, double zoom) {
		g.setColor(bgColor);
		// The whole canvas is filled with the background first, and then only the zoomed page area
		// is painted white, so any space beyond the page stays grey.
		g.fillRect(0, 0, getSize().getW(), getSize().getH());
		g.setColor(pageColor);
		g.fillRect(0, 0, getPrefSize().getW(), getPrefSize().getH());
		paintWithoutBackground(g, zoom);
	}

	public void paintWithoutBackground(Graphics g) {
		paintWithoutBackground(g, zoom.getDouble());
	}

	public void paintWithoutBackground(Graphics g, double zoom) {
		// The buffer is filled by doPageNumberChange, which doRootSet triggers before the canvas
		// is shown.
		InputStream in = new ByteArrayInputStream(currentPageBuf);
		GraphicsLoader gl = new GraphicsLoader();
		gl.paint(g, in, zoom);
		in.dispose();
	}

	@Override
	protected void doCountPrefSize() {
		// Example: a page 800 screen pixels wide at zoom 1.2 gives a preferred width of 960.
		setPrefSize(new Dimension((int)(pageSize.getWidthInScreenPx() * zoom.getDouble()), 
			(int)(pageSize.getHeightInScreenPx() * zoom.getDouble())));
	}

	

	@Override
	protected void doRootSet() {
		super.doRootSet();
		pageNumber.addParamChangeProc(pageNumberChangeProc);
		// Running the proc right away loads the initial page before the first paint.
		pageNumber.runParamChangeProc();
		zoom.addChangeProc(zoomChangeProc);
		needPrefSize();
	}

	@Override
	protected void doRootRemove() {
		zoom.removeChangeProc(zoomChangeProc);
		pageNumber.removeParamChangeProc(pageNumberChangeProc);
		super.doRootRemove();
	}



}
