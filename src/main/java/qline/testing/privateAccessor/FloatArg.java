/*
 * Wraps a float so method lookup matches a primitive float parameter.
 */
package qline.testing.privateAccessor;

public class FloatArg extends PrimitiveArg {
    public FloatArg(float f) { super(new Float(f)); }
    public Class getArgClass() { return float.class; }
}
