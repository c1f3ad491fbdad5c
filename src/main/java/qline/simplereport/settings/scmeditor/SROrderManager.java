/*
 * Exposes the sort orders of a browsed table to the report settings editor through a
 * TableSourceOrderManager built from the table definition's name and the narrower. Order field
 * lists map to list indexes and back, and getGroupingNames turns one order into grouping labels
 * whose list position equals the grouping length.
 */
package qline.simplereport.settings.scmeditor;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.browser.TableSourceOrderManager;
import qline.browser.narrower.Narrower;
import qline.config.ConfigTableFieldNAME;
import qline.config.TabDefinitionBlock;

public class SROrderManager {

    private TabDefinitionBlock tabDef;
    private Narrower narrower;
    private TableSourceOrderManager orderMan;

    public SROrderManager(TabDefinitionBlock tabDef, Narrower narrower){
        this.tabDef=tabDef;
        this.narrower=narrower;
        orderMan=new TableSourceOrderManager(tabDef.getName(), narrower);
    }

    public int getOrderNo(ReadOnlyArray fields){
        return orderMan.getOrders().find(fields);
    }

    public ReadOnlyArray getNames(){
        return orderMan.getOrderNames();
    }



    public ReadOnlyArray getOrderFields(int orderNo){
        return orderMan.getOrders().getArray(orderNo);
    }

    /**
     * Entry 0 is a translated placeholder and entry i+1 joins the NAME column of fields 0..i with
     * " + ". For fields [A, B, ID] the list is placeholder, "A", "A + B", "", because a position
     * holding ID breaks out at once. A null order yields only the placeholder.
     */
    public ReadOnlyArray getGroupingNames(int orderNo){
        Array a=new Array();
        a.add(Application.app.translate("QLINE", "brak"));
        ReadOnlyArray orderFields=getOrderFields(orderNo);
        if(orderFields!=null){
            for(int i=0;i<orderFields.getSize();i++){
                String groupName="";
                for(int j=0;j<i+1;j++){
                    if(orderFields.getString(i).equals("ID")) break;
                    if(j>0) groupName+=" + ";
                    groupName+=((ConfigTableFieldNAME)tabDef.getTableLine(orderFields.getString(j)).getColumnOrDefault("NAME")).getName();
                }
                a.add(groupName);
            }
            return a;
        }
        return a;
    }	

    /**
     * Identity, because the placeholder at position 0 makes position n mean grouping by the first
     * n fields.
     */
    public int getGroupingLengthFromPos(int selectedPos){
        return selectedPos;

    }

    public int getPosFromGroupingLength(int length){
        return length;
    }
}
