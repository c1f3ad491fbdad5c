/*
 * Keeps the working copy of a record being edited, plus snapshots used to roll back refused
 * changes, and links a parameter manager, field-control manager, automatic-function manager and
 * enabled-state manager. Values move from the parameters into currentRecord through writeRecord,
 * and back through setRecord or setDiffRecord. When a field or group gains focus a snapshot is
 * taken. On exit, the FLD_CHECK test and runFieldChange of the tab definition block decide whether
 * to keep the edit, pushing only the differing fields to the parameters, or to restore the
 * snapshot. setForeignManagers must run before setRecord and the focus methods, which dereference
 * those managers.
 */
package qline.recordedit;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.browser.Browser;
import qline.browser.VariantBrowser;
import qline.config.ConfigTableFieldDEFVALUE;
import qline.config.ConfigTableFieldFLD_CHECK;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableLine;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.relations.FieldReactor;
import qline.win.FieldControl;
import qline.config.ConfigTableFieldTYPE;

//**************************************************************************
//**************************************************************************
public class RecordEditRecordManager implements FieldInfoServer, FieldReactor
{
   /**
    * Whole-record snapshot taken by initSaveRecord; null means none has been taken since creation
    * or zeroSaveRecord.
    */
   private Record saveRecord    = null;
   /**
    * Copy of currentRecord made when a field gains focus, or the group snapshot on group exit;
    * restored when a change is refused or a check fails.
    */
   private Record saveFieldRecord;
   /**
    * Copy of currentRecord made on group entry, used on group exit both as the baseline for
    * comparison and as the state to restore.
    */
   private Record saveGroupRecord;
   /**
    * Working record, rebuilt from the parameters by writeRecord after each accepted change.
    */
   private Record currentRecord;

   /**
    * Non-null only between doGroupEntry and doGroupExit; while set, a refused single-field change
    * in setCurrentFieldInfo is not rolled back.
    */
   private GroupInfo  currentControlGroup;
   private FieldInfo  currentField;

   private RecordEditTabDefBlock retdb;
   private RecordEditParamsManager parmgr;
   private FieldControlManager     fldmgr;
   private AutFunManager           autmgr;
   private EnabledManager          enabmgr;

   private RecordEditDefValueManager defmgr;
   /**
    * Compared with RecordEditWindow.EDIT_STATUS_INSERT in putDefValues and passed to the FLD_CHECK
    * and DEFVALUE evaluators.
    */
   private int editStatus;

   //**************************************************************************
   public RecordEditRecordManager(RecordEditTabDefBlock retdb)
   {
      // The other managers stay null until setForeignManagers is called.
      this.retdb = retdb;
      this.defmgr = new RecordEditDefValueManager();
   }

   //**************************************************************************
   public void setForeignManagers(RecordEditParamsManager parmgr,
                                  FieldControlManager fldmgr,
                                  AutFunManager autmgr,
                                  EnabledManager enabmgr)
   {
      this.parmgr    = parmgr;
      this.fldmgr    = fldmgr;
      this.autmgr    = autmgr;
      this.enabmgr   = enabmgr;
   }

   //**************************************************************************
   public void zeroSaveRecord()
   {
      // Clearing the snapshot lets the next initSaveRecord copy the record again and register the
      // callbacks again.
      this.saveRecord = null;
   }

   //**************************************************************************
   public boolean initSaveRecord()
   {
      // Only the first call after creation or zeroSaveRecord copies currentRecord and registers
      // the run-look callbacks; later calls change nothing and return false.
      if (saveRecord == null)
      {
         saveRecord = new Record(currentRecord);
         parmgr.registerRunLookCallbacks(this);
         return true;
      }
      return false;
   }

   //**************************************************************************
   public void setRecord(ReadOnlyRecord record)
   {
      // Automatic functions are switched off while the parameters are loaded, so they are not
      // evaluated on a partly loaded record, and are then evaluated once over all fields.
      autmgr.setEnabled(false);
      parmgr.setRecord(record);
      autmgr.setEnabled(true);
      autmgr.evalAllFields();
      // currentRecord becomes a fresh record read back from the parameters, so it includes values
      // set by the automatic functions rather than being the record passed in.
      currentRecord  = new Record();
      parmgr.writeRecord(currentRecord);
   }

   //**************************************************************************
   private void setDiffRecord(ReadOnlyRecord diff)
   {
      // A null difference means nothing to push; otherwise each field of diff is written to its
      // parameter.
      if (diff == null) return;

      ReadOnlyArray fields = diff.getFields();
      for (int i=0; i < fields.getSize(); i++)
         parmgr.setField(fields.getString(i), diff.get(fields.getString(i)));
   }

