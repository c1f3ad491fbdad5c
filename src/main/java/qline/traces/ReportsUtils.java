/*
 * Static helpers for report code, sharing no state. They print an optional console timestamp and
 * save a spreadsheet as HTML and/or XLS after the user picks a path and name. They also normalise
 * a typed number to digits with a dot as the decimal separator and build compact date-time stamps.
 */
package qline.traces;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.misc.excel.CFSpreadSheet;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class ReportsUtils
{
	/**
	 * Prints the identifier and the current time with milliseconds, only when the flag is set.
	 */
	public static void saveTimeStamp(String cIdent,boolean lPrintTimeStamp)
	{
		if (lPrintTimeStamp)
		{
			System.out.println(cIdent+" -> "+Time.getCurrent().toString("hh:mm:ss.iii"));
		}
	}

	/**
	 * Requests both formats.
	 */
	public static void zapiszSS(CFSpreadSheet cfss,ModalParent mp,String cPlik)
	{ zapiszSS(cfss,mp,cPlik,true,true); }
	public static void zapiszSS(CFSpreadSheet cfss,ModalParent mp,String cPlik,boolean lSaveHtml,boolean lSaveXls)
	{

		Record rPath = new Record();
		rPath.put("QPATH",Application.app.getLocalPath());
		rPath.put("QFILE",cPlik);

		// The form is prefilled with the local path and the given name. A null result skips saving
		// and shows no message.
		ReadOnlyRecord frSave = RecordEditWindow.runRecordEditWithParams(null,mp,"PAR_ZAPIS_PLIKU",rPath.makeFinal(),true);
		if (frSave != null)
		{
			// Path and name are joined with no separator added, so QPATH must already end with
			// one.
			String cPlikH = frSave.getString("QPATH","")+frSave.getString("QFILE","")+".html";
			String cPlikX = frSave.getString("QPATH","")+frSave.getString("QFILE","")+".xls";
			// A format that is disabled or fails to write leaves an empty name, which drops it
			// from the message.
			if (lSaveHtml)
			{
				if (!cfss.writeToHTML(cPlikH))
					cPlikH = "";
			}
			else cPlikH = "";
			if (lSaveXls)
			{
				if (!cfss.writeToXLS(cPlikX))
					cPlikX = "";
			}
			else cPlikX = "";

			String cKomunikat = "Raport zosta\u0142 zapisany: \n"+cPlikH+"\n"+cPlikX;
			// When both names are empty, including when neither format was requested, the failure
			// message is shown instead.
			if (cPlikH.length()+cPlikX.length()==0)
				cKomunikat = "Zapis raportu zako\u0144czony niepowodzeniem !";

			Application.app.messageBox(mp,"",cKomunikat,MessageWindow.STYLE_OK);
		}
	}


	/**
	 * Accepts digits with at most one decimal mark, either ',' or '.', and returns them with '.'
	 * as the separator. Anything else, including a sign or spaces, gives "0". For example "12,5"
	 * gives "12.5", while "1,2,3", "1.2,3" and "12a" each give "0".
	 */
	public static String dajZapisCyfrowy(String cPom)
	{
		boolean lError = false;
		String cP = "";
		StringUtil su = new StringUtil(cPom);
		if (su.getLength()>1)
		{
			if (cPom.indexOf(',') != cPom.lastIndexOf(',')) lError = true;
			if (cPom.indexOf('.') != cPom.lastIndexOf('.')) lError = true;
			if (!lError)
			{
				if (cPom.indexOf(',')>=0)
					if (cPom.indexOf('.')>=0) lError = true;
			}
		}
		else
		if (cP.length() == 1)
		{
			if (Character.isDigit(su.getChar(0)))
				cP = su.getChar(0)+"";
			else lError = true;
		}

		if (!lError)
		{
			// keep digits, turn ',' into '.', reject anything else
			for(int i=0;i<su.getLength();i++)
			{
				char cZn = su.getChar(i);
				if ((!Character.isDigit(cZn)) && (!(new Character(cZn)).equals(new Character('.'))) && (!(new Character(cZn)).equals(new Character(','))))
				{
					lError = true;
					// Setting the index past the end stops the loop at the first invalid
					// character.
					i = su.getLength()+1;
				}
				else
				if ((new Character(cZn)).equals(new Character(',')))
					cP = cP+'.';
				else
					cP = cP+cZn;
			}

		}
		if (lError)
			cP = "0";

		// Empty input also yields "0".
		if (cP.trim().equals(""))
			cP = "0";

		return cP;
	}


	/**
	 * Builds the year minus 2000, month and day, then the separator, then hours, minutes, seconds
	 * and three-digit milliseconds, each part zero-padded. A null date or time means the current
	 * one. For example 9:05:07.042 gives the time part 090507042.
	 */
	public static String dajCreationStampWithMilisec(char cSep,Date d,Time t)
	{
		if (d == null) d = Date.getCurrent();
		if (t == null) t = Time.getCurrent();

		return Basic.makeFullZeroNumber(d.getYear()-2000,2)+Basic.makeFullZeroNumber(d.getMonth(),2)+Basic.makeFullZeroNumber(d.getDay(),2)+cSep+
						Basic.makeFullZeroNumber(t.getHour(),2)+Basic.makeFullZeroNumber(t.getMin(),2)+Basic.makeFullZeroNumber(t.getSec(),2)+Basic.makeFullZeroNumber(t.getMillisec(),3);
	}

	/**
	 * Same layout as the millisecond stamp, but the time part stops at hours and minutes, so 9:05
	 * gives 0905.
	 */
	public static String dajCreationStamp(char cSep,Date d,Time t)
	{
		if (d == null) d = Date.getCurrent();
		if (t == null) t = Time.getCurrent();

		return Basic.makeFullZeroNumber(d.getYear()-2000,2)+Basic.makeFullZeroNumber(d.getMonth(),2)+Basic.makeFullZeroNumber(d.getDay(),2)+cSep+
						Basic.makeFullZeroNumber(t.getHour(),2)+Basic.makeFullZeroNumber(t.getMin(),2);
	}
}
