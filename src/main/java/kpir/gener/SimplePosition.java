package kpir.gener;

import java.util.ArrayList;

/**
 * Wraps one VAT-7 position code and maps it to an operation kind, tax code, contractor country,
 * payer and article kind. Every lookup compares the code with equals, so a null code throws, and a
 * code that is not listed falls to the default at the end of each method.
 */
public class SimplePosition {

	/**
	 * Values returned by getPositionOperation.
	 */
	public static final int NO_ACTION = 0;     			//brak akcji
	public static final int INCOME_BASE_VALUE = 1;		//przychód netto
	public static final int INCOME_BASE_TAX = 2; 		//przychód brutto/wyod. VAT
	public static final int FIELD_OPERATION = 3;
	public static final int PURCHASE_BASE_VALUE = 4; 	//wydatki netto
	public static final int PURCHASE_BASE_TAX = 5;		//wydatki brutto/vat naliczony
	public static final int RECIVER_PAYS_VALUE = 6;		//zakup WNT
	public static final int RECIVER_PAYS_TAX = 7;		//zakup WNT
	public static final int TRANSFER_FROM_LAST_DECLARATION = 8;
	public static final int FIELD_WITH_CONDITION = 9;
	
	/**
	 * Position codes. They are matched by exact, case-sensitive string equality.
	 */
	public static final String VAT_7_POZ20 = "POZ20";	//przychodzacz z inland
	public static final String VAT_7_POZ21 = "POZ21";	//wydatki z inland
	public static final String VAT_7_POZ22 = "POZ22";	//przychody opodatkowane 0KRAJ
	public static final String VAT_7_POZ23 = "POZ23";	//wydatki opod. 0krajowe
	public static final String VAT_7_POZ24 = "POZ24";	//przych. opod 3krajowe
	public static final String VAT_7_POZ25 = "POZ25";	//wydatki opod. 3krajowe
	public static final String VAT_7_POZ26 = "POZ26";	//przychody opod. 7krajowe
	public static final String VAT_7_POZ27 = "POZ27";	//wydatki opod. 7krajowe
	public static final String VAT_7_POZ28 = "POZ28";	//przychody opod. 22krajowe
	public static final String VAT_7_POZ29 = "POZ29"; 	//wydatki opod. 22krajowe
	public static final String VAT_7_POZ30 = "POZ30";	//dostawy do innych krajow UE (bez trójkątnych)
	public static final String VAT_7_POZ31 = "POZ31"; 	//wydatki dostawy zagr. z wyl. trojkatnych
	public static final String VAT_7_POZ32 = "POZ32"; 	//usługi swiadczone na rzecz kontr. z kraju i zagr.
	public static final String VAT_7_POZ33 = "POZ33"; 	//usługi nabyte od kontr. podlegajacych VAT
	public static final String VAT_7_POZ34 = "POZ34"; 	//poza terytorium kraju
	public static final String VAT_7_POZ35 = "POZ35"; 	//poza tert. kraju (wydatki)
	public static final String VAT_7_POZ36 = "POZ36";	//dostawy trojkatne
	public static final String VAT_7_POZ37 = "POZ37";	//dostawy od podm. nabywajacych trojkatne
	public static final String VAT_7_POZ38 = "POZ38";
	public static final String VAT_7_POZ39 = "POZ39";
	public static final String VAT_7_POZ40 = "POZ40";	//kwota delik. z rozl. okresu poprz.
	public static final String VAT_7_POZ41 = "POZ41";
	public static final String VAT_7_POZ42 = "POZ42"; 	//zostale funkcje
	public static final String VAT_7_POZ43 = "POZ43";	//zostale funkcje
	public static final String VAT_7_POZ44 = "POZ44";	//st. 22zw pb
	public static final String VAT_7_POZ45 = "POZ45";	//st. 22zw vat
	public static final String VAT_7_POZ46 = "POZ46";	//tow. usl. zw. EUR
	public static final String VAT_7_POZ47 = "POZ47";	//wartosc zakupu EUR
	public static final String VAT_7_POZ48 = "POZ48";	//tow. usl. zw. niepodl. EUR
	public static final String VAT_7_POZ49 = "POZ49";	//wartosc zakupu niepodl EUR
	public static final String VAT_7_POZ50 = "POZ50";	//PS22 pb
	public static final String VAT_7_POZ51 = "POZ51";	//PS22 vat
	public static final String VAT_7_POZ52 = "POZ52";	//zobowiązanie
	public static final String VAT_7_POZ53 = "POZ53";	//nadwyżka poprzedniego okresu
	public static final String VAT_7_POZ54 = "POZ54";	//do przeniesienia na następny okres
	public static final String VAT_7_POZ55 = "POZ55";	//zwrot od naczelnika urzędu skarbowego
	public static final String VAT_7_POZ56 = "POZ56";	//nadwyżka z poprz deklaracji
	public static final String VAT_7_POZ57 = "POZ57";	//o jaką nadwyżkę wnioskuje o zwrot
	public static final String VAT_7_POZ58 = "POZ58";	//nadwyżka wykazaną w poz 57 przeznaczam na zaspokojenie zaległoś Urzędu Celnego
	public static final String VAT_7_POZ59 = "POZ59";	//standardowo
	public static final String VAT_7_POZ60 = "POZ60";	//sposób zwrotu
	public static final String VAT_7_POZ61 = "POZ61";	//nr. i data zwrotu
	public static final String VAT_7_POZ62 = "POZ62";	//ob. sej. dla podak. z UE

