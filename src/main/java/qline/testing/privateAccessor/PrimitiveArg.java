/*
 * Holds a boxed argument value while each subclass reports the primitive type it should be matched
 * against.
 */
package qline.testing.privateAccessor;

abstract public class PrimitiveArg {
    private Object value;

    public PrimitiveArg(Object value) { this.value = value; }
    public Object getArgValue() { return value; }
    abstract public Class getArgClass();
}
