/*
 * Lets scripts fill a spreadsheet cell by cell and save it. The constructor creates a
 * CFSpreadSheet with a default column width record of 8. runMethod routes put, border, colsize and
 * write to helpers acting on that one sheet. Before storing a value, put converts it to the form
 * the sheet gets, then sets the cell's format code, font size and font flags.
 */
package qline.thtml;

import qline.basics.AutFunDate;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.Money;
import qline.basics.ReadOnlyArray;
import qline.misc.excel.CFBasic;
import qline.misc.excel.CFSpreadSheet;
import qline.misc.excel.records.COLINFO;
import qline.misc.excel.records.DEFCOLWIDTH;

public class TObjSpreadSheet extends THTMLObject
{
	/**
	 * The day-number gap from 1900-01-01 to 1970-01-01, plus 2. In put, format D adds it to a
	 * date's long value.
	 */
	private static final long	ADDITIONAL_DATE_PERIOD	= new Date (1970, 1, 1).getDayNumber ()
																- new Date (1900, 1, 1).getDayNumber () + 2;

	private CFSpreadSheet ss;

	public TObjSpreadSheet (ReadOnlyArray arr)
	{
		if (arr.getSize () != 0)
			Basic.error ("0 argument expected for " + this);
		ss = new CFSpreadSheet ();
		DEFCOLWIDTH dcw = new DEFCOLWIDTH ();
		dcw.setWidth (8);
		ss.addXLSConfRecord (dcw);
	}

	public Object runMethod (String method, ReadOnlyArray args)
	{
		Object result = AutFunNull.AUTFUN_NULL;

		if (method.equals ("write"))
		{
			checkArgs (method, args, 1);
			// The extension picks the output form, and canWrite must approve the name first. A
			// name ending in none of .xls, .txt or .html writes nothing.
			String filename = args.get (0).toString ();

			if (filename.endsWith (".xls"))
			{
				if (CFBasic.canWrite (filename))
					ss.writeToXLS (filename);
			}
			else
				if (filename.endsWith (".txt"))
				{
					if (CFBasic.canWrite (filename))
						ss.writeToDelimitedFile (filename, ";", "\n", null);
				}
			if (filename.endsWith (".html"))
			{
				if (CFBasic.canWrite (filename))
					ss.writeToHTML (filename);
			}

		}
		else
			if (method.equals ("border"))
			{
				checkArgs (method, args, 5);
				int x1 = ((Number) args.get (0)).intValue ();
				int y1 = ((Number) args.get (1)).intValue ();
				int x2 = ((Number) args.get (2)).intValue ();
				int y2 = ((Number) args.get (3)).intValue ();
				String bordertype = args.get (4).toString ();

				border (x1, y1, x2, y2, bordertype);

			}
			else
				if (method.equals ("colsize"))
				{
					checkArgs (method, args, 3);
					int x1 = ((Number) args.get (0)).intValue ();
					int x2 = ((Number) args.get (1)).intValue ();
					int colsize = ((Number) args.get (2)).intValue ();

					colsize (x1, x2, colsize);

				}
				else
					if (method.equals ("put"))
					{
						// x, y, value and format are required; a fifth and sixth argument replace
						// the default font size 10 and font flags "___".
						checkBetweenArgs (method, args, 4, 6);
						int x = ((Number) args.get (0)).intValue ();
						int y = ((Number) args.get (1)).intValue ();
						Object what = args.get (2);
						String format = args.get (3).toString ();

						int fontsize = 10;
						String fonttype = "___";

						if (args.getSize () > 4)
							fontsize = ((Number) args.get (4)).intValue ();

						if (args.getSize () > 5)
							fonttype = args.get (5).toString ();

						put (x, y, what, format, fontsize, fonttype);

						// Returns the argument as given, not the converted value that was stored.
						return what;
					}
					else
						Basic.error ("Unknown method " + method);

		return result;
	}

	private void colsize (int x1, int x2, int colsize)
	{
		COLINFO cinfo = new COLINFO ();
		cinfo.setRange (x1, x2);
		// The width is multiplied by 256, so a colsize of 12 is stored as 3072.
		cinfo.setWidth (colsize * 256);
		ss.addXLSConfRecord (cinfo);
	}

	private void border (int x1, int y1, int x2, int y2, String bordertype)
	{
		if (bordertype.equals ("THICK"))
		{
			ss.setBorderRectangle (x1, y1, x2, y2, 5, 0);
		}
		else
			ss.setBorderRectangle (x1, y1, x2, y2, 1, 0);
	}

	private void put (int x, int y, Object what, String format, int fontsize, String fonttype)
	{
		// For D, a null marker becomes its string and a date becomes its long value plus
		// ADDITIONAL_DATE_PERIOD. For M, the trimmed text is parsed as Money and stored as a
		// Double, with blank text giving 0.0. For any other format, an AutFun value is unwrapped
		// with getObjectForParam.
		if (format.equals ("D"))
		{
			if (what instanceof AutFunNull)
				what = what.toString ();
			else
				if (AutFunDate.class.isInstance (what))
					what = new Long (((AutFunDate) what).longValue () + ADDITIONAL_DATE_PERIOD);
		}
		else
			if (format.equals ("M"))
			{
				String cMoney = what.toString ().trim ();

				if (cMoney.equals (""))
					what = new Double (0);
				else
				{
					Money m = new Money (cMoney);

					what = new Double (m.toDouble ());
				}
			}
			else
				if (what instanceof AutFunObject)
					what = ((AutFunObject) what).getObjectForParam ();

		ss.put (x, y, what);

		// Each known format letter maps to a FORMAT code; any other letter leaves the cell with no
		// FORMAT parameter.
		if (format.equals ("S"))
		{
			ss.setParam (x, y, "FORMAT", 1);
		}
		else
			if (format.equals ("M"))
			{
				ss.setParam (x, y, "FORMAT", 4);
			}
			else
				if (format.equals ("D"))
				{
					ss.setParam (x, y, "FORMAT", 3);
				}
				else
					if (format.equals ("I"))
					{
						ss.setParam (x, y, "FORMAT", 7);
					}
					else
						if (format.equals ("R"))
						{
							ss.setParam (x, y, "FORMAT", 5);
						}
						else
							if (format.equals ("P"))
							{
								ss.setParam (x, y, "FORMAT", 2);
							}

		ss.setParam (x, y, "SIZE", fontsize);
		// fonttype needs at least three characters: positions 0, 1 and 2 turn on bold, italic and
		// underline, so "B_U" gives bold underlined text.
		if (fonttype.charAt (0) == 'B')
			ss.setParam (x, y, "FONT_B", 1);
		if (fonttype.charAt (1) == 'I')
			ss.setParam (x, y, "FONT_I", 1);
		if (fonttype.charAt (2) == 'U')
			ss.setParam (x, y, "FONT_U", 1);
	}
}
