package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugin;

/**
 * plugin patrzący na zmiany kidów ("kids")<br>
 * rejestruje i wyrejestrowuje kidów jako hellosy
 */
public class QtPlugKidsChangeReactor extends QtPlugin implements QtPlugHelloClient
{

	public QtPlugKidsChangeReactor()
	{
		super();
	}


	public Array getChangeProcs()
	{
		Array procs = new Array();

		procs.add(new QtPlugMethod(QtConst.PARAM_KIDS, this, "valuesChange"));

		return procs;
	}



	/**
	 * Registers every current kid and the bonus kid when this element enters the cache, marking
	 * each as registered (hs = 1).
	 */
	public void helloInCache(QtElement e)
	{
		fastHelloAllKids(e);
	}

	/**
	 * Destroys every current kid and the bonus kid when this element leaves the cache, resetting
	 * each to hs = 0.
	 */
	public void byebyeFromCache(QtElement e)
	{
		fastByeByeAllKids(e);
	}



	/**
	 * "zarejestrowuje" nowe synki w pluginmanagerze <br>
	 * nie odwołuje hello dla elementu, który jest też na nowej liście <br>
	 * dba też o specjalny kidek wskazany przez PARAM_BONUS_KID
	 */
	public void valuesChange(QtElement e)
	{
		String kidField = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (kidField != null)
			kidField = QtConst.getConstParamName(kidField);

		paintS.needPaintAll(e);

		//proces składa się z 3 etapów:
		//1) hello dla nowych elementów (hs == 0) i oznaczenie wszystkich z nowej listy przez hs = -1
		//2) destroy dla elementów ze starej listy, które nie są na nowej (hs == 1)
		//3) oznaczenie elementów z nowej listy przez hs = 1

		ReadOnlyArray oldelems = e.getTemp().getArray("helloelems");
		
		ReadOnlyArray helloelems = e.getParamArray(QtConst.PARAM_KIDS);
		QtElement e1;

		// The new list is marked before the old list is scanned, so a kid on both lists stays at
		// -1 and is never destroyed. A kid listed twice is said hello to only once, because its
		// second copy already reads -1.
		for (int i=0;i<helloelems.getSize();i++)
		{
			e1 = (QtElement)helloelems.get(i);

			if (e1.getTemp().getInt("hs",0)==0)
			{
				engine.getPluginManager().hello(e1);
			}
			e1.getTemp().put("hs",-1);
		}

		if (oldelems!=null)
		{
			for (int i=0;i<oldelems.getSize();i++)
			{
				e1 = (QtElement) oldelems.get(i);
				// Only old kids still at 1 were missing from the new list.
				if (e1.getTemp().getInt("hs")==1)
				{
					engine.getPluginManager().destroy(e1);
					e1.getTemp().put("hs",0);
				}
			}
		}

		// Every kid on the new list ends at 1 so the next change can tell kept kids from dropped
		// ones.
		for (int i=0;i<helloelems.getSize();i++)
		{
			e1 = (QtElement)helloelems.get(i);
			e1.getTemp().put("hs",1);
		}

		//zapisuje sobie co mialem..
		e.getTemp().put("helloelems",helloelems);

		//specjalny kidek

		if (kidField!=null)
		{
			// The bonus kid uses the same three states, with the previous one stored under
			// "helloelem" plus the field name. If the old bonus kid is the same as the new one, it
			// reads -1 here and is not destroyed.
			QtElement oldkid = (QtElement)e.getTemp().get("helloelem"+kidField);
			QtElement kidelem = (QtElement)e.getParamValue(kidField);
	
			e1 = kidelem;
	
			if (e1.getTemp().getInt("hs",0)==0)
			{
				engine.getPluginManager().hello(e1);
			}
			e1.getTemp().put("hs",-1);
	
			if ((oldkid!=null) && (oldkid.getTemp().getInt("hs",0)==1))
			{
				engine.getPluginManager().destroy(oldkid);
				oldkid.getTemp().put("hs",0);
			}
			e1.getTemp().put("hs",1);

			e.getTemp().put("helloelem"+kidField, kidelem);
		}
		
		// Called last, after every hello and destroy has been done.
		engine.getPluginManager().updateElement(e);
	}


	/**
	 * Calls hello for every kid without checking hs, then marks each as 1 so a later valuesChange
	 * treats it as already registered.
	 */
	public void fastHelloAllKids(QtElement e)
	{
		String kidField = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (kidField != null)
			kidField = QtConst.getConstParamName(kidField);

		ReadOnlyArray helloelems = e.getParamArray(QtConst.PARAM_KIDS);
		QtElement e1;

		for (int i=0;i<helloelems.getSize();i++)
		{
			e1 = (QtElement)helloelems.get(i);
			engine.getPluginManager().hello(e1);

			//jeszcze zapisz ze wiem o tym
			e1.getTemp().put("hs",1);
		}

		//zapisuje sobie co mialem..
		e.getTemp().put("helloelems",helloelems);

		if (kidField!=null)
		{
			QtElement kidelem = (QtElement)e.getParamValue(kidField);
	
			engine.getPluginManager().hello(kidelem);
			//jeszcze zapisz ze wiem o tym
			kidelem.getTemp().put("hs",1);

			e.getTemp().put("helloelem"+kidField, kidelem);
		}
	}

	/**
	 * Calls destroy for every kid and marks each as 0 so a later change or cache entry calls hello
	 * on it again.
	 */
	public void fastByeByeAllKids(QtElement e)
	{
		String kidField = e.getParamString(QtConst.PARAM_BONUS_KID);
		if (kidField != null)
			kidField = QtConst.getConstParamName(kidField);

		ReadOnlyArray helloelems = e.getParamArray(QtConst.PARAM_KIDS);
		QtElement e1;

		for (int i=0;i<helloelems.getSize();i++)
		{
			e1 = (QtElement)helloelems.get(i);
			engine.getPluginManager().destroy(e1);
			//jeszcze zapisz ze wiem o tym
			e1.getTemp().put("hs",0);
		}

		if (kidField!=null)
		{
			QtElement kidelem = (QtElement)e.getParamValue(kidField);
	
			engine.getPluginManager().destroy(kidelem);
			//jeszcze zapisz ze wiem o tym
			kidelem.getTemp().put("hs",0);
		}
	}
}
