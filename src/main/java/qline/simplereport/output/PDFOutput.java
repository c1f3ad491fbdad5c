/*
 * Renders a report to a PDF file page by page: PagePrinter draws each page onto a recording
 * graphics object, the recorded drawing objects are turned into records, and QVGExporter collects
 * one page per record list and writes the file named by fileParam. The page size is given to the
 * exporter both in millimetres and in screen pixels taken from the report settings.
 */
package qline.simplereport.output;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.io.FileUtil;
import qline.misc.ChooseFileAction;
import qline.qvg.QVGExporter;
import qline.qvg.QVGLoggerGraphics;
import qline.qvg.QVGObject;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.ModalParent;
import qline.simplereport.SRReport;
import qline.simplereport.output.graphic.PagePrinter;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.bricks.StringWithButtonEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.layout.TwoColumnPanel;
import qline.win.Graph3d;

public class PDFOutput implements SROutput
	{
	public static final double PIXEL_FAKTOR=200.0;
	public static final int PAGE_MARGIN=20;
	
	private Param fileParam=new Param("");
	
	public String getCode()
		{
		return "PDF_PRINT";
		}
	
	/**
	 * No checks are made, so an empty path is passed on to the exporter unchanged.
	 */
	public void checkParams(ProcessCommunicator pcomm){}
	public String getName(){return Application.app.translate("SIMPLEREPORT","PDF");}
	
	public void run(SRReport report,ModalParent mp)
		{
		double mmW=report.getSettings().getPageWidthInMM();
		double mmH=report.getSettings().getPageHeightInMM();
		int pxW=report.getSettings().getPageSize().getWidthInScreenPx();
		int pxH=report.getSettings().getPageSize().getHeightInScreenPx();
		// The same pixel size is given to the exporter and used as the drawing area for every
		// page.
		Dimension pixelSize=new Dimension(pxW,pxH);
		
		QVGExporter qvgExp=new QVGExporter(2, fileParam.getString(""));
		qvgExp.setMMPageSize(mmW, mmH);
		qvgExp.setPageSize(pixelSize);
		
		PagePrinter pp=new PagePrinter(report);
		report.open();
		// The first flag makes the loop run at least once, so a report with no lines still yields
		// a one-page file.
		boolean first=true;
		// The report is never advanced here; the loop ends only when printNextPage has moved the
		// cursor past the last line.
		while (report.isCurrent()||first)
			{
			first=false;
			// A fresh logger for each page keeps every page's log limited to that page's objects.
			QVGLoggerGraphics qvgg=new QVGLoggerGraphics(null);
			pp.printNextPage(qvgg,pixelSize.getW(),pixelSize.getH(),true,true,true);
			ReadOnlyArray qvgLog=(ReadOnlyArray)qvgg.getLog();
			Array recLog=new Array();
			for (int i=0;i<qvgLog.getSize();i++) recLog.add(((QVGObject)(qvgLog.get(i))).toRecord());
			qvgExp.putPage(recLog);
			}
		report.dispose();
		
		// The exporter is closed only after every page has been put.
		qvgExp.close();
		}
	
	public Component getParamsComponent(Window myWindow)
		{
		// Each time the panel is built, the path is reset to a default from the date-and-time
		// pattern, overwriting any earlier choice.
		String filename=FileUtil.expandCurrentDateTimeAndName("pdf/nazwa-%d-%t", null);
		fileParam.set(filename);
		Runnable chooseFileAction=new ChooseFileAction(myWindow,fileParam,Array.createArray("PDF file (*.pdf)","All files (*.*)").makeFinal(),false);
		StringWithButtonEdit bedit=new StringWithButtonEdit(fileParam,-1,30,new Action(chooseFileAction,true,Application.app.translate("QLINE", "plik")));
		TwoColumnPanel tcp=new TwoColumnPanel(4,4);
		tcp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		tcp.add(new Label(Application.app.translate("SIMPLEREPORT", "Plik docelowy:"))); 
		tcp.add(new Panel3d(bedit,Graph3d.LOWERED_PANEL));
		
		SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
		sp.add(tcp);
		return sp;
		}

	}
