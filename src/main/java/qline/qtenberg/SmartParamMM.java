/*
 * Extends SmartParam to numeric values linked by sum rules. In expand rules this param is a
 * summand that must fit within, or enlarge, a sum. In shrink rules this param is a sum that may
 * not fall below what its two summands need. validateExpand and validateShrink compute the allowed
 * value by recursing through linked params, and performExpanding and performShrinking push a
 * change onto them. When QtConst.resizingMode is 0, shrink rules instead rescale summands by the
 * ratio captured in initResizing.
 */
package qline.qtenberg;

import qline.basics.Array;

public class SmartParamMM extends SmartParam {
/**
 * Bits for the flag stored with each rule. 0x08 makes validateShrink treat a summand as fixed even
 * when its change bit is set.
 */
public static int SUMMA_CAN_CHANGE_FIRST_SUMMAND = 0x01;
public static int SUMMA_CAN_CHANGE_SECOND_SUMMAND = 0x02;
public static int SUMMANTS_CAN_CHANGE_SUMMA = 0x04;
public static int SUMMA_CHANGES_SUMMANDS_ONLY_WHEN_SCALING = 0x08;

double definedValue = (double)0;
double definedProportion = (double)0;
double proportionalTo = (double)0;

boolean canBeShrunk = true;

Array expandValidations = new Array();
Array shrinkValidations = new Array();

public SmartParamMM() {
 }

public SmartParamMM( Object value ) {
 super( value );
 definedValue = ((Double)value).doubleValue();
 }

/**
 * Stores the ratio of definedValue to the reference param's current value; for example, 50 against
 * 200 gives 0.25.
 */
public void initResizing(SmartParamMM proporitonalParam) {
 proportionalTo = proporitonalParam.getDouble();
 definedProportion = definedValue / proportionalTo;
 }


/**
 * With proportion 0.25 and a new reference of 300, definedValue becomes 75. Summands are rescaled
 * and change procs run only when it changes, and the stored param value is not set here.
 */
public void resizeProportion(double newvalue) {
 double oldValue = definedValue;
 proportionalTo = newvalue;
 definedValue = definedProportion * newvalue;
 if ( QtConst.precisionMode.getInt() == 0 )
  definedValue = (double)((int)(definedValue + 0.5));
 if (oldValue != definedValue) {
  resizeKids();
  runChangeProc();
 }
 }

private void resizeKids() {
 for (int i=0; i<shrinkValidations.getSize(); i++ ) {
  Array a = (Array)shrinkValidations.get( i );
  a.getInt( 2 );
  SmartParamMM summand1 = (SmartParamMM)a.get(0);
  SmartParamMM summand2 = (SmartParamMM)a.get(1);
  if (isResizing()) {
   summand1.resizeProportion(getDouble());
   summand2.resizeProportion(getDouble());
  }

 }
}

/**
 * Accepts Long or Double and ignores null. In precision mode 0 the value is rounded half up by
 * truncation, so 12.5 becomes 13, and a negative result is stored as 0.
 */
public void set( Object doublevalue ) {
 double value = 0d;
 if (doublevalue == null) return;
 if (doublevalue instanceof Long) {
  value = ((Long)doublevalue).doubleValue();
 }
 else {
 value = ( (Double)doublevalue ).doubleValue();
 }
 if ( QtConst.precisionMode.getInt() == 0 )
  value = (int)(value + 0.5);
 if ( value < 0 ) value = 0;
 super.set( new Double( value ) );
 }

public void addExpandValidation( SmartParamMM skladnik, SmartParamMM suma, int validationFlag ) {
 Array a = new Array();
 a.add( skladnik );
 a.add( suma );
 a.add( validationFlag );
 expandValidations.add( a );
 }

public void removeExpandValidation( SmartParamMM skladnik, SmartParamMM suma ) {
 for ( int i=0; i<expandValidations.getSize(); i++ ) {
  Array a = (Array) expandValidations.get( i );
  if ( a.get(0) == skladnik && a.get(1) == suma ) {
   // Step back so the entry that moved into slot i is checked too.
   expandValidations.remove( i );
   i--;
   }
  }
 }

/**
 * This param is the sum; entries hold summand1, summand2 and the flag.
 */
public void addShrinkValidation( SmartParamMM skladnik1, SmartParamMM skladnik2, int validationTypeFlag ) {
 Array a = new Array();
 a.add( skladnik1 );
 a.add( skladnik2 );
 a.add( validationTypeFlag );

 // Stays true only while every shrink rule added so far lets the sum change both summands, and
 // removing a rule does not restore it.
 canBeShrunk = canBeShrunk && ( validationTypeFlag & SUMMA_CAN_CHANGE_FIRST_SUMMAND ) != 0 && ( validationTypeFlag & SUMMA_CAN_CHANGE_SECOND_SUMMAND ) != 0;
 shrinkValidations.add( a );
 }

public void removeShrinkValidation( SmartParamMM skladnik1, SmartParamMM skladnik2 ) {
 for ( int i=0; i<shrinkValidations.getSize(); i++ ) {
  Array a = (Array) shrinkValidations.get( i );
  if ( a.get(0) == skladnik1 && a.get(1) == skladnik2 ) {
   shrinkValidations.remove( i );
   i--;
   }
  }
 }

/**
 * Example: other summand 30, sum 100, proposed value 80 gives 110. With a fixed sum the result is
 * 70; otherwise the sum's own validateExpand decides how far it may grow, and this summand gets
 * that figure minus 30.
 */
public double validateExpand( double value ) {
 for ( int i=0; i<expandValidations.getSize(); i++ ) {
  Array a = (Array)expandValidations.get( i );
  double summant = ((SmartParamMM)a.get(0)).getDouble();
  double summa = ((SmartParamMM)a.get(1)).getDouble();
  int validationType = a.getInt( 2 );

  if ( value + summant > summa ) {
   if ( (validationType & SUMMANTS_CAN_CHANGE_SUMMA) == 0 ) {
    value = summa - summant;
    }
   else {
    value = ((SmartParamMM)a.get(1)).validateExpand( summant + value ) - summant;
    }
   }
  }
 return value;
 }

/**
 * Each rule sets a floor equal to its two summands' minimums. A summand the sum may change, unless
 * the only-when-scaling bit is set, contributes its own recursive minimum; any other summand
 * contributes its current value. With one summand fixed at 20 and another whose minimum is 5, a
 * request of 10 returns 25.
 */
public double validateShrink( double value ) {
 if ( value < (double)0 ) value = (double)0;
 if (isResizing()) {
  return (value);
 }
 for ( int i=0; i<shrinkValidations.getSize(); i++ ) {
  Array a = (Array)shrinkValidations.get( i );
  double minvalue = 0d;
  int validationType = a.getInt( 2 );
   if ( (validationType & SUMMA_CAN_CHANGE_FIRST_SUMMAND) != 0 && ( (validationType &
    SUMMA_CHANGES_SUMMANDS_ONLY_WHEN_SCALING) == 0) )
   {
    minvalue += ((SmartParamMM)a.get(0)).validateShrink( (double)0 );
    }
   else
    minvalue += ((SmartParamMM)a.get(0)).getDouble();
   if ( (validationType & SUMMA_CAN_CHANGE_SECOND_SUMMAND) != 0 && ( (validationType &
    SUMMA_CHANGES_SUMMANDS_ONLY_WHEN_SCALING) == 0) )
   {
    minvalue += ((SmartParamMM)a.get(1)).validateShrink( (double)0 );
    }
   else
    minvalue += ((SmartParamMM)a.get(1)).getDouble();
   value = Math.max(value, minvalue );
  }
 return value;
 }

private void performShrinking( double value ) {
 for ( int i=0; i<shrinkValidations.getSize(); i++ ) {
  Array a = (Array)shrinkValidations.get( i );
  int validationType = a.getInt( 2 );
  SmartParamMM summand1 = (SmartParamMM)a.get( 0 );
  SmartParamMM summand2 = (SmartParamMM)a.get( 1 );
  if (isResizing()) {
   summand1.resizeProportion(value);
   summand2.resizeProportion(value);
  }
  else {
   // Summands that already total less than the target need no shrinking. Otherwise the first
   // summand takes the room the second leaves, and the second then uses the first's new value: for
   // a target of 50 with 40 and 30, the first becomes 20 and the second stays 30.
   if ( summand1.getDouble() + summand2.getDouble() < value ) continue;
   if ( (validationType & SUMMA_CAN_CHANGE_FIRST_SUMMAND) != 0 )
    summand1.set( summand1.validateShrink( value - summand2.getDouble() ) );
   if ( (validationType & SUMMA_CAN_CHANGE_SECOND_SUMMAND) != 0 )
    summand2.set( summand2.validateShrink( value - summand1.getDouble() ) );
  }
 }
}


public double performExpanding( double value ) {
 for ( int i=0; i<expandValidations.getSize(); i++ ) {
  Array a = (Array)expandValidations.get( i );
  SmartParamMM summand = (SmartParamMM)a.get( 0 );
  SmartParamMM summa = (SmartParamMM)a.get( 1 );
  a.getInt( 2 );
  // Example: summand 30, sum 100, value 80 sets the sum to 110 through its own set; the input
  // value is returned.
  if ( value + summand.getDouble() <= summa.getDouble() ) continue;
  summa.set( summand.getDouble() + value );
  }
 return value;
 }

public boolean isResizing() {
 if ( QtConst.resizingMode.getInt() == 0 )  return true;
 return false;
 }

}