	/**
	 * Values returned by getContractorCountryType. ALL_COUNTRIES is its fallback.
	 */
	public static final int INLAND_CONTRACTOR = 0;
	public static final int UE_CONTRACTOR = 1;
	public static final int ABROAD_CONTRACTOR = 2;
	public static final int NOT_UE_CONTRACTOR = 3;
	public static final int ALL_COUNTRIES = 4;

	/**
	 * Values returned by switchKindOfAction. Its fallback is ALL_TYPES, which comes from the
	 * article-type group below.
	 */
	public static final int DELIVER_PAYS = 0;
	public static final int RECIVER_PAYS = 1;

	/**
	 * ALL_TYPES is also the fallback of switchKindOfArticle.
	 */
	public static final int ARTICLE = 0;
	public static final int SERVICE = 1;
	public static final int ALL_TYPES = 2;
	
	public static final int PERMAMENT = 1;
	public static final int NOT_PERMAMENT = 0;
	
	public static final int NO_CONDITION = 0;
	public static final int CONDITION_ONE = 1;
	public static final int CONDITION_TWO = 2;
	
	public String code;
	
	public SimplePosition(String code)
	{
		this.code = code;
	}
	
	// takie "connector switche"
	public int getPositionOperation()
	{
		// Groups are tested in order and the first match wins, so a code added to two groups takes
		// the earlier one. Codes in no group, such as POZ23, POZ40, POZ45 or POZ58, give
		// NO_ACTION.
		if 	(code.equals(VAT_7_POZ20) ||
			(code.equals(VAT_7_POZ21)) ||
			(code.equals(VAT_7_POZ22)) ||
			(code.equals(VAT_7_POZ24)) ||
			(code.equals(VAT_7_POZ26)) ||
			(code.equals(VAT_7_POZ28)) ||
			(code.equals(VAT_7_POZ30)) ||
			(code.equals(VAT_7_POZ31)))
			return INCOME_BASE_VALUE;

		if 	((code.equals(VAT_7_POZ25)) ||
			(code.equals(VAT_7_POZ27)) ||
			(code.equals(VAT_7_POZ29)))
			return INCOME_BASE_TAX;

		if 	((code.equals(VAT_7_POZ32)) ||
			(code.equals(VAT_7_POZ34)) ||
			(code.equals(VAT_7_POZ36)) ||
			(code.equals(VAT_7_POZ46)) ||
			(code.equals(VAT_7_POZ48)))
			return PURCHASE_BASE_VALUE;

		if 	((code.equals(VAT_7_POZ33)) ||
			(code.equals(VAT_7_POZ35)) ||
			(code.equals(VAT_7_POZ37)) ||
			(code.equals(VAT_7_POZ47)) ||
			(code.equals(VAT_7_POZ49)))
			return PURCHASE_BASE_TAX;

		if 	((code.equals(VAT_7_POZ38)))
			return RECIVER_PAYS_VALUE;

		if 	((code.equals(VAT_7_POZ39)))
			return RECIVER_PAYS_TAX;
		
		// These are exactly the codes for which getFunctionForPosition returns a non-empty list.
		if 	((code.equals(VAT_7_POZ42)) ||
			(code.equals(VAT_7_POZ43)) ||
			(code.equals(VAT_7_POZ52)))
			return FIELD_OPERATION;
		
		if (code.equals(VAT_7_POZ44))
			return TRANSFER_FROM_LAST_DECLARATION;
		
		// POZ56 is in this group, but getConditionForPosition returns an empty list for it.
		if  ((code.equals(VAT_7_POZ53)) ||
			(code.equals(VAT_7_POZ54)) ||
			(code.equals(VAT_7_POZ55)) ||
			(code.equals(VAT_7_POZ56)) ||
			(code.equals(VAT_7_POZ57)) ||
			(code.equals(VAT_7_POZ62)))
			return FIELD_WITH_CONDITION;
		
		return NO_ACTION;
	
	}
	
