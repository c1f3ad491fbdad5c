/*
 * Wraps a long so method lookup matches a primitive long parameter.
 */
package qline.testing.privateAccessor;

public class LongArg extends PrimitiveArg {
    public LongArg(long l) { super(new Long(l)); }
    public Class getArgClass() { return long.class; }
}
