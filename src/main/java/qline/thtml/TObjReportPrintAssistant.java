/*
 * Bridges script calls to a ReportPrintAssistant. The constructor turns three script arguments
 * into plain final arrays, and runMethod maps each method name to the matching assistant call. Two
 * static helpers convert values between the script and the assistant. deAutFun strips AutFun
 * wrappers and TObj containers into plain arrays and records before they reach the assistant.
 * enAutFun wraps plain results back into AutFun values, TObjRecord and TObjArray, recursing so
 * nested arrays and records convert at every depth.
 */
package qline.thtml;

import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.misc.ReportPrintAssistant;

public class TObjReportPrintAssistant extends THTMLObject
{
	/**
	 * Built once in the constructor and used by every runMethod branch, so all report state lives
	 * in this one object.
	 */
	private final ReportPrintAssistant fAssistant;

	public TObjReportPrintAssistant (ReadOnlyArray arr)
	{
		if (arr.getSize () != 3)
			Basic.error ("3 argument expected for " + this);

		// Each argument must unwrap to a ReadOnlyArray or the cast fails; makeFinal turns each
		// result into a final array before it is handed over.
		fAssistant = new ReportPrintAssistant (((ReadOnlyArray) deAutFun (arr.get (0))).makeFinal (),
											   ((ReadOnlyArray) deAutFun (arr.get (1))).makeFinal (),
											   ((ReadOnlyArray) deAutFun (arr.get (2))).makeFinal ());
	}

	public Object runMethod (String method, ReadOnlyArray args)
	{
		// Action methods such as add, newPage and end return this null marker, and queries
		// overwrite it.
		Object result = AutFunNull.AUTFUN_NULL;

		if (method.equals ("add"))
		{
			checkArgs (method, args, 1);
			// The record is unwrapped first so the assistant sees plain values, not script
			// wrappers.
			fAssistant.add ((ReadOnlyRecord) deAutFun (args.get (0)));
		}
		else
			if (method.equals ("newPage"))
			{
				checkArgs (method, args, 0);
				fAssistant.newPage ();
			}
			else
				if (method.equals ("end"))
				{
					checkArgs (method, args, 0);
					fAssistant.end ();
				}
				else
					if (method.equals ("getAllPagesAggr"))
					{
						checkArgs (method, args, 0);
						result = enAutFun (fAssistant.getAllPagesAggrRecord ());
					}
					else
						if (method.equals ("getGroupAggr"))
						{
							checkArgs (method, args, 0);
							result = enAutFun (fAssistant.getGroupAggrRecord ());
						}
						else
							if (method.equals ("getPageAggr"))
							{
								checkArgs (method, args, 0);
								result = enAutFun (fAssistant.getPageAggrRecord ());
							}
							else
								if (method.equals ("getPrevPagesAggr"))
								{
									checkArgs (method, args, 0);
									result = enAutFun (fAssistant.getPrevPagesAggrRecord ());
								}
								else
									if (method.equals ("getTotalAggr"))
									{
										checkArgs (method, args, 0);
										result = enAutFun (fAssistant.getTotalAggrRecord ());
									}
									else
										if (method.equals ("isGroupChange"))
										{
											checkArgs (method, args, 0);
											result = new AutFunBool (fAssistant.isGroupChange ());
										}
										else
											if (method.equals ("willGroupChange"))
											{
												checkArgs (method, args, 1);
												// Unwrapped the same way as the add argument so the
												// assistant compares plain values.
												ReadOnlyRecord rec = (ReadOnlyRecord) deAutFun (args.get (0));

												result = new AutFunBool (fAssistant.willGroupChange (rec));
											}
											else
												Basic.error ("Unknown method " + method);

		return result;
	}

	/**
	 * Null stays null and an AutFunObject gives up its inner value, which is converted again.
	 * Arrays and records are rebuilt element by element, and a FinalArray or FinalRecord source
	 * yields a final result, so finality is kept.
	 */
	public static Object deAutFun (Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof AutFunObject)
			return deAutFun (((AutFunObject) obj).getValue ());

		// A TObjArray is swapped for its inner array so the array branch below copies it.
		if (obj instanceof TObjArray)
			obj = ((TObjArray) obj).getArray ();

		if (obj instanceof ReadOnlyArray)
		{
			ReadOnlyArray arr = (ReadOnlyArray) obj;
			Array res = new Array ();

			for (int i = 0; i < arr.getSize (); i++)
				res.add (deAutFun (arr.get (i)));

			// Tested on the unwrapped array, not on the TObjArray that held it.
			if (obj instanceof FinalArray)
				return res.makeFinal ();

			return res;

		}

		if (obj instanceof TObjRecord)
			obj = ((TObjRecord) obj).getRecord ();

		if (obj instanceof TObjDBRecord)
			obj = ((TObjDBRecord) obj).getRecord ();

		if (obj instanceof ReadOnlyRecord)
		{
			ReadOnlyRecord r = (ReadOnlyRecord) obj;
			Record res = new Record ();

			FinalArray flds = r.getFields ();

			for (int i = 0; i < flds.getSize (); i++)
			{
				String fld = flds.getString (i);

				res.put (fld, deAutFun (r.get (fld)));
			}

			if (obj instanceof FinalRecord)
				return res.makeFinal ();

			return res;

		}

		return obj;
	}

	/**
	 * Null becomes the null marker, and Integer and Long both widen to AutFunLong, so Integer 3
	 * gives AutFunLong 3. Records are tested before arrays and rebuilt with converted members
	 * inside TObjRecord or TObjArray. Any other type is returned as it is.
	 */
	public static Object enAutFun (Object obj)
	{
		if (obj == null)
			return AutFunNull.AUTFUN_NULL;

		if ((obj instanceof Long) || (obj instanceof Integer))
			return new AutFunLong (((Number) obj).longValue ());
		else
			if (obj instanceof Double)
				return new AutFunDouble (((Double) obj).doubleValue ());
			else
				if (obj instanceof String)
					return new AutFunString ((String) obj);
				else
					if (obj instanceof Boolean)
						return new AutFunBool ((Boolean) obj);
					else
						if (obj instanceof ReadOnlyRecord)
						{
							Record res = new Record ();
							ReadOnlyRecord rec = (ReadOnlyRecord) obj;
							FinalArray flds = rec.getFields ();

							for (int i = 0; i < flds.getSize (); i++)
							{
								String fld = flds.getString (i);

								res.put (fld, enAutFun (rec.get (fld)));
							}

							return new TObjRecord (res);
						}
						else
							if (obj instanceof ReadOnlyArray)
							{
								Array res = new Array ();
								ReadOnlyArray arr = (ReadOnlyArray) obj;

								for (int i = 0; i < arr.getSize (); i++)
									res.add (enAutFun (arr.get (i)));

								return new TObjArray (res, "faked param");
							}

		return obj;
	}

}
