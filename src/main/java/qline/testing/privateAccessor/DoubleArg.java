/*
 * Wraps a double so method lookup matches a primitive double parameter.
 */
package qline.testing.privateAccessor;

public class DoubleArg extends PrimitiveArg {
    public DoubleArg(double d) { super(new Double(d)); }
    public Class getArgClass() { return double.class; }
}
