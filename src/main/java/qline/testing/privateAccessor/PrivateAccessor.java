/*
 * Lets test code read, write and invoke non-public members of one wrapped object through
 * reflection. Field and method lookups search only the members declared by the object's runtime
 * class, not inherited ones, and make each member accessible before use. Call arguments go through
 * two parallel passes: one builds the parameter type array, mapping a PrimitiveArg to its
 * primitive class, and the other builds the value array. Every reflective failure is rethrown
 * wrapped in an Error.
 */
package qline.testing.privateAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PrivateAccessor {
    private Object o;

    public PrivateAccessor(Object o) {
        this.o = o;
    }

    private Field getField(Class c, String fieldName) throws NoSuchFieldException {
        Field f = c.getDeclaredField(fieldName);
        f.setAccessible(true);
        return f;
    }

    private Method getMethod(Class c, String methodName, Class[] argTypes) throws NoSuchMethodException {
        Method m = c.getDeclaredMethod(methodName, argTypes);
        m.setAccessible(true);
        return m;
    }

    /**
     * A plain argument is matched by its exact runtime class, so a method declared with a
     * supertype parameter is not found, and a null argument fails here; for example new IntArg(3)
     * gives int.class while a bare Integer gives Integer.class.
     */
    private Class[] getArgTypes(Object[] args) {
        Class[] result = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof PrimitiveArg) {
                result[i] = ((PrimitiveArg)args[i]).getArgClass();
            } else {
                result[i] = args[i].getClass();
            }
        }
        return result;
    }

    /**
     * Values must line up index for index with getArgTypes; a PrimitiveArg yields its boxed value,
     * which invoke unboxes for a primitive parameter.
     */
    private Object[] getArgValues(Object[] args) {
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof PrimitiveArg) {
                result[i] = ((PrimitiveArg)args[i]).getArgValue();
            } else {
                result[i] = args[i];
            }
        }
        return result;
    }

    public void setPrivateFieldValue(String fieldName, Object value) {
        try {
            getField(o.getClass(), fieldName).set(o, value);
        } catch (Throwable t) {
            // Checked reflection exceptions become an unchecked Error, so callers need no throws
            // clause.
            throw new Error(t);
        }
    }

    public Object getPrivateFieldValue(String fieldName) {
        try {
            return getField(o.getClass(), fieldName).get(o);
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    public Object invokePrivateMethod(String methodName, Object[] args) {
        try {
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException and is then wrapped again in Error.
            return getMethod(o.getClass(), methodName, getArgTypes(args)).invoke(o, getArgValues(args));
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    /**
     * These overloads pack one to five arguments into an array for the general form.
     */
    public Object invokePrivateMethod(String methodName, Object arg1) {
        return invokePrivateMethod(methodName, new Object[] { arg1 });
    }

    public Object invokePrivateMethod(String methodName, Object arg1, Object arg2) {
        return invokePrivateMethod(methodName, new Object[] { arg1, arg2 });
    }

    public Object invokePrivateMethod(String methodName, Object arg1, Object arg2, Object arg3) {
        return invokePrivateMethod(methodName, new Object[] { arg1, arg2, arg3 });
    }

    public Object invokePrivateMethod(String methodName, Object arg1, Object arg2, Object arg3, Object arg4) {
        return invokePrivateMethod(methodName, new Object[] { arg1, arg2, arg3, arg4 });
    }

    public Object invokePrivateMethod(String methodName, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return invokePrivateMethod(methodName, new Object[] { arg1, arg2, arg3, arg4, arg5 });
    }

}
