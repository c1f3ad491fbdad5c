/*
 * Writes a report into a spreadsheet, saves it as an .xls file, then opens the file in a
 * configured viewer or shows a message. run builds the sheet through fillSpreadSheet, which walks
 * the report cursor with open, isCurrent, getLine, next and dispose, and places a title, a header,
 * the rows and a closing text. fileParam and exportSumsParam are bound to the controls built by
 * getParamsComponent, so run and checkParams read whatever the user edited there.
 */
package qline.simplereport.output;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ProcessCommunicator;
import qline.io.File;
import qline.misc.ChooseFileAction;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.ModalParent;
import qline.simplereport.SRReport;
import qline.simplereport.SRReportLine;
import qline.simplereport.settings.SRReportSettings;
import qline.spreadsheet.ExcelSpreadSheet;
import qline.spreadsheet.SpreadSheet;
import qline.win.Win;
import qline.win.bricks.Checkbox;
import qline.win.bricks.Label;
import qline.win.bricks.StringWithButtonEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.layout.TwoColumnPanel;
import qline.win.Graph3d;

public class ExcelOutput implements SROutput
	{
	/**
	 * Target path, edited through the field in getParamsComponent; it starts empty, which
	 * checkParams reports as an error.
	 */
	private Param fileParam=new Param("");
	/**
	 * Sum-line switch bound to the checkbox: 1 exports group and report sums, 0 leaves them out.
	 */
	private Param exportSumsParam=new Param(1);
	
	public void run(SRReport report,ModalParent mp)
		{
		ExcelSpreadSheet ess=new ExcelSpreadSheet();
		fillSpreadSheet(report, ess);
		String fileName=fileParam.getString(); 
		// The extension test ignores case, so "out.XLS" is kept as is, "out" becomes "out.xls" and
		// "out.xlsx" becomes "out.xlsx.xls".
		if (!fileName.toUpperCase().endsWith(".XLS")) fileName=fileName+".xls";
		File f=new File(fileName);
		ess.saveToFile(f);
		execute(mp,f);
		}
	
	private void execute(ModalParent mp,File f)
		{
		// The station config value wins; the application's ExcelPath param is only its default,
		// and an empty result means no viewer is set.
		String viewer=Application.app.getStationConfig().getString("ExcelPath",Application.app.getAppParams().getString("ExcelPath","")); 
		if (!viewer.equals(""))
			{
			String[] args={viewer,f.getAbsolutePath()};
			// The message below is skipped only when runModalProcess returns true; with no viewer,
			// or a false result, the user gets the message instead.
			if (Application.app.runModalProcess(mp,args)) return;
			}
		ProcessCommunicator pcomm=new WinProcessCommunicator(mp);
		pcomm.showMessage(Application.app.translate("SIMPLEREPORT", "Eksport zako\u0144czony powodzeniem")); 
		}

	public String getName()
		{
		return "Arkusz MS-Excel";
		}

	public String getCode()
		{
		return "EXCEL";
		}
	
	public Component getParamsComponent(qline.qwindows.engine.Window myWindow)
		{
		Runnable chooseFileAction=new ChooseFileAction(myWindow,fileParam,Array.createArray("Excel file (*.xls)","All files (*.*)").makeFinal(),false);
		StringWithButtonEdit bedit=new StringWithButtonEdit(fileParam,-1,30,new Action(chooseFileAction,true,Application.app.translate("QLINE", "plik")));
		TwoColumnPanel tcp=new TwoColumnPanel(4,4);
		tcp.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		tcp.add(new Label(Application.app.translate("SIMPLEREPORT", "Plik docelowy:"))); 
		tcp.add(new Panel3d(bedit,Graph3d.LOWERED_PANEL));
		
		TwoColumnPanel tcp2=new TwoColumnPanel(4,4);
		tcp2.setBackgroundColor(Win.CONTROL_AREA_COLOR);
		tcp2.add(new Label(Application.app.translate("SIMPLEREPORT", "Czy eksportowa\u0107 podsumowania?"))); 
		tcp2.add(new Checkbox(exportSumsParam));
		SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
		sp.add(tcp);
		sp.add(tcp2);
		return sp;
		}

	public void checkParams(ProcessCommunicator pcomm)
		{
		// Both a null and an empty path count as not chosen; the error reaches the caller through
		// the communicator.
		if (fileParam.get()==null || fileParam.get().equals("")) pcomm.addError(Application.app.translate("SIMPLEREPORT", "Nie wybrano pliku docelowego"));
		}
	
	private void fillSpreadSheet(SRReport report,SpreadSheet ss)
		{
		// Row layout: title at row 0, row 1 left blank, header at row 2, data from row 3, then one
		// blank row and the closing text; with 5 report lines the data fills rows 3 to 7 and the
		// closing text lands on row 9.
		int y=0;
		fillText(y,ss,report.getSettings().getName()); y+=2;
		fillHeader(y,ss,report.getSettings());      y++;
		// The report must be opened before the cursor is read and is disposed once the last line
		// has been written.
		report.open();
		while (report.isCurrent())
			{
			SRReportLine line=report.getLine();
			fillLine(y,ss,report.getSettings(),line);
			// y advances even when fillLine skips a sum line, so each skipped sum leaves an empty
			// row.
			y++;
			report.next();
			}
		report.dispose();
		y++; 
		fillText(y,ss,Application.app.translate("SIMPLEREPORT", "Koniec wydruku")); 
		}
	
	private void fillLine(int y,SpreadSheet ss,SRReportSettings settings,SRReportLine line)
		{
		// Sum lines are skipped only when the checkbox value is 0; the 1 passed to getInt is used
		// as the default.
		if ((line.isSum())&&(exportSumsParam.getInt(1)==0)) return;
		for (int x=0;x<settings.getColumnCount();x++)
			{
			ss.putCellValue(x, y, line.getValue(settings.getColumn(x).getId()));
			}
		// Sum rows are set in bold across every configured column.
		if (line.isSum())
			{
			for (int x=0;x<settings.getColumnCount();x++)
				{
				ss.setBold(x, y, true);
				}
			}
		}
	
	private void fillText(int y,SpreadSheet ss,String val)
		{
		// Single-cell text always goes in column 0, in bold.
		ss.setBold(0, y, true);
		ss.putCellValue(0,y,val);
		}
	
	private void fillHeader(int y,SpreadSheet ss,SRReportSettings settings)
		{
		for (int x=0;x<settings.getColumnCount();x++)
			{
			ss.putCellValue(x, y, settings.getColumn(x).getName()); 
			// Each sheet column takes its width from the column settings, so only the header pass
			// sets widths.
			ss.setColumnWidth(x, settings.getColumn(x).getWidth());
			ss.setBold(x,y,true);
			}
		}	
	
	}
