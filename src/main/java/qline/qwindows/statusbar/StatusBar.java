/*
 * Builds a status bar whose cells are defined by a configuration table. The constructor first
 * creates one StatusBarBuffer per table field. It then reads the table's ordered lines and wraps
 * each buffer in a StatusBarField with a prefix, help text, percentage width and visibility.
 * Callers push values through setRecord or through the buffers' params, and show or hide cells by
 * name. The inner StatusBarPanel keeps each cell's name, width share and visibility flag, and
 * resizes the cells from its own size whenever visibility changes.
 */
package qline.qwindows.statusbar;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.HashTable;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldHELP;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldVIS;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.scm.Component;
import qline.scm.Conductor;
import qline.scm.Dimension;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.PrefSizePanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/***************************************************************************
* Description             : Pasek stanu skonfigurowany tabelą
****************************************************************************/

public class StatusBar extends Conductor {

	/**
	 * Width share, in percent of the bar, used for a field whose LEN is 0.
	 */
	private final int DEF_LENGTH = 15;
	/**
	 * Gap between cells, also subtracted from each computed cell size in doCountLayout.
	 */
	private final int GAP = 2;
	private StatusBarPanel panel;
	private Record buffers;
	private Record fields;

	public StatusBar(String tabDefName) {
		StatusBarPanel sp= new StatusBarPanel(SerialPanel.VERT);
		sp.setGap(new Dimension(GAP, 1));
		panel= sp;
		buffers= new Record();
		fields= new Record();
		Panel3d p3d= new Panel3d(panel, Graph3d.RAISED_TOOLBAR);
		setConductorBody(p3d);
		// Buffers must exist before setFromTable runs, because it looks up each field's buffer by
		// id in this record.
		this.buffers= createStatusBarBuffers(tabDefName);
		setFromTable(tabDefName);
	}
	
	private Record createStatusBarBuffers(String tabDefName) {
		TabDefinitionBlock tabdef= Application.app.getTabDefinitionBlock(tabDefName); 
		Record params= new Record();
		ReadOnlyArray sbFields= tabdef.getAllTableFields();
		for (int i= 0; i < sbFields.getSize(); i++) {
			String fName= sbFields.getString(i);
			StatusBarBuffer buf= new StatusBarBuffer(fName, new Param(null));
			buf.setStatusBar(this);
			params.put(fName, buf);
		}		
		return params;
	}

	/**
	 * Copies each field of rec into the param of the buffer with the same name, and the param's
	 * change hook then redraws that label. Names without a buffer get a fresh buffer from
	 * getBuffer that is not on the bar, so those values are not displayed.
	 */
	public void setRecord(ReadOnlyRecord rec) {
		ReadOnlyArray fields= rec.getFields();
		for (int i = 0; i < fields.getSize(); i++) {
			String fname= fields.getString(i);
			StatusBarBuffer sbb= getBuffer(fname);
			if (sbb != null) {
				Param p= sbb.getParam();
				p.set(rec.get(fname));
			}					
		}
	}

	public void addBuffers(ReadOnlyRecord buffers) {
		ReadOnlyArray bufs= buffers.getFields();
		for (int i= 0; i < bufs.getSize(); i++)
			this.addBuffer((StatusBarBuffer)buffers.get(bufs.getString(i)));
	}

	public void addBuffer(StatusBarBuffer buf) {
		this.buffers.put(buf.getName(), buf);
		buf.setStatusBar(this);
	}

	/**
	 * Never returns null: an unknown name yields a new detached buffer with an empty param.
	 */
	public StatusBarBuffer getBuffer(String name) {
		if (buffers.get(name) != null)
			return (StatusBarBuffer)buffers.get(name);
		else
			return new StatusBarBuffer(name, new Param());
	}

	/**
	 * Registers the field twice: by name for show and hide lookups, and in the panel, where its
	 * length becomes its width share.
	 */
	public void addField(String name, StatusBarField field, boolean visible) {
		fields.put(name, field);
		panel.add(name, field, field.getLength(), visible);
	
	}

	public void showBuffer(String name) {
		if (fields.get(name) != null) {
			panel.show(name);
		}
	}

	public void hideBuffer(String name) {
		if (fields.get(name) != null) {
			panel.hide(name);
		}
	}
	
