package qline.win.bricks;

import qline.basics.Money;
import qline.basics.Param;
import qline.scm.Graphics;

/** Kontrolka przyjmująca wejścia kwot pieniężnych.
 */
public class MoneyEdit extends ControlEdit {

	public static final int DEF_MAX_LENGTH = 15;

	private boolean acceptNegative;
	private int decimalPlaces;
	private char comma;
	private char separator;
	private int factor;

	/** Tworzy boks.
	 * Używać domyślnego formatowania z Money.
	 * Prywatny parametr.
	 */
	public MoneyEdit() {
		this(new Param());
	}
	
	/** Tworzy boks.
	 * Używać domyślnego formatowania z Money.
	 *
	 * @param param parametr.
	 */
	public MoneyEdit(Param param) {
		this(param, Money.DEF_DECIMAL_PLACES);
	}

	/** Tworzy boks.
	 * Używać domyślnego formatowania z Money.
	 *
	 * @param param parametr.
	 * @param decimalPlaces liczba miejsc po przecinku.
	 */
	public MoneyEdit(Param param, int decimalPlaces) {
		super(param);
		setFormat(Money.DEF_COMMA, Money.DEF_SEPARATOR, decimalPlaces);
		acceptNegative = true;
		setMaxLength(DEF_MAX_LENGTH);		 
		setPrefWidth(20);
	}

	public void setFormat(char comma, char separator, int decimalPlaces) {
		this.comma = comma; 
		this.separator = separator; 
		this.decimalPlaces = decimalPlaces;
		factor = 1; 
		// factor is 10 to the power decimalPlaces, so 2 places give 100.
		for (int i = 0; i < decimalPlaces; i++) factor *= 10;
	}
	
	@Override
	protected String getParamString() {
		if (getParam().get() == null) return "";
		Money m = new Money(getParam().getDouble(), decimalPlaces);
		return m.toStringCompact(comma);
	}

	@Override
	protected void updateParam() {
	}

	@Override
	protected void delChar(){
		if (curPos < value.getLength()) value.delete(curPos, 1); 
	}

	public void validate() {
		if (value.getLength() == 0)	param.set(null);
		else {
			Money m = new Money(value.toString(), comma, separator, decimalPlaces);
			param.set(m.toDouble());
		}  
	}
	
	/** Sprawdza czy można wpisać wartość.
	 * Czy wartość ma znak.
	 * Jaki jest kursor.
	 * Czy jest zaznaczenie.
	 * Czy już jest przecinek.
	 * Czy jest max liczba cyfr.
	 * 
	 */
	@Override
	protected boolean isValid(char c) {
		int len = value.getLength();
		// At maxLength, input is accepted only when it replaces a non-empty selection.
		if (len >= maxLength && (selStart == curPos || selStart == -1)) return false;
		if (Character.isDigit(c)) {
			// No digit may go in front of a leading minus sign.
			if (curPos == 0 && len > 0 && value.getChar(0) == '-')
				return false;
		} else if (c == '-' && acceptNegative) {
			if (len > 0) {
				if (value.getChar(0) == '-') { 
					// A minus sign may only go first, or replace a selection that starts at 0.
					if (selStart != 0 && (curPos != 0 || selStart == -1)) return false; 
				}
				else {
					if (curPos != 0 && selStart != 0) return false;
				}
			}
		} else if (c == ',' || c == '.') {
			// sprawdza czy nie ma drugiego przecinka
			for (int i = 0; i < len; i++) {
				// A second comma is accepted only when the selection covers the existing one.
				if (value.getChar(i) == comma) {
					if (selStart == -1) return false;
					if (selStart <= i && curPos > i) return true;					
					if (selStart > i && curPos <= i) return true;					
					return false;
				}
			}
			if (curPos == 0 && len > 0 && value.getChar(0) == '-') return false;
		}
		else return false;
		return true;
	}
	
	@Override
	protected void putChar(char c){
		// Both '.' and ',' are stored as the configured comma.
		if (c == ',' || c == '.') c = comma;
		value.insert(curPos, c);
		curNext();		
	}

	@Override
	protected void doKeyFocusChange() {
		super.doKeyFocusChange();  
		// The param is written when focus changes, because updateParam does nothing. Empty text
		// stores null.
		if (value.getLength() == 0) param.set(null);
		else {
			Money m = new Money(value.toString(), comma, separator, decimalPlaces);
			param.set(m.toDouble());
		}  
	}
	
	@Override
	protected void viewPaint(Graphics g) {
		// malowanie tła
		g.setColor(getBackgroundColor());
		g.fillRect(0, 0, getSize().getW(), getSize().getH());
		if (visLength == 0) return;

		Money m = new Money(value.toString(), comma, separator, decimalPlaces);
		String s = m.toStringFull(comma, separator);
		// The text is right-aligned, and its left edge is clamped to 0 when it is wider than the
		// control.
		int x = getSize().getW() - fontMetrics.getWidth(s);
		if (x < 0) x = 0; 
		
		g.setFont(getFont());
		g.setColor(getTextColor());
		g.drawString(s, x, fontMetrics.getMaxAscent());
	}		

}
