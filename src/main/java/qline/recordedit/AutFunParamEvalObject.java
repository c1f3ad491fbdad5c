/*
 * Evaluates one field's AUTFUN expression against a shared record of Param values and stores the
 * result in that field's own Param. AutFunManager creates it, registers doEval as a change
 * procedure and switches the enabled flag to mute it while records are loaded.
 */
package qline.recordedit;

import qline.basics.AutFunObject;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableFieldAUTFUN;

public class AutFunParamEvalObject {
  
  private String fieldId;
  private RecordEditTabDefBlock retdb;
  private ReadOnlyRecord rec;
  private int editStatus;
  private boolean enabled;
  
  public AutFunParamEvalObject(String fieldId, RecordEditTabDefBlock retdb, ReadOnlyRecord paramRecord, int editStatus) {
    this.fieldId=fieldId;
    this.retdb=retdb;
    rec=paramRecord;
    this.editStatus=editStatus;
    enabled=true;
  }
  
  public void doEval() {
    if(!enabled) {
      return;
    }
    // Uses getColumnOrDefault, whereas the manager used getColumn to decide which fields get an
    // eval object.
    ConfigTableFieldAUTFUN autfun = (ConfigTableFieldAUTFUN) retdb.getTabDefinitionBlock().getTableLine(fieldId).getColumnOrDefault("AUTFUN");
    AutFunObject result=autfun.evalTree(retdb,rec,editStatus);
    Param p=(Param) rec.get(fieldId);
    // The result is converted for the field by retdb. Setting the Param can fire change procedures
    // registered on it, so fields that depend on this one are re-evaluated in turn.
    p.set(retdb.getObjectForField(result,fieldId));
  }
  
  void setEnabled(boolean state) {
    enabled=state;
  }
  
}