	// do switchy
	public String getTaxCode()
	{
		// Income and expense codes of the same rate share one tax code; for example, POZ24 and
		// POZ25 both give "3KRAJ". Any other code gives null, so callers must allow for it.
		if (code.equals(VAT_7_POZ20) ||
			(code.equals(VAT_7_POZ21)))
			return "ZW";

		if (code.equals(VAT_7_POZ22) ||
			(code.equals(VAT_7_POZ23)))
			return "0KRAJ";
		
		if (code.equals(VAT_7_POZ24) ||
			(code.equals(VAT_7_POZ25)))
			return "3KRAJ";

		if (code.equals(VAT_7_POZ26) ||
			(code.equals(VAT_7_POZ27)))
			return "7KRAJ";

		if (code.equals(VAT_7_POZ28) ||
			(code.equals(VAT_7_POZ29)))
			return "22KRAJ";

		return null;
	}

	// do connectorow
	public int getContractorCountryType()
	{
		// The inner parentheses do not change the result, since every operator here is ||.
		if (code.equals(VAT_7_POZ20) ||
			(code.equals(VAT_7_POZ22) ||
			(code.equals(VAT_7_POZ23)) ||
			(code.equals(VAT_7_POZ24)) ||
			(code.equals(VAT_7_POZ25)) ||
			(code.equals(VAT_7_POZ26)) ||
			(code.equals(VAT_7_POZ27)) ||
			(code.equals(VAT_7_POZ28)) ||
			(code.equals(VAT_7_POZ29))) ||
			(code.equals(VAT_7_POZ46)) ||
			(code.equals(VAT_7_POZ47)) ||
			(code.equals(VAT_7_POZ48)) ||
			(code.equals(VAT_7_POZ49)))
			return INLAND_CONTRACTOR;

		if (code.equals(VAT_7_POZ21) ||
			(code.equals(VAT_7_POZ31)) ||
			(code.equals(VAT_7_POZ34)) ||
			(code.equals(VAT_7_POZ35)) ||
			(code.equals(VAT_7_POZ36)) ||
			(code.equals(VAT_7_POZ37)))
			return ABROAD_CONTRACTOR;

		if (code.equals(VAT_7_POZ30) ||
			(code.equals(VAT_7_POZ32)) ||
			(code.equals(VAT_7_POZ33)))
			return UE_CONTRACTOR;
		
		return ALL_COUNTRIES;
	}

	
	// na potrzeby kupionych i sprzedanych formularzy
	public int switchKindOfAction()
	{
		// Codes outside both groups give ALL_TYPES (2), not a payer value.
		if (code.equals(VAT_7_POZ30) ||
			(code.equals(VAT_7_POZ31)) ||
			(code.equals(VAT_7_POZ32)) ||
			(code.equals(VAT_7_POZ33)) ||
			(code.equals(VAT_7_POZ34)) ||
			(code.equals(VAT_7_POZ35)))
			return DELIVER_PAYS;

		if (code.equals(VAT_7_POZ36) ||
			(code.equals(VAT_7_POZ37)))
			return RECIVER_PAYS;

		return ALL_TYPES;
	}

