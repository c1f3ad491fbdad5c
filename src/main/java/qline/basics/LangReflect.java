package qline.basics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LangReflect {

    /**
      Puste dane wejsciowe dla metody.
     */
    public static final Class[] NO_METHOD_PARAM = new Class[0];

    /**
      Puste dane wejsciowe dla uruchomienia metody.
     */
    public static final Object[] NO_RUN_PARAM = new Object[0];

    /**
      Przechowuje klase Object.
     */
    public static final Class CLASS_OF_OBJECT = new Object().getClass();

    /**
      Przekazuje Method dla zadanych danych (zawsze zwraca metode publiczna).
     */
    public static Method getMethodFully(Class c, String name, Class[] paramTypes){
        // Class.getMethod finds only public methods, including inherited ones, and matches the
        // exact parameter types. A missing method goes to Basic.error; if that returns, the result
        // is null.
        Method m = null;
        try{
            m = c.getMethod(name, paramTypes);
        }catch(NoSuchMethodException e){
            Basic.error("No method "+name+" in class "+c);
        }
        return m;
    }

    /**
      Przekazuje Method dla zadanych danych (zawsze zwraca metode publiczna).
     */
    public static Method getMethod(Class c, String name, Class[] paramTypes){
        // Same lookup as getMethodFully, but a missing method returns null with no report.
        Method m = null;
        try{
            m = c.getMethod(name, paramTypes);
        }catch(NoSuchMethodException e){
        }
        return m;
    }

    /**
      Wywoluje metode na obiekcie z podanymi parametrami.
     */
    public static Object invoke(Object object, Method method, Object[] params){
        try{
            return method.invoke(object, params);
        }catch(InvocationTargetException e){
            // Runtime exceptions from the called method are rethrown unchanged. Checked exceptions
            // and errors go to Basic.error.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException)
                throw (RuntimeException)t;
            else
                Basic.error(t);
        }catch(IllegalAccessException e){
            Basic.error(e);
        }
        // Reached when Basic.error returns. A void method also yields null from invoke.
        return null;
    }

    /**
      Przekazuje Class dla zadanej nazwy.
     */
    public static Class getClassFully(String className){
        Class c = null;
        try{
            // Class.forName loads and initializes the class.
            c = Class.forName(className);
        }catch(ClassNotFoundException e){
            Basic.error(e);
        }
        return c;
    }

}
