/*
 * Pairs a param name with a validator and id; run applies the validator with that id, and isFar
 * tests the name for a dot.
 */
package qline.qtenberg;

public class ValidationInfo {
String paramName;
ParamValidator v;
int id;

public ValidationInfo( String paramName, ParamValidator v, int id ) {
 this.paramName = paramName;
 this.v = v;
 this.id = id;
 }

public String getParamName() { return paramName; }
public boolean isFar() {
 if ( paramName.indexOf( "." ) != -1 ) return true;
 return false;
 }

public Object run( QtElement e, Object val ) {
 return v.limitValue( e, id, val );
 }

}
