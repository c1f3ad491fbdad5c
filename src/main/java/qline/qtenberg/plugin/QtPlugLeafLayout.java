package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugLayoutClient;
import qline.qtenberg.QtPlugin;

/**
 * QtPlugLeafLayout przydaje się wszędzie <br> 
 * tam gdzie potrzebujemy liścia <br> 
 * który sam ustawia sobie <br> 
 * rozmiar na preferowany <br> 
 */
public class QtPlugLeafLayout extends QtPlugin implements QtPlugLayoutClient
{
	/**
	 * The count and check methods do no work and always report true.
	 */
	public boolean countPrefHeight(QtElement e)
	{
		return true;
	}
	public boolean checkPrefHeight(QtElement e)
	{
		return true;
	}
	public boolean countPrefWidth(QtElement e)
	{
		return true;
	}
	public boolean checkPrefWidth(QtElement e)
	{
		return true;
	}



	public void doLayout(QtElement e)
	{
		doOneDimension(e,QtConst.PARAM_WIDTH,QtConst.PARAM_PREF_WIDTH);

		doOneDimension(e,QtConst.PARAM_HEIGHT,QtConst.PARAM_PREF_HEIGHT);
	}

	/**
	 * Copies the preferred size into the actual one. Example: a PREF_WIDTH of 40 sets WIDTH to 40,
	 * while a preferred value of 999999.0 leaves the size untouched.
	 */
	public void doOneDimension(QtElement e,String VALUE,String PREF_VALUE)
	{
		double prefHeight = e.getParamDouble(PREF_VALUE);
		//999999.0 - rozmiar preferowany nieokreślony
		if (prefHeight==999999.0)
			return;
		
		e.setParam(VALUE,prefHeight);		
	}

}
