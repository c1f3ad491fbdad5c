/*
 * Record-edit window that edits an element's parameters. When the root is set, addAnchors links
 * each anchored form field to an element parameter in both directions, or wires a button field to
 * a runnable chosen by its anchor. When the root is removed, removeAnchors detaches the links. A
 * form change is written to the element, every linked field is reloaded, and refreshProc runs so
 * the caller can repaint.
 */
package qline.qtenberg.plugin;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableFieldANCHOR;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtMethodProc;
import qline.qtenberg.QtPlugPaintServer;
import qline.qtenberg.QtPlugParamsServer;
import qline.qtenberg.QtPropsWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.fieldcontrol.ButtonField;

public class QtRecEditParamsWindow extends RecordEditWindow {
	/**
	 * Fixed value returned by getName; nothing in the class changes it.
	 */
	private String name = "brak nazwy";

	private Array anchors; // of Anchor

	private QtPlugParamsServer de;

	private String recordEditName;

	private RecordEditWindow recEd;

	QtElement e;

	QtPlugPaintServer paintS;

	// BUTTONS
	private Array runnables = new Array();

	/**
	 * Anchor ids, one per entry in runnables at the same index; a button's anchor is looked up
	 * here to find its runnable.
	 */
	private Array runids = new Array();

	/**
	 * Buttons already wired, so that running addAnchors again does not attach their procs twice.
	 */
	private Array wiredButtons = new Array(); // of ButtonField whose action procs are added

	private Runnable refreshProc;

	/**
	 * Builds the window from the tab definition named recordEditName and gives it an empty record.
	 * Anchors are created only later, when the root-set proc calls addAnchors. This constructor
	 * leaves runnables empty, so any button anchor reports an error.
	 */
	public QtRecEditParamsWindow(QtPlugPaintServer paintS,
			QtPlugParamsServer s, QtElement e, String recordEditName,
			Runnable refreshProc) {
		super(new RecordEditTabDefBlock(Application.app.getConfigHolder()
				.getTabHolder().getTabDefinitionBlock(recordEditName)),
				false, 2);
		de = s;
		this.e = e;
		this.paintS = paintS;
		this.recordEditName = recordEditName;
		this.refreshProc = refreshProc;
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(Application.app
				.getConfigHolder().getTabHolder().getTabDefinitionBlock(
						recordEditName));
		recEd = this;		
		recEd.setRecord(recdef.getTabDefinitionBlock().createEmptyRec());
		anchors = new Array();
		addRootSetProc(new QtMethodProc(this, "addAnchors"));
		addRootRemoveProc(new QtMethodProc(this, "removeAnchors"));
	}

	public QtRecEditParamsWindow(QtPlugPaintServer paints,
			QtPlugParamsServer s, QtElement e, String recordEditName,
			Array runnables, Array runids, Runnable refreshProc) {
		this(paints, s, e, recordEditName, refreshProc);
		this.runnables = runnables;
		this.runids = runids;
	}

	/**
	 * Goes through every field of the control record and skips fields with no ANCHOR column.
	 * Button fields run their runnable and then _killHim; every other anchored field becomes an
	 * Anchor that mirrors the element parameter named by the anchor.
	 */
	public void addAnchors() {
		ReadOnlyRecord r = recEd.getParamManager().getParamControlRecord();
		for (int i = 0; i < r.getFields().getSize(); i++) {
			String fld = r.getFields().getString(i);
			Param p = recEd.getParamManager().getOrCreateControlParam(fld);
			ConfigTableFieldANCHOR anch = (ConfigTableFieldANCHOR) recEd
					.getFieldControlManager().getRecordEditTabDefBlock()
					.getTabDefinitionBlock().getTableLine(fld)
					.getColumnOrDefault("ANCHOR");
			if (anch != null) {
				String anchor = anch.getName();
				if (recEd.getFieldControlManager().getRecordEditTabDefBlock()
						.getMask(fld) == 3231335) {
					// IF IT IS A BUTTON !!!!
					if (runids.find(anchor) == -1)
						Basic.error("Qtenberg error: I have QTBUTTON with action anchor:'"
										+ anchor
										+ "' defined in qtenberg.qcon, but I cannot find any such runnable!");
					Runnable run = (Runnable) runnables.get(runids.find(anchor));
					ButtonField btf = (ButtonField) recEd.getFieldControlManager().getFieldInfo(fld).getControl();
					if (wiredButtons.find(btf) == -1) {
						wiredButtons.add(btf);
						btf.getAction().addActionPerformedProc(run);
						btf.getAction().addActionPerformedProc(new MethodProc(this,"_killHim"));
					}
				} else
					anchors.add(new Anchor(e, anchor, p));
			}

		}
	}

	public void removeAnchors() {
		for (int i = 0; i < anchors.getSize(); i++) {
			((Anchor) anchors.get(i)).destroy();
		}
		anchors = new Array();
	}

	public String getName() {
		return name;
	}

	/**
	 * Reloads every linked form field from the element.
	 */
	public void refreshAll() {
		for (int i = 0; i < anchors.getSize(); i++) {
			((Anchor) anchors.get(i)).refresh();
		}
	}

	public void p2Changed() {
		if (refreshProc != null)
			refreshProc.run();
	}

	/**
	 * Two-way link between one element parameter and one form param. It copies the element value
	 * into the form when created or refreshed, and writes form changes back through m2 until
	 * destroy removes it.
	 */
	public class Anchor {
		private Param p2;

		private String call;

		private QtElement owner;

		private Runnable m1;

		private Runnable m2;

		public Anchor(QtElement e, String paramName, Param p2) {
			call = QtConst.getConstParamName(paramName);
			owner = e;
			this.p2 = p2;
			m1 = new QtMethodProc(this, "_p1Change");
			m2 = new QtMethodProc(this, "_p2Change");
			_p1Change();
			p2.addChangeProc(m2);
		}

		public void refresh() {
			_p1Change();
		}

		public void _p1Change() {
			p2.set(owner.getParamValue(call));
		}

		/**
		 * Null form values are not written. After a write, all links are reloaded so the form
		 * shows the values the element holds after setParam.
		 */
		public void _p2Change() {
			if (p2.get() != null) {
				owner.setParam(call, p2.get());
				refreshAll();
				// PAINTING !!
				p2Changed();
			}
		}

		public void destroy() {
			p2.removeChangeProc(m2);
		}
	}
	
	/**
	 * Closes the nearest enclosing QtPropsWindow, if there is one; it runs after a button's own
	 * runnable.
	 */
	public void _killHim() {
		for (Window w=getParent();w!=null;w= w.getParent())
			if (w instanceof QtPropsWindow) {
				((QtPropsWindow)w).kill();
				break;
			}
	}

}