   //**************************************************************************
   public void accept()
   {
      // Passing null runs the focus-exit path of setCurrentFieldInfo for the field that has focus.
      setCurrentFieldInfo(null);  //run all changes and so on....
   }

   //**************************************************************************
   private boolean fieldChanged(String fieldId)
   {
      return fieldChanged(saveFieldRecord, currentRecord, fieldId);
   }

   //**************************************************************************
   private boolean fieldChanged(ReadOnlyRecord src, ReadOnlyRecord dst, String fieldId)
   {
      // With no snapshot every field counts as changed. Both null means unchanged and one null
      // means changed; otherwise equals decides, e.g. "a" against null gives true and "a" against
      // "a" gives false.
      if (src == null) return true;

      if (src.get(fieldId)==null && dst.get(fieldId)==null)
         return false;

      if (src.get(fieldId)==null || dst.get(fieldId)==null)
         return true;

      return !src.get(fieldId).equals(dst.get(fieldId));
   }

   //**************************************************************************
   private void trimValue(String fieldId)
   {
      // Only fields of type ConfigTableFieldTYPE.TYPE_STRING are right-trimmed, for example "ab  " becomes "ab". A missing value
      // is stored back as "", not null.
      if (retdb.getType(fieldId) == ConfigTableFieldTYPE.TYPE_STRING)
      {
         String s = currentRecord.getString(fieldId,"");
         s = new StringUtil(s).rightTrim();
         currentRecord.put(fieldId, s);
      }
   }

   //**************************************************************************
   public boolean fieldCheckOK(String fieldId)
   {
      // The table line is dereferenced directly, so fieldId must have one in the tab definition.
      ConfigTableLine ctl = retdb.getTabDefinitionBlock().getTableLine(fieldId);
      ConfigTableFieldFLD_CHECK def = (ConfigTableFieldFLD_CHECK)ctl.getColumn("FLD_CHECK");
      if (def != null)
      {
         // The check tree is evaluated against the current parameter control record and edit
         // status, and must yield an AutFunBool.
         AutFunEvaluator eval = new AutFunEvaluator(retdb, parmgr.getParamControlRecord(), getStatus());
         AutFunBool bool = (AutFunBool)def.getTree().evalTree(eval);

         if (!bool.booleanValue())
         {
            String mesg = Application.app.translate("QLINE", def.getMessage());
            // The current field's focus reaction is off while the modal message is shown, so
            // currentField must be set whenever a check fails.
            currentField.setFocusReaction(false);
            Application.app.messageBox(
               Window.getModalParentFromWindow(fldmgr.getParentWindow()),
               Application.app.translate("QLINE", "B\u0142\u0105d!"),
               mesg,
               MessageWindow.STYLE_OK);
            currentField.setFocusReaction(true);
         }

         return bool.booleanValue();
      }

      // A field without a FLD_CHECK column always passes.
      return true;
   }

   //**************************************************************************
   public boolean externalSetField(String fieldId, Object value)
   {
      // The check runs on the parameters holding the new value, and a rejected value is put
      // back. saveFieldRecord is left as it is.
      Param param = parmgr.getOrCreateControlParam(fieldId);
      Object oldValue = param.get();
      param.set(value);
      if (!fieldCheckOK(fieldId))
      {
         param.set(oldValue);
         return false;
      }
      // oldRec is the record before the new value is written and comDiffRec the record after it,
      // so the later difference covers only what runFieldChange itself changed.
      FinalRecord oldRec = currentRecord.makeFinal();
      parmgr.writeRecord(currentRecord);
      //you can't change save field here
      FinalRecord comDiffRec = currentRecord.makeFinal();
      trimValue(fieldId);
      // On refusal the field snapshot is restored if a field has focus, otherwise the record from
      // before this call, and the parameters are reloaded through setRecord.
      if (!retdb.runFieldChange(fieldId, currentRecord, this))
      {
         //change refused by the procedure - put the record back
         if (saveFieldRecord != null)
            currentRecord = new Record(saveFieldRecord);
         else
            currentRecord = new Record(oldRec);
         setRecord(currentRecord);
         return false;
      }
      // Only fields the change procedure altered are pushed back to the parameters, then
      // currentRecord is refreshed from them.
      setDiffRecord(createDifference(comDiffRec, currentRecord));
      parmgr.writeRecord(currentRecord);
      return true;
   }

