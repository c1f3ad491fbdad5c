/*
 * Wraps a Param with bit flags for access and modification, validators that clamp every value
 * before it is stored, and its own list of change callbacks. The constructors register changeProc
 * with the base class, and _change then runs each Runnable collected by the overridden
 * addChangeProc, so callers never register with the base directly. set clamps through limitValue,
 * stores the result and marks MODIFIED when the stored reference changed, while get marks
 * ACCESSED.
 */
package qline.qtenberg;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;

//sprawia, ze param moze wiedziec, czy costam dostal czy costam zwalidowano

public class SmartParam extends Param
 {
/**
 * Bit values OR-ed into flag by setFlag; hasFlag is true when any of the given bits is set, and no
 * code here clears a bit.
 */
public static int MODIFIED = 1;
public static int LOADED = 2;
public static int ACCESSED = 4;
public static int DONT_SAVE = 8;
private int flag = 0;

protected Runnable changeProc = new MethodProc( this, "_change" );

protected Array runnables;
public Array validations;

/**
 * Each entry is a three-item Array in the order validator, id, element, which limitValue and
 * destroy read back by index.
 */
public void addValidation( ParamValidator v, QtElement e, String id ) {
 if ( validations == null ) validations = new Array();

 Array a = new Array();
 a.add( v );
 a.add( id );
 a.add( e );

 validations.add( a );
 }

public void removeValidation( ParamValidator v, QtElement e, String id ) {
 Array a = new Array();
 a.add( v );
 a.add( id );
 a.add( e );

 validations.remove( a );
 }

/**
 * Returns null when nothing remains registered; otherwise returns text naming each leftover
 * callback's method and each validator with its id.
 */
public String destroy() {
 String s = null;
 if ( runnables != null && runnables.getSize() > 0 ) {
  s = new  StringBuilder( "there are still " ).append(   runnables.getSize() ) .append(   " Runnables :\n" ) .toString() ;
  for ( int i=0; i<runnables.getSize(); i++ )
   s = new  StringBuilder( s ).append(  ((QtMethodProc)runnables.get( i )).getMethod() ) .append(   "\n" ) .toString();
  }
 if ( validations != null && validations.getSize() > 0 ) {
  if ( s == null) s = "";
  s = new  StringBuilder( s ).append( "there are still " ) .append(   validations.getSize() ) .append(   " Validations:\n" ) .toString() ;
  for ( int i=0; i<validations.getSize(); i++ )
   s = new  StringBuilder( s ).append(  ((ReadOnlyArray)validations.get( i )).get(0).toString() ) .append(   " id:" ) .append(  ((ReadOnlyArray)validations.get( i )).get(1).toString() ) .append(   "\n" ) .toString();
  }
 return s;
 }

private boolean loopbreak = false;

/**
 * Validators run in registration order, each receiving the previous one's output. While they run,
 * loopbreak makes a nested call from inside a validator return its value unchanged instead of
 * recursing.
 */
public Object limitValue( Object value ) {
 if ( loopbreak ) return value;
 if ( validations != null ) {
  loopbreak = true;
  for ( int i=0; i<validations.getSize(); i++ ) {
   Array a = (Array)validations.get( i );
   value = ((ParamValidator)a.get(0)).limitValue( (QtElement)a.get(2), a.getInt(1), value );
   }
  loopbreak = false;
  return value;
  }
 return value;
 }

public SmartParam() {
 super.addChangeProc( changeProc );
 }

public SmartParam( Object o ) {
 super( o );
 super.addChangeProc( changeProc );
 }

public void setFlag( int flagModify ) { flag |= flagModify; }

public boolean hasFlag( int bitflag ) {
 if ( ( flag & bitflag ) != 0 )
  return true;
 return false;
 }

/**
 * Reading the old value through get also sets ACCESSED. Both comparisons are by reference, so an
 * equal but distinct object is still stored.
 */
public void set( Object newValue ) {
 Object val = get();

 newValue = limitValue( newValue );
 if ( val == newValue ) return;
  super.set( newValue );

 if ( val != get() ) {
  setFlag( MODIFIED );
 }
 }


public Object get() {
 setFlag( ACCESSED );
  return super.get();
 }

public void addChangeProc( Runnable r ) {
 if ( runnables == null )
  runnables = new Array();
 runnables.add( r );
 }

/**
 * Matches on identical target and parameter and on equal method name, removes only the first
 * match, and reports an error when nothing matches.
 */
public void removeChangeProc( Runnable r ) {
 QtMethodProc m = (QtMethodProc) r;
 for ( int i=0; i<runnables.getSize(); i++ ) {
  QtMethodProc x = (QtMethodProc)runnables.get( i );
  if ( m.getTarget() == x.getTarget() &&
  m.getParameter() == x.getParameter() &&
  m.getMethod().getName().equals( x.getMethod().getName() ) ) {
   runnables.remove( x );
   return;
   }
  }
 Basic.error( "Qtenberg error: RemoveChangeProc couldn't find MethodProc to remove" );
 }

public void _change() {
 if ( runnables == null ) return;
 for ( int i=0; i<runnables.getSize(); i++ )
  ((Runnable)runnables.get( i )).run();
 }

public void runChangeProc() {
 super.runChangeProc();
 }
/**
 * Re-runs the validators on the current value and stores the result only when they return a
 * different object.
 */
public void validate() {
 Object o = get();
 Object limited = limitValue( o );
 if ( o != limited ) set( limited );
 }

 }
