/*
 * Wraps an int so method lookup matches a primitive int parameter.
 */
package qline.testing.privateAccessor;

public class IntArg extends PrimitiveArg {
    public IntArg(int i) { super(new Integer(i)); }
    public Class getArgClass() { return int.class; }
}
