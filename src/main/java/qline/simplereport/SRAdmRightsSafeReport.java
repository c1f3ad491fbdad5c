/*
 * Wraps another report and replaces the values of columns the current user may not view with a
 * translated mask text. The masked column ids are computed once in the constructor, with the
 * rights checker opened for that scan and disposed after it. Every line that getLine returns then
 * has those ids overwritten.
 */
package qline.simplereport;

import qline.adm.ADMRightsChecker;
import qline.application.Application;
import qline.basics.Array;
import qline.simplereport.settings.SRReportSettings;

public class SRAdmRightsSafeReport extends SRTunnelReport{

    private Array maskedFields;
    
    public SRAdmRightsSafeReport(SRReport report){
        super(report);
        fillMaskedFields(report.getSettings());
    }
    
    private void fillMaskedFields(SRReportSettings settings){
        maskedFields = new Array();
        ADMRightsChecker checker = new ADMRightsChecker();
        checker.open();
        
        for(int i=0; i<settings.getColumnCount(); i++){
            if(!canView(checker, settings.getColumn(i).getTabName(), settings.getColumn(i).getId())) maskedFields.add(settings.getColumn(i).getId());
        }
        
        checker.dispose();
    }
    
    /**
     * A column is visible only when its table grants view rights and, if the table header names a
     * RECEDIT table, that table grants them as well.
     */
    private boolean canView(ADMRightsChecker checker, String tabName, String id){
        String recEdName = Application.app.getTabDefinitionBlock(tabName).getHeaderStringEntry("RECEDIT");
        if(checker.canView(tabName, id)){
            if(recEdName==null || checker.canView(recEdName, id)){
                return true;
            }
        }
        return false;
    }
    
    @Override
    public SRReportLine getLine() {
        SRReportLine result = super.getLine();
        for(int i=0; i<maskedFields.getSize(); i++){
            result.putValue(maskedFields.getString(i), getMaskedValue());
        }
        return result;
    }
    
    private String getMaskedValue(){
        return Application.app.translate("SIMPLEREPORT", "*** ZASTRZEŻONE ***");
    }

}
