package qline.tablerights;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigTableLine;

/**
 * Ta klasa będzie abstrakcyjna żeby nie można było utworzyć obiektu bezpośrednio
 * a jedynie poprzez klasy pochodne
 */
abstract class Condition {
	protected String fieldId;
	protected boolean negate;
	protected ConfigTableLine line;
	/**
	 * Inicjalizuje warunek
	 *
	 * @param negate	informuje czy chodzi o warunek pozytywny [false] czy negatywny [true]
	 */
	public Condition(String tabName, String fieldId, boolean negate) {
		this.fieldId = fieldId;
		this.negate = negate;
		// The field's config line is looked up once here. Subclasses use it to convert both
		// declared and record values to the field's type.
		this.line = Application.app.getTabDefinitionBlock(tabName).getTableLine(fieldId);
	}

	/**
	 * Sprawdza czy dany rekord spełnia warunek odpowiednio :
	 * dla warunków pozytywnych: jeżeli spełnia wartość jest zwracana prawda
	 * jeżeli natomiast nie spełnia wartość jest zwracana fałsz
	 * dla warunków negatywnych: zasada działania jest odwrotna:
	 * gdy warunek spełniony następuje zwracanie fałszu
	 * gdy warunek niespełniony następuje zwracanie prawdy
	 */
	public boolean validate(ReadOnlyRecord rec) {
		// The base condition always holds: true for a positive condition, false for a negated one.
		return !negate;
	}	
}
