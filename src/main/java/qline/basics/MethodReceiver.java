/*
 * Routes receive calls by reflection to a named public method on a target object that takes
 * (Object, Message).
 */
package qline.basics;

import java.lang.reflect.Method;

/**
  Przekazuje dane z powrotem (ang. callBack).
 */
public final class MethodReceiver implements Receiver {

    /**
      Parametry wywołania metody.
     */
    public static final Class[] RECEIVER_METHOD_PARAM = {
        LangReflect.CLASS_OF_OBJECT,
        new Message().getClass()
    };

    private Object object;

    private Method method;

    public MethodReceiver(Object  object, String methodName) {
        this.object = object;
        // getMethod matches parameter types exactly, so the target method must declare Object and
        // Message, not subclasses of them.
        method = LangReflect.getMethodFully(
            object.getClass(), methodName, RECEIVER_METHOD_PARAM
        );
    }

    public void receive(Object sender, Message message) {
        Object[] params = {sender, message};
        LangReflect.invoke(object, method, params);
    }
}