   //**************************************************************************
   public void setCurrentFieldInfo(FieldInfo info)
   {
      // A non-null info means focus entry and takes a field snapshot; null means the current field
      // is being left.
      boolean restore = false;
      if (info != null)
         saveFieldRecord = new Record(currentRecord);
      else
      {
         // With no focused field there is nothing to finish, and currentField stays null.
         if (currentField == null) return;
         String fieldId = currentField.getFieldId();
         if (!fieldCheckOK(fieldId))
         {
            // A failed check restores the snapshot, asks for focus back and reloads the
            // parameters; currentField is left unchanged.
            currentRecord = new Record(saveFieldRecord);
            currentField.needKeyFocus();
            setRecord(currentRecord); //no run field look
            return;
         }

         // The edited value is read from the parameters before it is compared with the snapshot.
         parmgr.writeRecord(currentRecord);

         ReadOnlyRecord diffRecord = null;
         if (fieldChanged(fieldId) && currentField != null)
         {
            FinalRecord comDiffRec = currentRecord.makeFinal();
            trimValue(fieldId);
            // A refusal is rolled back only outside a control group; inside a group the rollback
            // happens in doGroupExit.
            if (!retdb.runFieldChange(currentField.getFieldId(), currentRecord, this) && currentControlGroup == null)
            {
               currentRecord = new Record(saveFieldRecord);
               currentField.needKeyFocus();
               restore = true;
            }

            if (restore)
               setRecord(currentRecord);
            else
            {
               setDiffRecord(createDifference(comDiffRec, currentRecord));
               // The field's lazy automatic-function change procedure runs only after the
               // procedure's own changes have reached the parameters.
               parmgr.getOrCreateLazyAutFunParam(fieldId).runChangeProc();//must be after field change
               parmgr.writeRecord(currentRecord);
               autmgr.evalAllFields();
            }
         }
      }

      // Reached on entry and on every exit path except a failed check; on exit currentField
      // becomes null.
      currentField = info;
   }

   //**************************************************************************
   public void doGroupEntry(GroupInfo infoGrp)
   {
      if (infoGrp != null)
      {
         // A null group clears the current group without taking a snapshot.
         saveGroupRecord = new Record(currentRecord);
      }
      currentControlGroup = infoGrp;
   }

   //**************************************************************************
   public void doGroupExit()
   {
      // Calls must pair with an earlier doGroupEntry given a non-null group.
      if (currentControlGroup == null)
         Basic.error("Group Focus general Failure!");

      ReadOnlyArray fieldArr =  currentControlGroup.getFieldList();
      // The field snapshot is set to the group snapshot, so fieldChanged compares against the
      // state at group entry and refuseFieldChange would restore it.
      saveFieldRecord = new Record(saveGroupRecord);

      boolean restore = false;
      boolean doit    = false;
      // Changed fields run their change procedures in list order; the first refusal restores the
      // group snapshot, asks focus for the group and stops the loop.
      for (int i=0; i < fieldArr.getSize(); i++)
      {
         String fieldId =  fieldArr.getString(i);
         if (fieldChanged(fieldId))
         {
            doit = true;
            if (!retdb.runFieldChange(fieldId, currentRecord, this))
            {
               currentRecord = new Record(saveGroupRecord);
               currentControlGroup.needKeyFocus();
               restore = true;
               break;
            }
         }
      }

      // On success, fields differing from the group-entry snapshot are pushed only if at least one
      // field changed.
      if (restore)
         setRecord(currentRecord);
      else
         if (doit)
            setDiffRecord(createDifference(saveGroupRecord, currentRecord));

      // The group is cleared whether the changes were kept or rolled back.
      currentControlGroup = null;
   }

   //**************************************************************************
   //from SRC to DST
   private ReadOnlyRecord createDifference(ReadOnlyRecord src, ReadOnlyRecord dst)
   {
      // Only fields listed in src are compared, so a field present only in dst is left out.
      // Example: src {a=1,b=2}, dst {a=1,b=3} gives {b=3}.
      ReadOnlyArray fields = src.getFields();
      Record diff = new Record();
      for (int i=0; i < fields.getSize(); i++)
      {
         String fld = fields.getString(i);
         if (fieldChanged(src, dst, fld))
            diff.put( fld, dst.get(fld));
      }
      return diff;
   }

