/*
 * Keeps fifty running totals, each starting as AutFunDouble zero. Scripts add to them by index,
 * read them back, reset them, or merge in another instance's totals.
 */
package qline.thtml;

import qline.basics.Array;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunNull;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;

public class TObjSumArray extends THTMLObject
{
	private static final int MAXSIZE = 50;

	private Array	array;

	public TObjSumArray (ReadOnlyArray arr)
	{
		if (arr.getSize () != 0)
			Basic.error ("0 argument expected for " + this);
		array = new Array ();
		init ();
	}

	public Object runMethod (String method, ReadOnlyArray args)
	{
		Object result = AutFunNull.AUTFUN_NULL;
		int i;

		if (method.equals ("sum"))
		{
			checkArgs (method, args, 2);
			i = (int) ((AutFunLong) args.get (0)).longValue ();
			AutFunObject autObj = (AutFunObject) args.get (1);

			// The incoming value's add is applied to the current total and the result replaces the
			// slot.
			array.put (i, autObj.add ((AutFunObject) array.get (i)));
		}
		else
			if (method.equals ("addarray"))
			{
				checkArgs (method, args, 1);

				ReadOnlyArray res = ((TObjSumArray) args.get (0)).getArray ();

				// Merges the other instance's totals pairwise over all fifty indexes, read from
				// its final snapshot.
				for (i = 0; i < MAXSIZE; i++)
				{
					AutFunObject autObj = (AutFunObject) array.get (i);
					array.put (i, autObj.add ((AutFunObject) res.get (i)));
				}
			}
			else
				if (method.equals ("add"))
				{
					checkArgs (method, args, 2);
					i = (int) ((AutFunLong) args.get (0)).longValue ();
					AutFunObject autObj = (AutFunObject) args.get (1);

					array.put (i, autObj.add ((AutFunObject) array.get (i)));
					// Same as sum, except the value added is returned instead of the null marker.
					result = autObj;
				}
				else
					if (method.equals ("get"))
					{
						checkArgs (method, args, 1);
						result = array.get ((int) ((AutFunLong) args.get (0)).longValue ());
					}
					else
						if (method.equals ("clear"))
						{
							checkArgs (method, args, 0);
							clear ();
						}
						else
							Basic.error ("Unknown method " + method);

		return result;
	}

	private void clear ()
	{
		for (int i = 0; i < MAXSIZE; i++)
			array.put (i, new AutFunDouble (0L));
	}

	public ReadOnlyArray getArray ()
	{
		return array.makeFinal ();
	}

	private void init ()
	{
		for (int i = 0; i < MAXSIZE; i++)
			array.add (new AutFunDouble (0L));
	}
}
