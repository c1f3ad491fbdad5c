/*
 * Manager panel for editing the access rights of the user or group held in selected.
 * getButtonsManager builds the rights component for that user. It must run before either action,
 * since both actions read admComponent from it. _saveADM writes one row per changed field to
 * UserADMRights, and _deleteADM removes the node's own rights for the parent object. Both ask for
 * confirmation first, then dispose the rights object, reload the application's rights and fire
 * selected's change procs.
 */
package qline.user;

import qline.adm.ADMManagerComponent;
import qline.adm.ADMParentObject;
import qline.adm.UserADMRights;
import qline.application.Application;
import qline.basics.Array;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.win.graph_conductors.Panel3d;
import qline.win.Graph3d;

public class ADMManager extends Manager {
	/**
	 * Parent object whose child rights are edited; the two actions read it back from the component
	 * instead of this field.
	 */
	private ADMParentObject admParent;
	private ADMManagerComponent admComponent;
	
	public ADMManager(Param selected, Window w, ADMParentObject admParent) {
		super(selected, w);
		this.admParent = admParent; 
	}

	public Component getButtonsManager() { 
		// Each call replaces admComponent, so the actions use the component built most recently.
		admComponent = new ADMManagerComponent(admParent); 
		admComponent.setUser((UserInfo) selected.get()); 

		return new Panel3d(admComponent, Graph3d.LOWERED_PANEL, 4); 
	} 

	public void _saveADM() {
		UserInfo user = (UserInfo) selected.get(); 
		String grp = user.isFolder() ? Application.app.translate("QLINE","grupy") : Application.app.translate("QLINE","użytkownika");
		
		MessageWindow mw = new MessageWindow(Application.app.translate("QLINE","Uwaga"), 
				Application.app.translate("QLINE","Modyfikacja praw dla %s. Czy kontynuować proces ?",grp), 
				MessageWindow.STYLE_OK_CANCEL); 
		mw.runCenter(w); 

		// the user declined the change
		if (mw.getResult() == MessageWindow.CANCEL) { 
			return; 
		}

		// The enabled and visible flags come from separate records, both keyed by the object id.
		ReadOnlyRecord rEnable = admComponent.getResultEnable();
		ReadOnlyRecord rVisible = admComponent.getResultVisible();
		ADMParentObject admParent = admComponent.getADMParentObject();
		Array arrayADM = new Array();
		ReadOnlyArray fields = admComponent.getFieldsChange(); 
		
		
		for (int i=0; i< fields.getSize(); i++) { 
			String admId = fields.getString(i); 
			// A field missing from either result defaults to 0.
			int enable = rEnable.getInt(admId,0);
			int visible = rVisible.getInt(admId,0);
			Record r = new Record();
			r.put("ENABLED", enable);
			r.put("VISABLED", visible);
			r.put("OBJECT_PARENT_ID", admParent.getADMId());
			r.put("QUSER", user.getLogin());
			r.put("OBJECT_ID", admId);			
			arrayADM.add(r);
		} 	
		
		UserADMRights userADM = new UserADMRights(user, Application.app.isADMOn());
		userADM.putADMTableArray(admParent, arrayADM);
		userADM.dispose();
		Application.app.refreshUserADM();
		
		selected.runChangeProc();
	};
	
	public void _deleteADM() {
		UserInfo user = (UserInfo) selected.get();  
		
		String grp = user.isFolder() ? "Grupa " : "Użytkownik "; 
		String nadGrp = "ALL";
		try {
			// For a node without a father this call throws, and nadGrp then stays ALL in the
			// message.
			nadGrp = user.getFather().getLogin();
		} catch (NullPointerException e) {
		}
		 
		MessageWindow mw = new MessageWindow(Application.app.translate("QLINE","Uwaga"), 
				Application.app.translate("QLINE","%s i jej podgrupy będą mieć przywrócone prawa z nadgrupy %s. Czy kontynuować proces ?",grp+user.getLogin(), nadGrp), 
				MessageWindow.STYLE_YES_NO, MessageWindow.NO); 
		mw.runCenter(w); 
	
		// the user answered no
		if (mw.getResult() == MessageWindow.NO) { 
			return; 
		}		
	
		ADMParentObject admParent = admComponent.getADMParentObject();
		
		UserADMRights userADM = new UserADMRights(user, Application.app.isADMOn());
		userADM.deleteGroupRights(admParent, user);
		userADM.dispose();
		Application.app.refreshUserADM();
		
		selected.runChangeProc();
	} 
}
