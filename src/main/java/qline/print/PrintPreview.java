/*
 * Canvas that shows one page at a time of a print file, with pageOffsets giving the starting byte
 * of each page. A page-number change reads that page's bytes into a buffer and triggers a repaint,
 * which GraphicsLoader draws at the current zoom. A zoom change recomputes the preferred size from
 * a 600x800 page. Both listeners are attached in doRootSet and removed in doRootRemove.
 */
package qline.print;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Value;
import qline.io.BinaryFile;
import qline.io.ByteArrayInputStream;
import qline.io.File;
import qline.io.InputStream;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;

public class PrintPreview extends Canvas {

	private Runnable pageNumberChangeProc = new MethodProc(this, "doPageNumberChange");
	private Runnable zoomChangeProc = new MethodProc(this, "doZoomChange");

	private File f;
	private int[] pageOffsets;
	private Value pageNumber;
	private Param zoom;
	private byte[] currentPageBuf;
	private int pageWidth, pageHeight;
	private Color pageColor, bgColor;
	
	public PrintPreview(File f, int[] pageOffsets) {
		pageWidth = 600;
		pageHeight = 800;
		pageColor = Color.WHITE;
		bgColor = Color.LIGHT_GRAY;
		this.f = f;
		this.pageOffsets = pageOffsets;		
		pageNumber = new Value();
		// The total is the page count, which doPageNumberChange reads back through getTotalAmount.
		pageNumber.setValueParams(pageOffsets.length, 1, 0);
		zoom = new Param();
		zoom.set(1.0);
	}

	public Value getPageNumberValue() {
		return pageNumber;
	}

	public Param getZoomParam() {
		return zoom;
	}

	/**
	 * A page's size is the next page's offset minus its own, and the last page runs to the end of
	 * the file. For example, with offsets {0, 500, 1200} and a 2000-byte file, page 1 reads 700
	 * bytes and page 2 reads 800.
	 */
	public void doPageNumberChange() {
		int page = pageNumber.getValue();
		int size;
		if (page+1 < pageNumber.getTotalAmount()) {
			size = pageOffsets[page+1]-pageOffsets[page];
		} else {
			size = (int)f.getLength()-pageOffsets[page];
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
	
	protected void paint(Graphics g) {
		g.setColor(bgColor);
		// The whole canvas is filled with the background colour, then a white page at the zoomed
		// preferred size is drawn over it.
		g.fillRect(0, 0, getSize().getW(), getSize().getH());
		g.setColor(pageColor);
		g.fillRect(0, 0, getPrefSize().getW(), getPrefSize().getH());
		InputStream in = new ByteArrayInputStream(currentPageBuf);
		GraphicsLoader gl = new GraphicsLoader();
		gl.paint(g, in, zoom.getDouble());
		in.dispose();		
	}
	
	protected void doCountPrefSize() {
		setPrefSize(new Dimension((int)(pageWidth*zoom.getDouble()), (int)(pageHeight*zoom.getDouble())));
	}
	
	protected void doRootSet() {
		super.doRootSet();
		pageNumber.addParamChangeProc(pageNumberChangeProc);
		// Runs the change procedure once so the first page is loaded before the first paint.
		pageNumber.runParamChangeProc();
		zoom.addChangeProc(zoomChangeProc);
		needPrefSize();
	}
	
	protected void doRootRemove() {
		zoom.removeChangeProc(zoomChangeProc);
		pageNumber.removeParamChangeProc(pageNumberChangeProc);
		super.doRootRemove();
	}
	
}
