package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.QtBuffer;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugFillClient;
import qline.qtenberg.QtPlugin;

/**
 * QtPlugLeafFiller przydaje się  <br> 
 * wszędzie tam gdzie potrzebujemy mieć element <br> 
 * który przy wypełnianiu ustawia otrzymaną wartość <br> 
 * w polu wskazanym w initRecordzie, dopóki nie zostanie utrwalony <br> 
 */
public class QtPlugLeafFiller extends QtPlugin implements QtPlugFillClient
{
	public static String FIELD_TARGET = "target";

	/**
	 * Only the exact value 1 counts as fixed; a missing value or any other value means not fixed.
	 */
	private boolean isFixed(QtElement e)
	{
		if (e.getParamInt("fixed") == 1)
			return true;
		// brak lub wartość inna niż 1 - nieutrwalony
		return false;
	}

	private void setFixed(QtElement e,boolean b)
	{
		int val = 0;
		if (b)
			val = 1;

		e.setParam("fixed",val);
	}

	/**
	 * Once the mirror is fixed, further fills are ignored and return false. Before that, val is
	 * written into the parameter named by the "target" field of the init record.
	 */
	public boolean fill(QtElement e,QtElement mirror,QtBuffer buffer,Object val,Array buffersList,boolean recursive)
	{
		if (isFixed(mirror))
			return false;
		
		//ustawia to co tam dostal do pola określonego w initRecordzie
		mirror.setParam(QtConst.getConstParamName(initRecord.getString(FIELD_TARGET)),val);
		return true;
	}

	/**
	 * After this, every later fill on this mirror does nothing.
	 */
	public void fix(QtElement e,QtElement mirror,QtBuffer b)
	{
		//utrwalam go !
		setFixed(mirror,true);
	}


	public String getNodeBufferId(QtElement e)
	{
		return e.getParamString(QtConst.PARAM_BUFFER_ID);
	}
	public Array getAdditionalChildrenIds(QtElement e)
	{
		return null;
	}
	public QtBuffer buildBuffer(QtElement e)
	{
		return engine.getBuffersManager().buildContainerBuffer(e);
	}
	/**
	 * Returns the given mirror unchanged; no search is done.
	 */
	public QtElement findMirror(QtElement e,QtElement mirror,QtElement querykid,QtBuffer b)
	{
		//nie szuka, zwraca podany mirror
		return mirror;
	}
	public QtElement buildMirror(QtElement e,QtElement father)
	{
		return fillS.makeStandardMirror(e,father);
	}
}
