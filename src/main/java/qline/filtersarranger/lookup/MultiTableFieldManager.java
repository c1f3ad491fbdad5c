/*
 * Supplies the filters arranger with fields from a base table and from every lookup table declared
 * by a second table definition, each identified as table.field. The constructor fills the
 * inherited name and id lists, which are then sorted. getTableLine and createFieldControl both
 * split an id at its first dot to find the owning table definition. doFilter opens a nested
 * transaction and reads the base table with lookups limited to the formula's fields. It sets the
 * selection state of each matching record and commits unless the user cancels.
 */
package qline.filtersarranger.lookup;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.Time;
import qline.browser.BrowserTabDefBlock;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.LookupInfo;
import qline.database.Selection;
import qline.database.Table;
import qline.database.Transaction;
import qline.filtersarranger.filter.AbstractTabFieldsManager;
import qline.filtersarranger.filter.SimpleFilterFormula;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.FieldInfoServer;
import qline.recordedit.RecordEditFieldAssociatedActionManager;
import qline.recordedit.RecordEditParamsManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Component;

public class MultiTableFieldManager extends AbstractTabFieldsManager {
    private TabDefinitionBlock tabDef;
    private RecordEditTabDefBlock recDef;
    /**
     * Browser view of the definition named by defTabName; it provides the lookup list and the
     * column names used as prefixes for lookup fields.
     */
    private BrowserTabDefBlock defbtdb;

    public MultiTableFieldManager(TabDefinitionBlock tabDef, String defTabName) {
        this.tabDef = tabDef;
        recDef = new RecordEditTabDefBlock(tabDef);
        defbtdb =
            new BrowserTabDefBlock(
                Application.app.getTabDefinitionBlock(defTabName));
        // buildLists assigns browserNameList and browserIdList before buildSortedLists is called.
        buildLists();
        buildSortedLists();
    }

    private void buildLists() {
        Array fieldNames = new Array();
        Array fieldIds = new Array();
        String namePrefix;
        TabDefinitionBlock defTabDef = defbtdb.getTabDefinitionBlock();
        ReadOnlyArray defTabFields = defTabDef.getAllTableFields();
        String baseTabName = recDef.getTabDefinitionBlock().getBaseTableName();
        // Base fields are prefixed with the definition's TITLE header, or with the base table name
        // when that header is empty or absent.
        namePrefix = defTabDef.getHeaderStringEntry("TITLE", "");
        if (namePrefix.equals(""))
            namePrefix = baseTabName;
        buildFieldLists(recDef, fieldNames, fieldIds, baseTabName, namePrefix);
        ReadOnlyArray lookuparr =
            defbtdb
                .getColumnManager()
                .getBrowserColumner()
                .getLookups(false, null);
        TabDefinitionBlock otherTabDef;
        RecordEditTabDefBlock otherRecDef;
        // Assumes the last fields of defTabDef are the lookup columns, in lookup order. With 7
        // fields and 2 lookups, j starts at 5, so lookups 0 and 1 take their prefixes from fields
        // 5 and 6.
        int j = defTabFields.getSize() - lookuparr.getSize();
        for (int i = 0; i < lookuparr.getSize(); i++) {
            LookupInfo info = (LookupInfo) lookuparr.get(i);
            otherTabDef =
                Application.app.getTabDefinitionBlock(info.getTableId());
            otherRecDef = new RecordEditTabDefBlock(otherTabDef);
            // Each lookup table's fields are prefixed with the NAME of its matching column; the
            // cast requires that column to be a ConfigTableFieldNAME.
            namePrefix =
               ((ConfigTableFieldNAME) defTabDef.getTableLine(
                    defTabFields.getString(j++)).getColumn("NAME"))
                    .getName();
            buildFieldLists(
                otherRecDef,
                fieldNames,
                fieldIds,
                info.getTableId(),
                namePrefix);
        }
        browserNameList = fieldNames.makeFinal();
        browserIdList = fieldIds.makeFinal();
    }
    
    @Override
    public ConfigTableLine getTableLine(String fieldId) {
        // Splits at the first dot: CUST.NAME gives table CUST and field NAME. An id without a dot
        // makes substring(0, -1) throw, so callers must pass table.field ids.
        int ind = fieldId.indexOf('.');
        String tabName = fieldId.substring(0, ind);
        fieldId = fieldId.substring(ind + 1);
        TabDefinitionBlock otherTabDef =
            Application.app.getTabDefinitionBlock(tabName);
        return otherTabDef.getTableLine(fieldId);
    }

    @Override
    public Component createFieldControl(
        String fieldId,
        FieldInfoServer fieldInfoServer) {
        // Unlike getTableLine, an id without a dot returns null here instead of throwing.
        int ind = fieldId.indexOf('.');
        if (ind != -1) {
            String tabName = fieldId.substring(0, ind);
            fieldId = fieldId.substring(ind + 1);
            TabDefinitionBlock otherTabDef =
                Application.app.getTabDefinitionBlock(tabName);
            RecordEditTabDefBlock otherRecDef =
                new RecordEditTabDefBlock(otherTabDef);
            RecordEditParamsManager parMgr =
                new RecordEditParamsManager(otherRecDef);
            FieldControlManager fldMgr =
                new FieldControlManager(otherRecDef, null, null);
            RecordEditFieldAssociatedActionManager fldActMgr =
                new RecordEditFieldAssociatedActionManager(fldMgr);
            // Wires the params and associated-action managers into fldMgr before super uses it to
            // build the control; the remaining slots stay null.
            fldMgr.setForeignManagers(parMgr, null, null, fldActMgr, null);
            return super.createFieldControl(fldMgr, fieldId, fieldInfoServer);
        }
        return null;
    }

