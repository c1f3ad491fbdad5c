package qline.basics;

import java.lang.reflect.Method;

/**
  MethodProc jest adapterem przechwytującym wywołania metod Runnable i
  przekazującym je do metody obiektu, ktory nie implementuje
  (w tej postaci) interfejsu Runnable. toString podaje nazwe wywolywanej metody.
 */
public final class MethodProc implements Runnable {

    private Object object;

    private Method method;

    public MethodProc(Object  object, String methodName) {
        this.object = object;
        // The lookup uses the runtime class of object and a public method with no parameters. It
        // is done once, here.
        method = LangReflect.getMethodFully(
            object.getClass(), methodName, LangReflect.NO_METHOD_PARAM
        );
    }

    public String toString(){
        return super.toString()+" - method:"+method.toString();
    }

    public void run () {
        // Any return value of the method is discarded.
        LangReflect.invoke(object, method, LangReflect.NO_RUN_PARAM);
    }
}
