/*
 * Wraps a boolean so method lookup matches a primitive boolean parameter.
 */
package qline.testing.privateAccessor;

public class BooleanArg extends PrimitiveArg {
    public BooleanArg(boolean b) { super(new Boolean(b)); }
    public Class getArgClass() { return boolean.class; }
}
