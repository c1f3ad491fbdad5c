/*
 * Keeps an integer position and its range. Positions run from 0 to adjustableAmount-1, and the
 * total amount is adjustableAmount + visibleAmount - 1. The current value is stored as given and
 * clamped only when read. Each setter that changes something calls runParamChangeProc, and the
 * setpr methods expose the same values as Number-typed properties.
 */
package qline.basics;

public class Value extends ParamObject {
    int adjustableAmount = 1;
    int visibleAmount = 1;
    int currentValue;

    public Value() {
    }

    /**
     * Clamps into 0..adjustableAmount-1.
     */
    public int correctValue(int value) {
        if (value < 0)
            value = 0;
        if (value >= getAdjustableAmount())
            value = getAdjustableAmount() - 1;
        return value;
    }

    public void setValue(int value) {
        // Compares with the raw stored value, so setting an equal value skips runParamChangeProc
        // even if the clamped value would differ.
        if (value == currentValue)
            return;
        currentValue = value;
        runParamChangeProc();
    }

    public int getValue() {
        return correctValue(currentValue);
    }

    private void setAdjustableAmount(int value) {
        // Values below 1 are raised to 1 so the range always holds at least position 0.
        if (value < 1) value = 1;
        if (adjustableAmount == value) return;
        adjustableAmount = value;
        runParamChangeProc();
    }

    public int getAdjustableAmount() {
        return adjustableAmount;
    }

    private void setVisibleAmount(int value) {
        if (value < 1) value = 1;
        if (visibleAmount == value) return;
        visibleAmount = value;
        runParamChangeProc();
    }

    public int getVisibleAmount() {
        return visibleAmount;
    }

    public int getTotalAmount() {
        return adjustableAmount + visibleAmount - 1;
    }

    /**
     * Derives the adjustable range from total and visible: total 10 with visible 3 gives
     * adjustableAmount 8, positions 0..7, and getTotalAmount returns 10 again. It always notifies.
     */
    public void setValueParams(int totalAmount, int visibleAmount, int currentValue) {
        if (visibleAmount < 1) visibleAmount = 1;
        if (totalAmount < visibleAmount) totalAmount = visibleAmount;
        if (currentValue < 0) currentValue = 0;
        adjustableAmount = totalAmount - visibleAmount + 1;
        this.visibleAmount = visibleAmount;
        this.currentValue = currentValue;
        runParamChangeProc();
    }

    public void setValueParams(int adjustableAmount, int currentValue) {
        setValueParams(adjustableAmount, 1, currentValue);
    }


    // interfejs wizualny:

    public void setprCurrentValue(Object v) {
        // A non-Number argument fails the cast with ClassCastException.
        setValue(((Number)v).intValue());
    }

    public int getprCurrentValue() {
        return getValue();
    }

    public void setprAdjustableAmount(Object v) {
        setAdjustableAmount(((Number)v).intValue());
    }

    public int getprAdjustableAmount() {
        return getAdjustableAmount();
    }

    public void setprVisibleAmount(Object v) {
        setVisibleAmount(((Number)v).intValue());
    }

    public int getprVisibleAmount() {
        return getVisibleAmount();
    }

}
