/*
 * Prints a report as a plain-text table through Out.out, one call per row: the title, a header
 * framed by ruler lines, one row for each report line, and a closing ruler. Each cell is padded to
 * its column's configured width by an alignment object. There are no settings, so
 * getParamsComponent returns null and checkParams adds nothing.
 */
package qline.simplereport.output;

import qline.basics.Out;
import qline.basics.ProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.ModalParent;
import qline.simplereport.SRReport;
import qline.simplereport.SRReportLine;
import qline.simplereport.settings.SRColumnAlignment;
import qline.simplereport.settings.SRColumnSettings;
import qline.simplereport.settings.SRReportSettings;

public class TestOutput implements SROutput
	{
	private static final String VERTICAL="|";
	private static final String HORIZONTAL="-";
	private static final String CROSSING="+";
	
	private void addLine(String line)
		{
		Out.out(line);
		}
	
	public String getCode()
		{
		return "TEST";
		}

	public Component getParamsComponent(qline.qwindows.engine.Window w)
		{
		return null;
		}

	public void checkParams(qline.basics.ProcessCommunicator pcomm){}
	
	public void run(SRReport report,ModalParent mp)
		{
		report.open();
		addLine(report.getName());
		addHeader(report.getSettings());
		while(report.isCurrent())
			{
			addLine(report,report.getLine());
			report.next();
			}
		addEndLine(report.getSettings());
		report.dispose();
		}
	
	private void addHeader(SRReportSettings settings)
		{
		addInnerLine(settings);
		addHeaderLine(settings);
		addInnerLine(settings);
		}
	
	private void addEndLine(SRReportSettings settings)
		{
		addInnerLine(settings);
		}
	
	private void addInnerLine(SRReportSettings settings)
		{
		// Each column adds its width in dashes and a closing "+", with one leading "+"; widths 3
		// and 2 give "+---+--+".
		String line="";
		for(int i=0;i<settings.getColumnCount();i++)
			{
			if (i==0) line=line+CROSSING;
			line=line+horizontalRuler(settings.getColumn(i).getWidth())+CROSSING;
			}
		addLine(line);
		}

	private void addHeaderLine(SRReportSettings settings)
		{
		String line="";
		for(int i=0;i<settings.getColumnCount();i++)
			{
			if (i==0) line=line+VERTICAL;
			SRColumnSettings colSettings=settings.getColumn(i);
			// Header cells are always left-aligned, whatever the column's own alignment.
			line=line+SRColumnAlignment.LEFT.allign(colSettings.getName(),colSettings.getWidth());
			line=line+VERTICAL;
			}
		addLine(line);
		}
	
	private void addLine(SRReport report,SRReportLine reportLine)
		{
		String line="";
		for(int i=0;i<report.getSettings().getColumnCount();i++)
			{
			// The first character marks the kind of line: "|" normal, "G" group sum, "R" report
			// sum; if none of these match, nothing is added and the row comes out one character
			// shorter.
			if (i==0)//komentarz do wiersza
				{
				if (reportLine.isNormalLine())
					{
					line=line+VERTICAL;
					}
				else if(reportLine.isGroupSum())
					{
					line=line+"G";
					}
				else if(reportLine.isReportSum())
					{
					line=line+"R";
					}
				}
			SRColumnSettings colSettings=report.getSettings().getColumn(i);
			String id=colSettings.getId();
			String s=reportLine.getValueAsString(id);
			// The alignment used for a cell comes from the column setting, resolved with the
			// report's getCTL value for that column id.
			line=line+colSettings.getAlignment().getAlligment(report.getCTL(id)).allign(s,colSettings.getWidth());
			line=line+VERTICAL;
			}
		addLine(line);
		}
	
	private String horizontalRuler(int i)
		{
		// Builds the ruler by recursion, one dash per step; a width of 3 gives "---".
		if (i==0) return "";
		return HORIZONTAL+horizontalRuler(i-1); 
		}

	public String getName()
		{
		return "Wyj\u015bcie testowe";
		}
	
	}
