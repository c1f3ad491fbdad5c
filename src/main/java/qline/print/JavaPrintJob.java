package qline.print;

import java.awt.Frame;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.Toolkit;

import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.ScreenGraphics;

/**
 * PrintJob over java.awt.PrintJob. Each page is drawn through a ScreenGraphics wrapping the page
 * graphics AWT supplies.
 */
public class JavaPrintJob implements PrintJob {
	private java.awt.PrintJob fJavaPrintJob;
	private boolean fLandscape;
	private Graphics fCurrentPage;
	private Dimension fPageSize;
	
	/**
	 * Shows the native print dialog and returns null if the user cancels it. Orientation is read
	 * back from pageatts afterwards, since the dialog updates it with the user's choice.
	 */
	public static PrintJob createPrintJob(Frame aFrame, String aJobTitle, boolean isLandscape) {
		JobAttributes jobatts = new JobAttributes();
		jobatts.setDialog(JobAttributes.DialogType.NATIVE);
		PageAttributes pageatts = new PageAttributes();
		pageatts.setOrientationRequested(isLandscape?PageAttributes.OrientationRequestedType.LANDSCAPE:PageAttributes.OrientationRequestedType.PORTRAIT);
		// Only a request; the resolution actually used comes from getPageResolution.
		pageatts.setPrinterResolution(300);
		// With the origin at the printable area, getLeftMargin and getUpperMargin return 0.
		pageatts.setOrigin(PageAttributes.OriginType.PRINTABLE);
		java.awt.PrintJob javaPrintJob = Toolkit.getDefaultToolkit().getPrintJob(aFrame, aJobTitle, jobatts, pageatts);
		//Moving the focus lightly after the print dialog returns, so that focus comes back to the frame.
		aFrame.nextFocus();
		if(javaPrintJob != null) {
			return new JavaPrintJob(javaPrintJob,pageatts.getOrientationRequested().equals(PageAttributes.OrientationRequestedType.LANDSCAPE));
		}
		return null;
	}
	protected JavaPrintJob(java.awt.PrintJob javaPrintJob) {
		this(javaPrintJob, false);
	}
	protected JavaPrintJob(java.awt.PrintJob javaPrintJob, boolean landscape) {
		fJavaPrintJob = javaPrintJob;
		fLandscape = landscape;
		// Captured once, so later size changes on the AWT job are not seen here.
		fPageSize = new Dimension(javaPrintJob.getPageDimension());
	}
	
	private JavaPrintJob() {
		super();
	}
	
	public boolean isLandscape() {
		return fLandscape;
	}
	
	public int getPageResolution() {
		return fJavaPrintJob.getPageResolution();
	}
	
	/**
	 * Get the size of the page in millimeters.
	 */
	public Dimension getRealPageSize(){
		// The multiplication happens in double before truncation. A width of 612 at 72 dpi gives
		// 25.4*612/72 = 215.9, so 215 mm.
		int sizex = (int)(25.4*fJavaPrintJob.getPageDimension().width/fJavaPrintJob.getPageResolution());
		int sizey = (int)(25.4*fJavaPrintJob.getPageDimension().height/fJavaPrintJob.getPageResolution());
		return new Dimension(sizex, sizey);
	}
	
	/**
	 * Get the current graphics context
	 */
	public Graphics getGraphics() {
		return fCurrentPage;
	}
	
	/**
	 * Ends the current page started with newPage().
	 * This releases Graphics fCurrentPage's resources and sets it to null.
	 */
	private void endCurrentPage() {
		if(fCurrentPage==null) {return;}
		fCurrentPage.dispose();
		fCurrentPage=null;
	}

	/**
	 * Go to the next page and get its graphics context.
	 * This implicitely ends the current page if there was one. 
	 */
	public Graphics newPage() {
		endCurrentPage();
		fCurrentPage=new ScreenGraphics(fJavaPrintJob.getGraphics(),true);
		return fCurrentPage;
	}
	
	/**
	 * Release resources, no further methods should be invoked after this.
	 * You don't have to call getGraphics() or newPage() before this. 
	 */
	public void end(){
		endCurrentPage();
		fJavaPrintJob.end();
	}
	
	/**
	 * The size of the available print space.
	 * All drawing operations still must happen in the range specified by the PrintJob.
	 */
	public Dimension getPageSize(){
		return fPageSize;
	}
	
	public int getLeftMargin() {return 0;};
	public int getUpperMargin() {return 0;};
}