	/**
	 * Counts fields, not buffers, so it is true when the configuration table was not found.
	 */
	public boolean isEmpty() {
		if(fields.getFields().getSize() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Lays cells out in the order they were added. Each cell's size is its percentage of the panel
	 * size minus GAP, or 0 when hidden.
	 */
	public class StatusBarPanel extends SerialPanel {

		Array fieldNames = new Array();
		HashTable PPanelsHash;
		HashTable sizesHash = new HashTable();
		HashTable visibleHash;
		
		int orient;
		
		public StatusBarPanel(int orient) {
			super(orient); 
			this.orient = orient;
			PPanelsHash = new HashTable();
			visibleHash = new HashTable();
		}

		/**
		 * An unknown name leaves the flags unchanged, but the layout is still recomputed.
		 */
		public void show(String fieldName) {
			if (visibleHash.containsKey(fieldName))
				visibleHash.put(fieldName, new Boolean(true));
			doCountLayout();
		}

		public void hide(String fieldName) {
			if (visibleHash.containsKey(fieldName))
				visibleHash.put(fieldName, new Boolean(false));
			doCountLayout();
		}

		public void add(String name, Component comp, int len, boolean visible) {

			PrefSizePanel psp = new PrefSizePanel(comp);
			Dimension d = getSize();
			fieldNames.add(name);
			sizesHash.put(name, len);
			PPanelsHash.put(name, psp);
			visibleHash.put(name, new Boolean(visible));
			super.add(psp);
		}

		/**
		 * With the VERT orientation set by StatusBar, the width branch runs: a panel 800 wide and
		 * len 15 give 800*15/100-2 = 118, with integer division truncating. The base layout runs
		 * only after every cell's size has been defined.
		 */
		protected void doCountLayout() {
			
			Dimension d = getSize();
			for (int i = 0; i < fieldNames.getSize(); i++) {
				String fieldName = fieldNames.getString(i);
				PrefSizePanel psp = (PrefSizePanel) PPanelsHash.get(fieldName);

			    int len= sizesHash.getInt(fieldName);
			    boolean visible = ((Boolean) visibleHash.get(fieldName))
						.booleanValue();

				if (orient == HORIZ) {
					if (visible) {
						psp.defineHeight(d.getH() * len / 100 - GAP);
					}
					else
						psp.defineHeight(0);					
				}
				else {
					if (visible) {
						psp.defineWidth(d.getW() * len / 100 - GAP);
					}
					else {
						psp.defineWidth(0);
					}
				}
			}
			super.doCountLayout();
		}
	}

	/**
	 * Rebuilds the field set from the table's lines in their configured order, and a missing table
	 * leaves the bar with no fields. Each line's NAME becomes the cell prefix (null is treated as
	 * empty), HELP becomes its tooltip, LEN its width share, and VIS, read through
	 * getColumnOrDefault, its initial visibility.
	 */
	private void setFromTable(String tabName) {
		fields = new Record();
		TabDefinitionBlock tab=
			Application.app.getConfigHolder().getTabHolder().
			getTabDefinitionBlock(tabName);
		if (tab == null) {
		    return;
		}
		
		ReadOnlyArray ids = tab.getOrderedTableFields();	//pobieranie pol tablicy
		
		for (int i = 0; i < ids.getSize(); i++) {
			String id = ids.getString(i);
			ConfigTableLine ctl = tab.getTableLine(ids.getString(i));
			
			String prefix =	((ConfigTableFieldNAME) 	//prefiks
					ctl.getColumn("NAME")).getName();
			if (prefix == null)
				prefix = "";
			
			String helpText = ((ConfigTableFieldHELP)
					ctl.getColumn("HELP")).getText();	//tekst pomocy
			
			long len =		//dlugosc pola w procentach
					((ConfigTableFieldLEN)
							ctl.getColumn("LEN")).getValue();
			if (len == 0) {
				len = DEF_LENGTH;		//domyslna dlugosc to DEF_LENGTH
			}
			
			boolean visible = ((ConfigTableFieldVIS)
					ctl.getColumnOrDefault("VIS")).isVisible();
			
			StatusBarBuffer buf =		//bufor pola - strona GUI
					(StatusBarBuffer)buffers.get(id);
			StatusBarField field =			//pole - strona GUI
					new StatusBarField(buf, (int)len, prefix, helpText);
			
			addField(id, field, visible);			
		}
	}
}
