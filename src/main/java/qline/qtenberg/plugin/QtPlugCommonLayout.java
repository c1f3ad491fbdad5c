/*
 * Sizes an element and places its children along each axis by one of three modes read at init:
 * Serial stacks kids one after another, Container makes the element reach the furthest kid end,
 * Equal gives every kid the same extent. Each public method calls a private dispatcher with one
 * axis's parameter names; swap true selects width, X and the X flags, false selects height, Y and
 * the Y flags. The count methods compute PARAM_PREF_* from the kids, the check methods test the
 * stored preferred value, and doLayout copies the preferred value into the real size. A preferred
 * value of 999999.0 makes kids fall back to their current size and makes doLayout leave the
 * element alone.
 */
package qline.qtenberg.plugin;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;
import qline.qtenberg.QtPlugLayoutClient;
import qline.qtenberg.QtPlugin;

public class QtPlugCommonLayout
extends QtPlugin
implements QtPlugLayoutClient
{
	public static final String FIELD_XTYPE = "xType";	//--Serial kolejno. Container - obejmuje dzieci. 
	public static final String FIELD_YTYPE = "yType";	//--Equal - wszystkie maja to samo - najwiekszy
	public static final String FIELD_SHRINKX = "shrinkX";	
	public static final String FIELD_SHRINKY = "shrinkY";
	public static final String FIELD_EXPANDX = "expandX";		
	public static final String FIELD_EXPANDY = "expandY";
	
	public static final String VAL_TYPE_SERIAL = "Serial";
	public static final String VAL_TYPE_CONTAINER = "Container";
	public static final String VAL_TYPE_EQUAL = "Equal";
	
	public static final int TYPE_SERIAL = 0;
	public static final int TYPE_CONTAINER = 1;
	public static final int TYPE_EQUAL = 2;
	
	/**
	 * Set once in init and shared by every call on this plugin. A missing flag field counts as 1,
	 * so each flag defaults to true, and each mode defaults to Container.
	 */
	boolean expandX;
	boolean expandY;
	boolean shrinkX;
	boolean shrinkY;
	int xtype;
	int ytype;
	
	public boolean init(ReadOnlyRecord r, String name, QtEngine engine)
	{
		boolean res = super.init(r, name, engine);
		expandX = r.getInt(FIELD_EXPANDX, 1) == 1;
		expandY = r.getInt(FIELD_EXPANDY, 1) == 1;
		shrinkX = r.getInt(FIELD_SHRINKX, 1) == 1;
		shrinkY = r.getInt(FIELD_SHRINKY, 1) == 1;
		String val = r.getString(FIELD_XTYPE, VAL_TYPE_CONTAINER);
		xtype = getType(val);
		val = r.getString(FIELD_YTYPE, VAL_TYPE_CONTAINER);
		ytype = getType(val);
		return res;
	}
	
	/**
	 * Matching ignores case. Any other string gives -1, and with -1 the dispatchers below return
	 * false or do nothing.
	 */
	private int getType(String val)
	{
		if (val.equalsIgnoreCase(VAL_TYPE_SERIAL))
			return TYPE_SERIAL;
		if (val.equalsIgnoreCase(VAL_TYPE_CONTAINER))
			return TYPE_CONTAINER;
		if (val.equalsIgnoreCase(VAL_TYPE_EQUAL))
			return TYPE_EQUAL;
		return -1;
	}
	
	/* Sprawdza, czy element moze miec taka wysokosc.
	 * mimo wszysko nie setuje rodzicowi */
	public boolean checkPrefHeight(QtElement e)
	{
		return checkPrefVal(e, ytype, QtConst.PARAM_HEIGHT, QtConst.PARAM_PREF_HEIGHT, false, QtConst.PARAM_Y, QtConst.PARAM_RESERVED_SPACE_Y);
	}
	
	/* Sprawdza, czy element moze miec taka szerokosc.
	 * mimo wszysko nie setuje rodzicowi */
	public boolean checkPrefWidth(QtElement e)
	{
		return checkPrefVal(e, xtype, QtConst.PARAM_WIDTH, QtConst.PARAM_PREF_WIDTH, true, QtConst.PARAM_X, QtConst.PARAM_RESERVED_SPACE_X);
	}
	
	/* Podaje prefhighta elementu */
	public boolean countPrefHeight(QtElement e)
	{
		return countPrefVal(e, ytype, QtConst.PARAM_HEIGHT, QtConst.PARAM_PREF_HEIGHT, false, QtConst.PARAM_Y, QtConst.PARAM_RESERVED_SPACE_Y);
	}
	
	/* Podaje prefwidth elementu */
	public boolean countPrefWidth(QtElement e)
	{
		return countPrefVal(e, xtype, QtConst.PARAM_WIDTH, QtConst.PARAM_PREF_WIDTH, true, QtConst.PARAM_X, QtConst.PARAM_RESERVED_SPACE_X);
	}

	/* Ustawia dzieciom i sobie szerokosc wysokosc */
	public void doLayout(QtElement e)
	{
		// Height is laid out before width. Both read PARAM_PREF_HEIGHT and PARAM_PREF_WIDTH as
		// stored on e, so those must already hold the wanted values.
		doLayout(e, ytype, QtConst.PARAM_HEIGHT, QtConst.PARAM_PREF_HEIGHT, false, QtConst.PARAM_Y);
		doLayout(e, xtype, QtConst.PARAM_WIDTH, QtConst.PARAM_PREF_WIDTH, true, QtConst.PARAM_X);
	}

	/**
	 * RESERVED is used only by Serial and YVAL only by Container. An unknown mode makes the check
	 * fail.
	 */
	private boolean checkPrefVal(QtElement e, int type, String VALUE, String PREF_VALUE, boolean swap, String YVAL, String RESERVED)
	{
		switch(type)
		{
		case TYPE_SERIAL:
			return checkPrefValSERIAL(e, VALUE, PREF_VALUE, RESERVED, swap);
		case TYPE_CONTAINER:
			return checkPrefValCONTAINER(e, VALUE, PREF_VALUE, swap, YVAL);
		case TYPE_EQUAL:
			return checkPrefValEQUAL(e, VALUE, PREF_VALUE, swap);
		}
		return false;
	}
	
	private boolean countPrefVal(QtElement e, int type, String VALUE, String PREF_VALUE, boolean swap, String YVAL, String RESERVED)
	{
		switch(type)
		{
		case TYPE_SERIAL:
			return countPrefValSERIAL(e, VALUE, PREF_VALUE, swap, RESERVED);
		case TYPE_CONTAINER:
			return countPrefValCONTAINER(e, VALUE, PREF_VALUE, swap, YVAL, RESERVED);
		case TYPE_EQUAL:
			return countPrefValEQUAL(e, VALUE, PREF_VALUE, swap);
		}
		return false;
	}
	
	private void doLayout(QtElement e, int type, String VALUE, String PREF_VALUE, boolean swap, String YVAL)
	{
		switch(type)
		{
		case TYPE_SERIAL:
			doLayoutSERIAL(e, VALUE, PREF_VALUE, swap, YVAL);
			return;
		case TYPE_CONTAINER:
			doLayoutCONTAINER(e, VALUE, PREF_VALUE, swap);
			return;
		case TYPE_EQUAL:
			doLayoutEQUAL(e, VALUE, PREF_VALUE, swap, YVAL);
			return;
		}
		return;
	}

	/**
	 * Only kids whose preferred value is 999999.0 are asked, through layoutS, whether they can
	 * take the element's preferred value. Every such kid is asked even after one refuses, and any
	 * refusal makes the result false.
	 */
	public boolean checkPrefValEQUAL(QtElement e, String VALUE, String PREF_VALUE, boolean swap)
	{
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		double prefHeight = e.getParamDouble(PREF_VALUE);
		double valid = prefHeight;
		boolean res = true;
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			if (kid.getParamDouble(PREF_VALUE) == 999999.0)
			{
				if (!swap)
				{
					if (!layoutS.checkPrefHeight(kid, prefHeight))
						res = false;
				}
				else
				{
					if (!layoutS.checkPrefWidth(kid, prefHeight))
						res = false;
				}

			}
		}
		return res;
	}

	/**
	 * Takes the largest kid extent, using the preferred value or else the current size. Kids with
	 * preferred 12 and with unset preferred and size 8 give 12. With no kids the result is 0, and
	 * this method never fails.
	 */
	public boolean countPrefValEQUAL( QtElement e, String VALUE, String PREF_VALUE, boolean swap)
	{
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		double maxPrefHeight = 0;
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			double kidPrefHeight = kid.getParamDouble(PREF_VALUE);
			if (kidPrefHeight == 999999.0)
			{
				double kidHeight = kid.getParamDouble(VALUE);
				maxPrefHeight = Math.max(maxPrefHeight, kidHeight);
			}
			else
				maxPrefHeight = Math.max(maxPrefHeight, kidPrefHeight);
		}
		e.setParam(PREF_VALUE, maxPrefHeight);
		return true;
	}

	/**
	 * Every kid gets the element's preferred extent and position 0 on this axis, so the kids
	 * overlap from the element's start.
	 */
	public void doLayoutEQUAL(QtElement e, String VALUE, String PREF_VALUE, boolean swap, String YVAL) 
	{
		double prefHeight = e.getParamDouble(PREF_VALUE);
		if (prefHeight == 999999.0)
			return;
		e.setParam(VALUE, prefHeight);
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			kid.setParam(VALUE, prefHeight);
			kid.setParam(YVAL, 0.0);
		}
	}
	
	/**
	 * Reserved space counts only outside a break section of the fill machine. When the current
	 * value is below the preferred one, only the expand flag decides the answer. Otherwise, with a
	 * preferred value of 30 and reserved space of 5, kids of 10 and 12 sum to 27 and pass, while
	 * kids of 10 and 20 reach 35 and fail.
	 */
	public boolean checkPrefValSERIAL(QtElement e, String VALUE, String PREF_VALUE, String RESERVED, boolean swap)
	{
		double prefHeight = e.getParamDouble(PREF_VALUE);
		double val = e.getParamDouble(VALUE);
		
		double reserved = 0;
		if(!engine.getFillMachine().isBreakSection())
			reserved = e.getParamDouble(RESERVED);
		if (val < prefHeight)
		{
			if (this.expand(swap))
				return true;
			else
				return false;
		}
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		
		double sum = 0 + reserved;
		boolean res = true;
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			double kidh = kid.getParamDouble(VALUE);
			double kidprefh = kid.getParamDouble(PREF_VALUE);
			
			if (kidprefh == 999999.0)
				sum += kidh;
			else
				sum += kidprefh;
		}
		sum = Math.max(sum, prefHeight);
		if (prefHeight < sum)
			res = false;
		return res;
	}
	
	/**
	 * The preferred value is the reserved space, counted only outside a break section, plus each
	 * kid's preferred value or else its current size. This never fails.
	 */
	public boolean countPrefValSERIAL(QtElement e, String VALUE, String PREF_VALUE, boolean swap, String RESERVED)
	{
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		double sum = 0;
		if(!engine.getFillMachine().isBreakSection())	
			sum += e.getParamDouble(RESERVED);
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			double kidh = kid.getParamDouble(VALUE);
			double kidprefh = kid.getParamDouble(PREF_VALUE);
			
			if (kidprefh == 999999.0)
				sum += kidh;
			else
				sum += kidprefh;
		}
		e.setParam(PREF_VALUE, sum);
		return true;
	}
	
	/**
	 * Kids are placed back to back from 0 in list order; sizes 10, 15 and 5 give positions 0, 10
	 * and 25. Reserved space is not added to these positions.
	 */
	public void doLayoutSERIAL(QtElement e, String VALUE, String PREF_VALUE, boolean swap, String YVAL)
	{
		double prefHeight = e.getParamDouble(PREF_VALUE);
		if (prefHeight == 999999.0)
			return;
		e.setParam(VALUE, prefHeight);
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		double sum = 0;	
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			kid.setParam(YVAL, sum);
			double kidprefh = kid.getParamDouble(PREF_VALUE);
			double kidh = kid.getParamDouble(VALUE);
			if (kidprefh != 999999.0)
				sum += kidprefh;
			else
				sum += kidh;
		}
	}
	
	/**
	 * When the current value is below the preferred one, this returns true without looking at the
	 * kids. Otherwise it takes the furthest kid end, at least the preferred value, and stores it
	 * as the new preferred value, or 999999.0 when it equals the current value. This check
	 * therefore changes PREF_VALUE, and its result is true in every path.
	 */
	public boolean checkPrefValCONTAINER(QtElement e, String VALUE, String PREF_VALUE, boolean swap, String YVAL)
	{
		double prefHeight = e.getParamDouble(PREF_VALUE);		
		double val = e.getParamDouble(VALUE);
		if (val < prefHeight)
			return true;
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		double valid = prefHeight;
		boolean res = true;
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			double kidy = kid.getParamDouble(YVAL);
			double kidh = kid.getParamDouble(VALUE);
			double kidPref = kid.getParamDouble(PREF_VALUE);
			
			if (kidPref == 999999.0)
				valid = Math.max(valid, kidy + kidh);
			else
				valid = Math.max(valid, kidy + kidPref);
		}
		double resval = 999999.0;
		if (valid != val)
			resval = valid;
		e.setParam(PREF_VALUE, resval);
		return res;
	}
	
	/**
	 * Reserved space is added only to kids with a set preferred value, and only outside a break
	 * section. Starting at -1 means that with no kids the method returns true and leaves the
	 * preferred value unchanged.
	 */
	public boolean countPrefValCONTAINER(QtElement e, String VALUE, String PREF_VALUE, boolean swap, String YVAL, String RESERVED) 
	{
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		double maxPrefHeight = -1;
		for (int i = 0; i < kids.getSize(); i++)
		{
			QtElement kid = (QtElement) kids.get(i);
			double kidPrefHeight = kid.getParamDouble(PREF_VALUE);
			
			if (kidPrefHeight != 999999.0 && !engine.getFillMachine().isBreakSection())
					kidPrefHeight += kid.getParamDouble(RESERVED);
				
			double kidY = kid.getParamDouble(YVAL);
			if (kidPrefHeight == 999999.0)
				maxPrefHeight = Math.max(maxPrefHeight, kidY + kid.getParamDouble(VALUE));
			else
				maxPrefHeight = Math.max(maxPrefHeight, kidY + kidPrefHeight);
		} 
		if (maxPrefHeight == -1)
			return true;
		
		double val = e.getParamDouble(VALUE);
		double res = 999999.0;
		boolean bres = true;
		
		// Example: kids ending at 10 and 27. A value of 30 becomes a preferred 27 only if shrink
		// is allowed, or else stays 999999.0. A value of 20 becomes 27 if expand is allowed; if
		// not, it keeps 20 and returns false. An exact match stores 999999.0.
		if (val > maxPrefHeight)
		{
			if (shrink(swap))
				res = maxPrefHeight;
		}
		else if (val < maxPrefHeight)
		{
			if (expand(swap))
				res = maxPrefHeight;
			else 
			{
				bres = false;			//jak check, to nie da sie rozszerzyc
				res = val;
			}
		}
		e.setParam(PREF_VALUE, res);
		return bres;
	}

	/**
	 * Only the element's own extent changes; kids keep their positions and sizes.
	 */
	public void doLayoutCONTAINER(QtElement e, String VALUE, String PREF_VALUE, boolean swap) 
	{
		double prefHeight = e.getParamDouble(PREF_VALUE);	
		if (prefHeight == 999999.0)
			return;
		e.setParam(VALUE, prefHeight);
	}
	
	/**
	 * swap true picks the X flag and false the Y flag, matching the axis passed to the
	 * dispatchers.
	 */
	private boolean shrink(boolean swap)
	{
		if (swap)
			return shrinkX;
		return shrinkY;
	}
	
	private boolean expand(boolean swap)
	{
		if (swap)
			return expandX;
		return expandY;
	}
}
