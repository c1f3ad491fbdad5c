/*
 * Keeps a table's visible fields in two parallel name/id orderings, table order (0) and
 * alphabetical (1), and builds editor controls for single fields. buildFieldLists appends matching
 * names and ids at the same positions, and buildSortedLists derives the alphabetical pair from
 * browserNameList and browserIdList, which must already be set. createFieldControl records in
 * paramsMgrRec which params manager produced each control. getRecordEditParamsManager later looks
 * that manager up by the same string key.
 */
package qline.filtersarranger.filter;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.recordedit.BuildControlResult;
import qline.recordedit.FieldControlManager;
import qline.recordedit.FieldInfo;
import qline.recordedit.FieldInfoServer;
import qline.recordedit.RecordEditParamsManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Component;

public abstract class AbstractTabFieldsManager implements TabFieldsManager {
    protected ReadOnlyArray browserNameList;

    protected ReadOnlyArray browserIdList;

    protected ReadOnlyArray alfaNameList;

    protected ReadOnlyArray alfaIdList;

    protected Record paramsMgrRec = new Record(); // mapa Stringów (jako loginów pól) na obiekty
                                                  // RecordEditParamsManager

    public RecordEditParamsManager getRecordEditParamsManager(Component login) {
        // The key is the component's toString, the same key createFieldControl writes, so only
        // components registered there have an entry.
        return (RecordEditParamsManager) paramsMgrRec.get(login.toString());
    }

    @Override
    public ReadOnlyArray getFieldIds(int orderType) {
        // Order type 0 gives table order, 1 gives alphabetical order, and any other value yields
        // null.
        switch (orderType) {
        case 0:
            return browserIdList;
        case 1:
            return alfaIdList;
        default:
            return null;
        }
    }

    @Override
    public ReadOnlyArray getFieldNames(int orderType) {
        switch (orderType) {
        case 0:
            return browserNameList;
        case 1:
            return alfaNameList;
        default:
            return null;
        }
    }

    /**
     * Same as the prefixed overload with empty prefixes, so ids and names are added unqualified.
     */
    protected void buildFieldLists(RecordEditTabDefBlock recDef, Array fieldNames, Array fieldIds) {
        buildFieldLists(recDef, fieldNames, fieldIds, "", "");
    }

    /**
     * A non-empty prefix is joined with a dot; for example idPrefix "CUST" and field "CITY" give
     * id "CUST.CITY", while "" adds nothing. Hidden fields and the "ID" field are skipped. Each
     * accepted field adds one id and one name, so both arrays grow in step and stay index-aligned.
     */
    protected void buildFieldLists(RecordEditTabDefBlock recDef, Array fieldNames, Array fieldIds, String idPrefix, String namePrefix) {
        if (!idPrefix.equals("")) idPrefix += '.';
        if (!namePrefix.equals("")) namePrefix += '.';
        TabDefinitionBlock tabDef = recDef.getTabDefinitionBlock();
        ReadOnlyArray fields = tabDef.getAllTableFields();
        for (int i = 0; i < fields.getSize(); ++i) {
            String fieldId = fields.getString(i);
            ConfigTableLine ctl = tabDef.getTableLine(fieldId);
            if (recDef.getVisibleElement(fieldId).isVisible()) {
                if (!fieldId.equals("ID")) {
                    // The NAME column (or its default) supplies the display name paired with the
                    // id added below.
                    ConfigTableFieldNAME ctfn = (ConfigTableFieldNAME) ctl.getColumnOrDefault("NAME");
                    fieldIds.add(idPrefix + fieldId);
                    fieldNames.add(namePrefix + ctfn.getName());

                }
            }
        }
    }

    // browser field id list is build already
    protected void buildSortedLists() {
        // NameCompare sorts element positions by name, and the same permutation is applied to both
        // lists. For example, names ["Zip","Age"] with ids ["Z1","A1"] give index [1,0], so
        // alfaNameList is ["Age","Zip"] and alfaIdList is ["A1","Z1"], keeping the pairs aligned.
        NameCompare comp = new NameCompare(browserNameList);
        alfaNameList = comp.sortByIndex(browserNameList);
        alfaIdList = comp.sortByIndex(browserIdList);
    }

    protected Component createFieldControl(FieldControlManager fldMgr, String fieldId, FieldInfoServer fieldInfoServer) {
        ConfigTableLine ctl = fldMgr.getRecordEditTabDefBlock().getTabDefinitionBlock().getTableLine(fieldId);
        if (ctl == null) Basic.error("Field \"" + fieldId + "\" doesn't exist");
        // -1 is passed on to buildRawFieldControl when the field has no MASK column.
        int mask = -1;
        ConfigTableFieldMASK ctfm = (ConfigTableFieldMASK) ctl.getColumnOrDefault("MASK");

        if (ctfm != null) {
            mask = ConfigTableFieldMASK.convertToSimpleMask(ctfm.getMask());
            // When the mask cannot be reduced to a simple mask, the field's TYPE value is used
            // instead.
            if (mask == -1) {
                ConfigTableFieldTYPE ctft = (ConfigTableFieldTYPE) ctl.getColumnOrDefault("TYPE");
                mask = ctft.getType();
            }
        }
        BuildControlResult bcr = fldMgr.buildRawFieldControl(fieldId, mask);
        FieldInfo fi = new FieldInfo(fieldId, bcr.getComponent(), bcr.getFieldControl(), fieldInfoServer);
        fieldInfoServer.setCurrentFieldInfo(fi);
        // Remembers which params manager owns this control, under the control's string form, for
        // getRecordEditParamsManager.
        paramsMgrRec.put(fi.toString(), fldMgr.getRecordEditParamsManager());
        return fi;
    }
}