    /**
     * Builds one LookupInfo per lookup of defbtdb, keeping its table and search array but
     * restricting fields to those the formula names. For formula fields ORD.DATE and CUST.NAME,
     * the lookup on CUST gets src NAME and dst CUST.NAME. Lookups the formula doesn't use still
     * get an entry, with empty lists.
     */
    private ReadOnlyArray prepareLookups(ReadOnlyArray lookupfields) {
        Array arr = new Array();
        ReadOnlyArray lookuparr =
            defbtdb
                .getColumnManager()
                .getBrowserColumner()
                .getLookups(
                false,
                null);
        LookupInfo info;
        Array src;
        Array dst;
        for (int i = 0; i < lookuparr.getSize(); i++) {
            src = new Array();
            dst = new Array();
            info = (LookupInfo) lookuparr.get(i);
            for (int j = 0; j < lookupfields.getSize(); j++) {
                String s = lookupfields.getString(j);
                // Matching on the table id plus the dot keeps CUSTX.NAME out of a lookup on CUST.
                if (s.startsWith(info.getTableId() + '.')) {
                    int ind = s.indexOf('.');
                    src.add(s.substring(ind + 1));
                    dst.add(s);
                }
            }
            arr.add(new LookupInfo(info.getTableId(), info.getSearchArray(), src, dst));
        }
        return arr;
    }

    @Override
    public void doFilter(
        boolean selected,
        SimpleFilterFormula sff,
        TableSource source,
        Window parentWindow) {
        // Progress keeps two counters: inc for every record visited and incValidated for every
        // record that matched.
        ValidatedProgressInfo vpi =
            new ValidatedProgressInfo(
                null,
                Application.app.translate("QLINE", "Filtrowanie"),
                null,
                Application.app.translate("QLINE", "Rekordy sprawdzone:"),
                Application.app.translate("QLINE", "Rekordy spełniające warunek:"),
                true);
        vpi.run();
        // The work runs in a transaction opened from the source's own, so it can be refused as a
        // whole on cancel or error.
        Transaction transaction = source.getTransaction().openTransaction();
        long t1 = System.currentTimeMillis();
        Array localFields = new Array();
        ReadOnlyArray sffFields = sff.getAllFields().getFields();
        Table t =
            transaction.openTable(
                source.getTabDefinitionBlock().getBaseTableName(),
                source.getTable().getOrder(),
                prepareLookups(sffFields));
        for (int i = 0; i < sffFields.getSize(); i++) {
            String s = sffFields.getString(i);
            if (s.startsWith(
                source.getTabDefinitionBlock().getBaseTableName() + '.'))
                localFields.add(s);
        }
        String tableName = source.getTabDefinitionBlock().getBaseTableName();
        int changedCount = 0;
        Selection sel =
            Application
                .app
                .getBaseTabDefBlock(source
                    .getTabDefinitionBlock()
                    .getBaseTableName())
                .getBaseNode()
                .openSelection(
                    transaction,
                    source.getTabDefinitionBlock().getBaseTableName());
        t.setFirst();
        try {
        // Stops at the end of the table or as soon as the progress window is canceled; records
        // after that point are not visited.
        while (t.isCurrent() && !vpi.isCanceled()) {
            FinalRecord r = t.get();
            if (sff.isFiltered(r, this, tableName)) {
                boolean selState = sel.isSelected(r.getLong("ID"));
                // Only state changes are counted, though setSelected runs for every match.
                // Filtering with selected true counts a match that was unselected, but not one
                // that was already selected.
                if ((selected && !selState)
                    || ((!selected && selState)))
                    changedCount++;
                sel.setSelected(r.getLong("ID"), selected);
                vpi.incValidated();
            }
            t.next();
            vpi.inc();
        }
        } catch (RuntimeException e) {
            sel.dispose();
            t.dispose();
            vpi.stop();
            transaction.refuseTransaction();
            transaction.dispose();
            throw e;
        }
        sel.dispose();
        t.dispose();
        vpi.stop();
        // Accepts only when not canceled. Elapsed time is measured from just after the transaction
        // opened and is shown as hh:mm:ss.iii with the match and change counts.
        if (!vpi.isCanceled()) {
            transaction.acceptTransaction();
            long t2 = System.currentTimeMillis();
            Time tDif = new Time(t2 - t1);
            Application.app.messageBox(
                Window.getModalParentFromWindow(parentWindow),
                Application.app.translate("QLINE", "Filtrowanie"),
                new StringBuilder().append(Application.app.translate("QLINE", "Czas:")).append(" ").append(
                    tDif.toString("hh:mm:ss.iii")).append(
                    Application.app.translate(
                        "QLINE",
                        "\nSpełniło warunek: ") + vpi.getValidated()
                            + Application.app.translate("QLINE", "\nZmieniło stan: ")
                            + changedCount).toString(),MessageWindow.STYLE_OK);
        } else {
            // A canceled run refuses the transaction in which the selection changes were made.
            transaction.refuseTransaction();
            Application.app.messageBox(
                Window.getModalParentFromWindow(parentWindow),
                Application.app.translate("QLINE", "Filtrowanie"),
                Application.app.translate("QLINE", "Operacja anulowana"),MessageWindow.STYLE_OK);
        }
        transaction.dispose();
    }
}
