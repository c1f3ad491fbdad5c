/*
 * Holds the options the filter window is built from: title, allowed operators, whether OR groups
 * may be added, the starting field order and the two button captions.
 */
package qline.filtersarranger.filter;

import qline.basics.FinalArray;

public class SimpleFilterSettings {
    public final String title;
    public final FinalArray operators;
    public final boolean addOrGroupActive;
    /**
     * A null caption leaves that button out of the window.
     */
    public final String button1;
    public final String button2;

    /**
     * fieldDesc and fieldOrder are the only fields that can change after construction.
     */
    public boolean fieldDesc;
    public int fieldOrder;

    public SimpleFilterSettings(String title, FinalArray operators, boolean addOrGroupActive, boolean fieldDesc, int fieldOrder, String button1, String button2) {
        this.title=title;
        this.operators=operators;
        this.addOrGroupActive=addOrGroupActive;
        this.button1=button1;
        this.button2=button2;
        this.fieldOrder = fieldOrder;
        this.fieldDesc = fieldDesc;
    }
}