   //**************************************************************************
   public boolean doReact(String fieldId)
   {
      boolean res;
      ReadOnlyArray fc = fldmgr.getControlArray();
      int mask = retdb.getMask(fieldId);
      RecordEditBrowserManager bromgr = (RecordEditBrowserManager)fldmgr.getRecordEditBrowserManager();
      // Any updater for the field gets recounting enabled before the mask decides which branch
      // runs.
      RecordEditTableUpdater recupd = bromgr.getUpdater(fieldId);
      if (recupd != null) recupd.enableRecount();
      // For browser masks the result is true only when a rebuild runs and rebuildFieldControl
      // returns false.
      if (mask  ==  ConfigTableFieldMASK.MASK_BROWSER ||
          mask  ==  ConfigTableFieldMASK.MASK_EDITABLE_BROWSER ||
          mask  ==  ConfigTableFieldMASK.MASK_VARIANTBROWSER ||
          mask  ==  ConfigTableFieldMASK.MASK_MULTI_RECORD_BROWSER  )
      {
         res = false;
         //in this case r10 must be after rebuild field control
         FieldControl fc2 = fldmgr.getFieldControl(fieldId);
         // A plain browser with no control yet has its control built first and is then refreshed.
         if (mask ==  ConfigTableFieldMASK.MASK_BROWSER
             && fc2==null)
         {
            res = !fldmgr.rebuildFieldControl(fieldId);
            bromgr.refreshBrowser(fieldId);
         }
         else if (fc2 instanceof Browser)  //if field control is found it can be also
            bromgr.refreshBrowser(fieldId);  //refresh browser and field control!
         else if (mask ==  ConfigTableFieldMASK.MASK_VARIANTBROWSER) {
            // The variant for the current switch value could not be built before the record was set.
            ((VariantBrowser) fc2)._runChange();
            // The variant browser is refreshed only after its change has run.
            bromgr.refreshVariantBrowser(fieldId);
         }
         else
            //refresh field control
            res = !fldmgr.rebuildFieldControl(fieldId);
         //get R10 and run its change procedure
         parmgr.getOrCreateControlParam(fieldId).runChangeProc();

         // The field's enabled state is evaluated again after its change procedure has run.
         enabmgr.evalField(fieldId);
         return res;
      }

      //more general not R10 types of fields
      if (recupd != null) bromgr.runUpdater(fieldId);
      return true;
   }

   //**************************************************************************
   public ReadOnlyRecord getCurrentRecord()
   {
      return currentRecord;
   }

   //**************************************************************************
   public ReadOnlyRecord getSaveRecord()
   {
      return saveRecord;
   }

   //**************************************************************************
   public ReadOnlyRecord getSaveFieldRecord()
   {
      return saveFieldRecord;
   }

   //**************************************************************************
   public String getCurrentFieldId()
   {
      if (currentField == null) return null;
      return currentField.getFieldId();
   }

   //**************************************************************************
   public void disableFocusCheck()
   {
      // Requires a field to have focus; currentField is dereferenced without a check.
      currentField.setFocusReaction(false);
   }

   //**************************************************************************
   public void enableFocusCheck()
   {
      currentField.setFocusReaction(true);
   }

   //**************************************************************************
   public void refuseFieldChange()
   {
      // Inside a group currentRecord is kept as it is, and only the parameters are reloaded from
      // it.
      if (currentControlGroup == null)
         currentRecord = new Record(saveFieldRecord);
      setRecord(currentRecord);
   }

   //**************************************************************************
   public void putDefValues()
   {
      putDefValues(false);
   }

   //**************************************************************************
   public void putDefValues(boolean uncoditionally)
   {
      // Defaults are applied only in insert status unless forced.
      if (editStatus != RecordEditWindow.EDIT_STATUS_INSERT && !uncoditionally)
         return; //do that only if new record
      ReadOnlyArray arr = retdb.getTabDefinitionBlock().getAllTableFields();
      for (int i=0; i < arr.getSize(); i++)
      {
         ConfigTableLine ctl = retdb.getTabDefinitionBlock().getTableLine(arr.getString(i));
         if (ctl != null)
         {
            ConfigTableFieldMASK msk = (ConfigTableFieldMASK)ctl.getColumn("MASK");
            // An enum mask with more than one array entry gives its entry at index 1 as the
            // default, used only when the parameter is still null.
            if (msk != null && msk.isEnumField() && msk.getArray().getSize() > 1)
            {
               Object obj = new Long( msk.getArray().getInt(1) ); //first
               if (parmgr.getOrCreateControlParam(arr.getString(i)).get() == null)
               {
                  parmgr.setField(arr.getString(i), obj);
                  currentRecord.put(arr.getString(i), obj);
               }
            }
            // DEFVALUE is evaluated after the enum default, so its tree sees that value; any
            // non-null result overwrites the field even if it already has a value.
            ConfigTableFieldDEFVALUE def = (ConfigTableFieldDEFVALUE)ctl.getColumn("DEFVALUE");
            if (def != null) {
                Object obj = def.evalTree(retdb, editStatus, currentRecord).getObjectForParam();
                if (obj != null) {
                    parmgr.setField(arr.getString(i), obj);
                    currentRecord.put(arr.getString(i), obj);
                }
            }
         }
      }
   }

   //**************************************************************************
   RecordEditDefValueManager getDefValueManager()
   {
      return defmgr;
   }

   //**************************************************************************
   public void setStatus(int status)
   {
      this.editStatus = status;
   }

   //**************************************************************************
   public int getStatus()
   {
      return editStatus;
   }

   //**************************************************************************
   public FieldInfo getCurrentFieldInfo()
   {
      return currentField;
   }
}
