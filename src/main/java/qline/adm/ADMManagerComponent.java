/*
 * Shows a panel listing the protected children of one parent object, each with an enabled checkbox
 * and a visible checkbox. setUser loads a user's stored rights and sets the checkboxes from them.
 * Each later checkbox change writes an inverted flag (0 allowed, 1 denied) under the child's ADM
 * id into enabledRecord or visibleRecord, and adds that id once to fieldsChange. Callers read the
 * results through getResultEnable, getResultVisible and getFieldsChange. The FieldControl methods
 * do nothing.
 */
package qline.adm;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.user.UserInfo;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.Checkbox;
import qline.win.bricks.Label;
import qline.win.graph_conductors.Panel3d;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class ADMManagerComponent extends BasicConductor implements FieldControl  {
	private ADMParentObject admParent;
	private Array admArray;
	private Record enabledRecord;
	private Record visibleRecord;
	private Array fieldsChange;
	private MyCompare c = new MyCompare();
	
	
	public ADMManagerComponent(ADMParentObject admObject) {
		admArray = new Array();
      enabledRecord = new Record();
      visibleRecord = new Record();
      fieldsChange = new Array();
		admParent = admObject;
		// The list of children is wrapped in a scroll panel inside a raised 3D panel.
		setChild(new Panel3d(new ScrollPanel(createComponent(), 3), Graph3d.RAISED_PANEL, 2));
	}

	private Component createComponent() {
		// The local admArray shadows the field, which instead collects ADMComponent wrappers. A
		// null list yields only a label and leaves the field empty, so setUser then has nothing to
		// update.
		ReadOnlyArray admArray = admParent.getProtectedChildrenObjects();
		if (admArray == null) 
			return new Label(Application.app.translate("QLINE", "Obiekt : %s nie jest chroniony przez moduł praw dostępu", 
														admParent.getADMId().toString()));
		SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
		for (int i = 0; i < admArray.getSize(); i++) {
			Object obj = admArray.get(i);
			String name;
			// The label is the action's label, the field's ADM id, or "Not protected"; every
			// element is cast to ADMObjectRights, so each one must implement it.
			if (obj instanceof ActionADMManager)
				name = ((ActionADMManager)obj).getAction().getLabel(); 
			else if (obj instanceof FieldControlADMManager)
				name = ((FieldControlADMManager)obj).getADMId();
			else 
				name = "Not protected";
			ADMComponent comp = new ADMComponent(name, (ADMObjectRights)obj);
			this.admArray.add(comp);
			sp.add(comp.getComponent());
		}
		return sp;
	}
	
	public ADMParentObject getADMParentObject() {
		return admParent;
	}
	
	public ReadOnlyRecord getResultEnable() {
		return enabledRecord;
	}
	
	public ReadOnlyRecord getResultVisible() {
		return visibleRecord;
	}
	
	public ReadOnlyArray getFieldsChange() {
		return fieldsChange;
	}
	
	public void setUser(UserInfo user) {
		ADMTableArray admTabArray = Application.app.getADMTableArray(admParent, user);
		enabledRecord = new Record();
		visibleRecord = new Record();
		for (int i = 0; i < admArray.getSize(); i++) {
			ADMComponent comp = (ADMComponent)admArray.get(i);
			ReadOnlyRecord r = admTabArray.getADMObjectRightsRecord(comp.getADMObjectRights().getADMId());
			boolean enabled = true;
			boolean visible = true;
			if (r != null) {
				// Stored rows use 0 for allowed, and a child with no row gets both rights.
				enabled = r.getInt("ENABLED") == 0;
				visible = r.getInt("VISABLED") == 0;
			}
			comp.setParams(enabled, visible);
			// A null r throws inside the try, and the catch falls back to the default window
			// colour.
			try { comp.setBackgroundColor((Color)r.get("COLOR")); } catch (NullPointerException e) { comp.setBackgroundColor(Win.WINDOW_AREA_COLOR); }
         // This array is replaced on every pass, so ids recorded before or during the loop are
         // dropped.
         fieldsChange = new Array();
		}
	}
	
	public void setReadOnly(boolean state) { }
	public Rectangle getAbsoluteRectangle() { return null; }
	public void setPanelColor(Color c) { }
	public void setBackgroundColor(Color c) { }
	public void needKeyFocus() { }
	public void setCapital(boolean state) { }
	public void setFCapital(boolean state) { }
	public void setTextColor(Color c) { }
	public void setFont(Font font) { }
	
	
	public class ADMComponent {
		private Param enabled, visible;
		private String name;
		private ADMObjectRights admObject;
		private Checkbox checkL; // blokada
		private Checkbox checkP; // widocznosc

		
		public ADMComponent(String name, ADMObjectRights admObject) {
			this.name = name;
			this.admObject = admObject;
			// The params hold 1 for true and 0 for false. The change callbacks are bound by the
			// name strings, so enableChange and visibleChange must keep these names.
			enabled = new Param(admObject.isEnabled() == true ? 1 : 0);
			visible = new Param(admObject.isVisible() == true ? 1 : 0);
			enabled.addChangeProc(new MethodProc(this, "enableChange"));
			visible.addChangeProc(new MethodProc(this, "visibleChange"));
		}
		
		public Component getComponent() {
			Label l = new Label(" " + name + " ");
			l.setFont(new Font("courier", 1, 12));
			l.setTextColor(Color.RED);
			l.setBackgroundColor(Color.LIGHT_GRAY.brighter(40));
			checkL = new Checkbox(enabled);
			checkP = new Checkbox(visible);
			SerialPanel sp = new SerialPanel(SerialPanel.VERT);
			sp.add(checkL);
			sp.add(checkP);
			sp.add(l);
			return new Panel3d(sp, Graph3d.LOWERED_PANEL, 2);
		}
		
		public void setParams(boolean enableBool, boolean visibleBool) {
			enabled.set(enableBool == true ? 1 : 0);
			visible.set(visibleBool == true ? 1 : 0);
		}

		public void setRoyalKingRights() {
			// Both params are set to 2; the change handlers store any value other than 1 as 1.
			enabled.set(2);
			visible.set(2);
		}
		
		public void setBackgroundColor(Color color) {
			checkL.setBackgroundColor(color);
			checkP.setBackgroundColor(color);
		}
		
		public void enableChange() {
			addFieldChange(admObject.getADMId());
			// A checked box (1) is stored as 0, matching the ENABLED == 0 meaning used in setUser.
			enabledRecord.put(admObject.getADMId(), enabled.getInt(1) == 1 ? 0 : 1);
		}
		
		public void visibleChange() {
			addFieldChange(admObject.getADMId());
			visibleRecord.put(admObject.getADMId(), visible.getInt(1) == 1 ? 0 : 1);
		}
		
		public ADMObjectRights getADMObjectRights() {
			return admObject;
		}
		
		private void addFieldChange(String admId) {
			// Sorts the list and then binary-searches it, treating the result as either the match
			// or the insertion point. The id is added only when it is absent. For example, with
			// ["A","C"] and "B", index 1 holds "C", which differs, so "B" is added.
			fieldsChange.sort(c);
			int i = fieldsChange.qsearch(c, admId);
			if (i >= fieldsChange.getSize())
				fieldsChange.add(admId);
			else	{
				if (!fieldsChange.getString(i).equals(admId))
					fieldsChange.add(admId);
			}
		}
	}

	public class MyCompare extends Compare {
		
		public int compare(Object l, Object r) {
			// Orders by string form; nullComp only runs when a toString returns null, and it
			// places null first.
			String lr = l.toString();
			String rr = r.toString();
			int res = 0;
			if (lr != null && rr != null)
				res = lr.compareTo(rr);
			else 
				res = nullComp(lr, rr);
			return res;
		}
		
		private int nullComp(Object lo, Object ro) {
			if (lo == ro) 
				return 0;
			if (lo == null)
				return -1;
			if (ro == null)
				return 1;
			return 0;
		}
	}
}
