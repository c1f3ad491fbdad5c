/*
 * Supplies a cell element's properties tab with five actions: make the cell's content a Text, an
 * Image or a Table, paste a single record from getSchowekParam as the content, or split a text
 * cell in two. getWindowTab lists the action ids and their QtMethodProc runnables in the same
 * order and hands both lists to QtRecEditParamsWindow. Each action first reads
 * PARAM_FAKE_ELEMENT_REAL_OWNERS and, if that list is non-empty, repeats itself on each owner
 * instead of on e. Content replacement goes through tryKidChange, which installs the new kid only
 * if layoutS accepts the kid's height for the cell.
 */
package qline.qtenberg.plugin;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtMethodProc;
import qline.qtenberg.QtPlugPropertiesClient;
import qline.qtenberg.QtPlugin;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

public class QtPlugCellKidChooser extends QtPlugin 
implements QtPlugPropertiesClient
{
	public static final String TAB_NAME = "QT_PROPS_CELL";
	public static final String ACTION_SET_TEXT = "actionSetText";
	public static final String ACTION_SET_TABLE = "actionSetTable";
	public static final String ACTION_SET_TABLE_SCHOWEK = "actionSetTableSchowek";
	public static final String ACTION_SET_IMAGE = "actionSetImage";
	public static final String ACTION_SPLIT = "actionSplit";
	
	public Window getWindowTab(QtElement e, int t, Runnable r)
	{
		// Only tab index 0 is provided; any other index gives no window.
		if (t != 0)
			return null;
		Array ids = new Array();
		Array runnables = new Array();
		ids.add(ACTION_SET_TEXT);
		ids.add(ACTION_SET_TABLE);
		ids.add(ACTION_SET_TABLE_SCHOWEK);
		ids.add(ACTION_SET_IMAGE);
		ids.add(ACTION_SPLIT);

		// Each runnable names its target method by a string, so renaming one of the underscore
		// methods means changing the matching string here too.
		runnables.add(new QtMethodProc(this, "_setText", e));
		runnables.add(new QtMethodProc(this, "_setTable", e));
		runnables.add(new QtMethodProc(this, "_setTableSchowek", e));
		runnables.add(new QtMethodProc(this, "_setImage", e));
		runnables.add(new QtMethodProc(this, "_split", e));
		return new QtRecEditParamsWindow(paintS, paramsS, e, TAB_NAME, runnables, ids, r);
	}
	
	public void _setText(QtElement e)
	{
		// With real owners listed, the action recurses into each owner and e itself is left
		// untouched; with an empty list it acts on e.
		ReadOnlyArray a = e.getParamArray(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS);
		if (a.getSize() > 0)
		{
			for (int i = 0; i < a.getSize(); i++)
				_setText((QtElement) a.get(i));
			return;
		}
		// The new Text kid copies the cell's width and height, so tryKidChange asks layoutS for
		// the cell's current height.
		Record r = new Record();
		r.put(QtConst.PARAM_NAME, "Text");
		r.put(QtConst.PARAM_WIDTH, e.getParamDouble(QtConst.PARAM_WIDTH));
		r.put(QtConst.PARAM_HEIGHT, e.getParamDouble(QtConst.PARAM_HEIGHT));
		tryKidChange(e, new QtElement(e, r, engine));
	}
	
	public void _setImage(QtElement e)
	{
		ReadOnlyArray a = e.getParamArray(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS);
		if (a.getSize() > 0)
		{
			for (int i = 0; i < a.getSize(); i++)
				_setImage((QtElement) a.get(i));
			return;
		}
		Record r = new Record();
		r.put(QtConst.PARAM_NAME, "Image");
		r.put(QtConst.PARAM_WIDTH, e.getParamDouble(QtConst.PARAM_WIDTH));
		r.put(QtConst.PARAM_HEIGHT, e.getParamDouble(QtConst.PARAM_HEIGHT));
		tryKidChange(e, new QtElement(e, r, engine));
	}
	
	public void _setTable(QtElement e)
	{
		ReadOnlyArray a = e.getParamArray(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS);
		if (a.getSize() > 0)
		{
			for (int i = 0; i < a.getSize(); i++)
				_setTable((QtElement) a.get(i));
			return;
		}
		Record r = new Record();
		r.put(QtConst.PARAM_NAME, "Table");
		r.put(QtConst.PARAM_WIDTH, e.getParamDouble(QtConst.PARAM_WIDTH));
		r.put(QtConst.PARAM_HEIGHT, e.getParamDouble(QtConst.PARAM_HEIGHT));
		// tableFixed runs before tryKidChange because it may raise the table's height, and that
		// raised height is what the cell must then accept.
		QtElement tab = new QtElement(e, r, engine);
		tableFixed(tab);
		tryKidChange(e, tab);
	}
	
	public void _setTableSchowek(QtElement e)
	{
		ReadOnlyArray a = e.getParamArray(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS);
		if (a.getSize() > 0)
		{
			for (int i = 0; i < a.getSize(); i++)
				_setTableSchowek((QtElement) a.get(i));
			return;
		}
		// Exactly one record is required; zero or several show an error and change nothing, once
		// for each owner when recursing.
		ReadOnlyArray schowek = engine.getSchowekParam().getArray();
		if (schowek.getSize() != 1)
		{
			Application.app.messageBox(
					engine.getModalParent(), "Błąd", 
					"W schowku musi być dokładnie jeden element", MessageWindow.STYLE_OK);
			return;
		}
		ReadOnlyRecord r = schowek.getRecord(0);
		QtElement tab = new QtElement(e, r, engine);
		// The pasted kid's X and Y are reset to 0; the cell keeps its own position.
		tab.setParam(QtConst.PARAM_X, 0);
		tab.setParam(QtConst.PARAM_Y, 0);
		tryKidChange(e, tab);
	}
	
	public void _split(QtElement e)
	{
		ReadOnlyArray ro = e.getParamArray(QtConst.PARAM_FAKE_ELEMENT_REAL_OWNERS);
		if (ro.getSize() > 0)
		{
			for (int i = 0; i < ro.getSize(); i++)
				_split((QtElement) ro.get(i));
			return;
		}
		
		// dzieli komorke z tekstem na dwie w poziomie
		QtElement father = e.getFather();
		// Only a cell whose first kid is named Text, in any letter case, is split; an empty cell
		// or any other first kid returns silently.
		ReadOnlyArray kids = e.getParamArray(QtConst.PARAM_KIDS);
		if (kids.getSize() == 0)
			return;
		QtElement kid = (QtElement) kids.get(0);
		if (!kid.getName().equalsIgnoreCase("Text"))
			return;
		Array a = new Array(father.getParamArray(QtConst.PARAM_KIDS));
		// Example: width 40 sets e and its text to 20; neww reads back 20, so left is 20, and the
		// new cell gets width 20, absolute X equal to the old absolute X plus 20, and a copy of
		// the text kid with empty contents.
		double w = e.getParamDouble(QtConst.PARAM_WIDTH);
		e.setParam(QtConst.PARAM_WIDTH, w/2.0);
		kid.setParam(QtConst.PARAM_WIDTH, w/2.0);
		double neww = e.getParamDouble(QtConst.PARAM_WIDTH);
		double left = w-neww;
		Record r = e.toRecord();
		Record k = kid.toRecord();
		r.put(QtConst.PARAM_WIDTH, left);
		k.put(QtConst.PARAM_TEXT_CONTENTS, "");
		k.put(QtConst.PARAM_WIDTH, left); 
		k.put(QtConst.PARAM_ABSOLUTE_X, e.getParamDouble(QtConst.PARAM_ABSOLUTE_X) + neww);
		r.put(QtConst.PARAM_KIDS, Array.createOneElementArray(k));
		r.put(QtConst.PARAM_ABSOLUTE_X, e.getParamDouble(QtConst.PARAM_ABSOLUTE_X) + neww); 
		QtElement n = new QtElement(father, r, engine);
		// The new cell goes directly after e in a copy of the father's kid list, and the copy
		// replaces the father's list before n is laid out.
		a.insert(a.find(e)+1, n);
		father.setParam(QtConst.PARAM_KIDS, a);
		layoutS.forceLayout(n);
	}

	/**
	 * Opens the QT_WIZARD_TABLE_FIXED_CREATION edit window; if it yields no result, e keeps its
	 * size and kids. Missing fields default to 3 rows, 3 columns and row height 10.
	 */
	public void tableFixed(QtElement e)
	{
		RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(
				Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock("QT_WIZARD_TABLE_FIXED_CREATION"));
		RecordEditWindow w2 = new RecordEditWindow(retdb, false, RecordEditWindow.EDIT_STATUS_INSERT);
		w2.setRecord(retdb.getTabDefinitionBlock().createEmptyRec());
		w2.runCenter(setupS.getMainWindow());
		ReadOnlyRecord res = w2.getResult();
		if (res == null)
			return;
		int rows = res.getInt("ROWS", 3);
		int columns = res.getInt("COLUMNS", 3);
		double rheight = res.getDouble("ROWHEIGHT", 10);
	
		double width = e.getParamDouble(QtConst.PARAM_WIDTH);
		double height = e.getParamDouble(QtConst.PARAM_HEIGHT);
		// When the rows do not fit, the table grows to rheight*rows and rows is recomputed from
		// that height; for example, 5 rows of 10 in a height of 30 raise the height to 50 and keep
		// 5 rows.
		if (rheight * rows > height)
		{
			e.setParam(QtConst.PARAM_HEIGHT, rheight * rows);
			height = e.getParamDouble(QtConst.PARAM_HEIGHT);
			rows = (int) (height/rheight);
		}
	
		// Builds plain records first: one TableLine per row at Y = rheight*y, each holding one
		// Cell per column, and each Cell holding one Text kid.
		Array kids = new Array();
		for (int y = 0; y<rows;y++)
		{
			Record r = new Record();
			r.put(QtConst.PARAM_NAME, "TableLine");
			r.put(QtConst.PARAM_WIDTH, width);
			r.put(QtConst.PARAM_HEIGHT, rheight);
			r.put(QtConst.PARAM_Y, rheight*y);
			Array kids2 = new Array();
			for (int x = 0; x< columns; x++)
			{
				Record r2 = new Record();
				r2.put(QtConst.PARAM_NAME, "Cell");
				r2.put(QtConst.PARAM_X, width / columns * x);
				// The difference of two column starts is width/columns; for width 90 and 3
				// columns, x=2 gives 60-30 = 30.
				r2.put(QtConst.PARAM_WIDTH, (width/columns*x) - (width/columns*(x-1)));			// szerokosc jednej kolumny
				r2.put(QtConst.PARAM_HEIGHT, rheight);
				Record r3 = new Record();
				r3.put(QtConst.PARAM_NAME, "Text");
				r3.put(QtConst.PARAM_X, 0);
				r3.put(QtConst.PARAM_Y, 0);
				r3.put(QtConst.PARAM_TEXT_FONT, "SansSerif;;9");
				r3.put(QtConst.PARAM_TEXT_VALIGN, 1);
				r3.put(QtConst.PARAM_WIDTH, (width/columns*x) - (width/columns*(x-1)));
				r3.put(QtConst.PARAM_HEIGHT, rheight);
				r2.put(QtConst.PARAM_KIDS, Array.createOneElementArray(r3));
				kids2.add(r2);
			}
			r.put(QtConst.PARAM_KIDS, kids2);
			kids.add(r);
		}
		// The records become elements through deepCreateFromRecord and replace all previous kids
		// of e.
		Object o = e.deepCreateFromRecord(kids);
		e.setParam(QtConst.PARAM_KIDS, o);
	}
	
	/**
	 * If setExactHeight refuses the kid's height, a message is shown and e keeps its kids;
	 * otherwise the new kid becomes e's only kid.
	 */
	private void tryKidChange(QtElement e, QtElement kid)
	{
		double prefHeight = kid.getParamDouble(QtConst.PARAM_HEIGHT);
		if (!layoutS.setExactHeight(e, prefHeight))
		{
			MessageWindow mw = new MessageWindow(QtConst.translate("Rozszerzenie linii tabelki jest niemożliwe"));
			mw.runCenter(setupS.getMainWindow());
		}
		else
		{
			Array a = new Array();
			a.add(kid);
			e.setParam(QtConst.PARAM_KIDS, a);
		}
	}
}
