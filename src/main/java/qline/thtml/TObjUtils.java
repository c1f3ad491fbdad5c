/*
 * Script-callable helpers for date parsing, min and max, substrings, zero-padded numbers and Money
 * conversions, each picked by name in runMethod. Each returns a new AutFun value or one of its own
 * arguments. Arguments are cast to the AutFun types each method expects, so a wrong type fails
 * with a cast error.
 */
package qline.thtml;

import qline.basics.AutFunBool;
import qline.basics.AutFunDate;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.Money;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;

public class TObjUtils extends THTMLObject
{
	private static final String MTD_TO_MONEY = "toMoney";

	public TObjUtils (ReadOnlyArray arr)
	{
		if (arr.getSize () != 0)
			Basic.error ("0 argument expected for " + this);
	}

	public Object runMethod (String method, ReadOnlyArray args)
	{
		Object result = AutFunNull.AUTFUN_NULL;

		if (method.equals ("parseDate"))
		{
			checkArgs (method, args, 2);
			String s = args.get (0).toString ();
			String format = args.get (1).toString ();

			return new AutFunDate (Basic.parseDate (s, format, null));

		}
		else
			if (method.equals ("max"))
			{
				checkArgs (method, args, 2);

				AutFunObject autl = (AutFunObject) args.get (0);
				AutFunObject autr = (AutFunObject) args.get (1);

				// When greater reports false, including for equal values, the right argument is
				// returned.
				if (((AutFunBool) autl.greater (autr)).booleanValue ())
					return autl;
				else
					return autr;
			}
			else
				if (method.equals ("moneyToStringFull"))
				{
					checkArgs (method, args, 1);
					Money m = ((AutFunMoney) args.get (0)).getMoney ();

					return new AutFunString (m.toStringFull ('.', Money.EMPTY_SEPARATOR));
				}
				else
					if (method.equals ("substring"))
					{
						checkArgs (method, args, 3);
						AutFunString str = (AutFunString) args.get (0);
						int start = ((AutFunLong) args.get (1)).intValue ();
						int len = ((AutFunLong) args.get (2)).intValue ();
						StringUtil s = new StringUtil (str.toString ());

						// The length is clamped to what remains after start, so substring("abcde",
						// 3, 5) takes 2 characters.
						if (start + len > s.getLength ())
							len = s.getLength () - start;

						return new AutFunString (s.substring (start, len));

					}
					else
						if (method.equals ("zero_number"))
						{
							checkArgs (method, args, 2);
							AutFunLong wobj = (AutFunLong) args.get (0);
							AutFunLong lobj = (AutFunLong) args.get (1);

							return new AutFunString (Basic.makeFullZeroNumber (wobj.longValue (),
																			   (int) lobj.longValue ()));
						}
						else
							if (method.equals ("min"))
							{
								checkArgs (method, args, 2);

								AutFunObject autl = (AutFunObject) args.get (0);
								AutFunObject autr = (AutFunObject) args.get (1);

								// The mirror of max: when greater reports false the left argument
								// is returned.
								if (((AutFunBool) autl.greater (autr)).booleanValue ())
									return autr;
								else
									return autl;
							}
							else
								if (method.equals ("moneyToDouble"))
								{
									checkArgs (method, args, 1);
									Money money = ((AutFunMoney) args.get (0)).getMoney ();

									return new AutFunDouble (money.toDouble ());
								}
								else
									if (method.equals ("round"))
									{
										checkArgs (method, args, 1);
										AutFunObject obj = (AutFunObject) args.get (0);
										// The argument must wrap a Money value.
										Money m = (Money) obj.getValue ();
										long intPart = m.getIntPart ();
										long decPart = m.getDecPart ();

										// Drops the last decimal digit with half-up rounding: a
										// decPart of 125 becomes 135 and then 13, while 124
										// becomes 12.
										if ((decPart % 10) >= 5)
											decPart += 10;

										decPart /= 10;
										// The rounded amount is rebuilt with two decimals and
										// returned as a Double, not as Money.
										Money mn = new Money (true, intPart, decPart, 2);
										AutFunDouble db = new AutFunDouble (mn.toDouble ());

										return db;
									}
									else
										if (method.equals ("doubleToMoney"))
										{
											checkArgs (method, args, 1);
											AutFunObject obj = (AutFunObject) args.get (0);
											// The wrapped value must be a Double; it becomes Money
											// with two decimals.
											double m = ((Double) obj.getValue ()).doubleValue ();
											Money mn = new Money (m, 2);

											return new AutFunMoney (mn);
										}
										else
											if (method.equals (MTD_TO_MONEY))
											{
												checkArgs (method, args, 2);

												AutFunObject valObj = (AutFunObject) args.get (0);

												// Null or the null marker yields the null marker
												// without reading the decimal-places argument.
												if ((valObj != null) && !(valObj instanceof AutFunNull))
												{
													AutFunObject dpObj = (AutFunObject) args.get (1);

													// Any Number is accepted, and the second argument's
													// number gives the decimal places.
													double val = ((Number) valObj.getValue ()).doubleValue ();
													int dp = ((Number) dpObj.getValue ()).intValue ();

													AutFunMoney res = new AutFunMoney (val, dp);

													return res;
												}
												else
													return AutFunNull.AUTFUN_NULL;
											}
											else
												Basic.error ("Unknown method " + method);

		return result;
	}
}
