/*
 * Matches records whose money fields hold exactly the searched amount from the search settings.
 * checkRecord returns the first such field in definition order, or null.
 */
package qline.browser.action.standard.slowsearch;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableFieldMASK;
import qline.config.TabDefinitionBlock;

public class SlowSearchMoneyChecker extends SlowSearchValueChecker {

	private FinalArray moneyFields;
	
	public SlowSearchMoneyChecker(TabDefinitionBlock tabdef, FinalRecord settings) {
		super(tabdef, settings);
		createMoneyFields();
	}
	
	/**
	 * Built once at construction from the fields whose MASK, or its default, is MASK_MONEY.
	 */
	private void createMoneyFields() {
		Array flds = new Array();
		ReadOnlyArray allFields = tabdef.getAllTableFields();
		for (int i=0;i<allFields.getSize(); i++) {
			String fieldId = allFields.getString(i);
			ConfigTableFieldMASK ctfm = 
				(ConfigTableFieldMASK) tabdef.getTableLine(fieldId).getColumnOrDefault("MASK");
			if (ctfm!=null && ctfm.getMask() == ConfigTableFieldMASK.MASK_MONEY) flds.add(fieldId);
		}
		moneyFields = flds.makeFinal();
	}
	
	private Money getSearchedAmount() {
		return settings.getMoneyFromDouble(SlowSearchRunner.FLD_PARAMS_MONEYVAL);
	}
	
	private boolean checkMoney(Money a, Money b) {
		// Two missing amounts count as equal, so with no searched amount set, a money field
		// holding null matches.
		if ((a==null) && (b==null)) return true;
		if ((a==null) || (b==null)) return false;
		return a.equals(b);
	}

	public boolean check(String fieldId, Object value) {
		// Fields outside the money list never match, even when check is called directly.
		if (moneyFields.find(fieldId)==-1) return false;
		Money m;
		// A non-null value is cast to Double before conversion, so a money field must hold a
		// Double or null.
		if (value == null) m=null; else m = new Money(((Double)value).doubleValue());
		Money searched = getSearchedAmount();
		return checkMoney(searched,m);
	}


	public String checkRecord(FinalRecord r) {
		for (int i=0;i<moneyFields.getSize();i++) {
			String fieldId = moneyFields.getString(i);
			boolean ok = check(fieldId,r.get(fieldId));
			if (ok) return fieldId;
		}
		return null;
	}

}