	/**
	 * Returns the codes whose values make up this field, in the order added. A "-" is a separate
	 * element placed before the code it applies to; for example, POZ43 ends with [..., POZ40, "-",
	 * POZ41]. Codes other than POZ42, POZ43 and POZ52 get an empty list.
	 */
	public ArrayList getFunctionForPosition()
	{
		ArrayList functionSequence = new ArrayList();

		if (code.equals(VAT_7_POZ42))
		{
			functionSequence.add(VAT_7_POZ20);
			functionSequence.add(VAT_7_POZ21);
			functionSequence.add(VAT_7_POZ22);
			functionSequence.add(VAT_7_POZ23);
			functionSequence.add(VAT_7_POZ24);
			functionSequence.add(VAT_7_POZ26);
			functionSequence.add(VAT_7_POZ28);
			functionSequence.add(VAT_7_POZ30);
			functionSequence.add(VAT_7_POZ31);
			functionSequence.add(VAT_7_POZ32);
			functionSequence.add(VAT_7_POZ34);
			functionSequence.add(VAT_7_POZ36);
			functionSequence.add(VAT_7_POZ38);
		}
		else if (code.equals(VAT_7_POZ43))
		{
			functionSequence.add(VAT_7_POZ25);
			functionSequence.add(VAT_7_POZ27);
			functionSequence.add(VAT_7_POZ29);
			
			functionSequence.add(VAT_7_POZ33);
			functionSequence.add(VAT_7_POZ35);
			functionSequence.add(VAT_7_POZ37);
			functionSequence.add(VAT_7_POZ39);
			functionSequence.add(VAT_7_POZ40);
			functionSequence.add("-");
			functionSequence.add(VAT_7_POZ41);
		}
		else if (code.equals(VAT_7_POZ52))
		{
			functionSequence.add(VAT_7_POZ44);
			functionSequence.add(VAT_7_POZ45);
			functionSequence.add(VAT_7_POZ47);
			functionSequence.add(VAT_7_POZ49);
			functionSequence.add(VAT_7_POZ50);
			functionSequence.add(VAT_7_POZ51);
		}
		return functionSequence;
	}
	

	/**
	 * Same layout as getFunctionForPosition; for example, POZ53 gives [POZ43, "-", POZ52]. Each of
	 * POZ54 and POZ55 repeats the previous list and adds one more "-" term. Only POZ53, 54, 55, 57
	 * and 62 get entries.
	 */
	public ArrayList getConditionForPosition()
	{
		ArrayList conditionSequence = new ArrayList();

		if (code.equals(VAT_7_POZ53))
		{
			conditionSequence.add(VAT_7_POZ43);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ52);
		}
		else if (code.equals(VAT_7_POZ54))
		{
			conditionSequence.add(VAT_7_POZ43);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ52);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ53);
		}
		else if (code.equals(VAT_7_POZ55))
		{
			conditionSequence.add(VAT_7_POZ43);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ52);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ53);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ54);
		}
		else if (code.equals(VAT_7_POZ57))
		{
			conditionSequence.add(VAT_7_POZ52);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ43);
			conditionSequence.add(VAT_7_POZ56);
		}
		else if (code.equals(VAT_7_POZ62))
		{
			conditionSequence.add(VAT_7_POZ57);
			conditionSequence.add("-");
			conditionSequence.add(VAT_7_POZ58);
		}
		return conditionSequence;
	}
	
	// jak wyżej, tym razem chodzi o nie (abonamenty) lub tak ( sprzedaż uslug elektronicznych)
	public int switchKindOfArticle()
	{
		// Any other code gives ALL_TYPES (2), which is neither PERMAMENT nor NOT_PERMAMENT.
		if (code.equals(VAT_7_POZ46) ||
			(code.equals(VAT_7_POZ47)))
			return PERMAMENT;

		if (code.equals(VAT_7_POZ48) ||
			(code.equals(VAT_7_POZ49)))
			return NOT_PERMAMENT;

		return ALL_TYPES;
	}

}
