/*
 * Calls methods by name, through reflection, on a target object of a given class. get turns a
 * property name into a getter name and calls that getter with no arguments. Both invokeMethod
 * overloads look the method up on clazz and invoke it on the current instance; any failure is
 * printed and swallowed, and null is returned. setInstance lets one Reflector be reused across
 * several objects of the same class.
 */
package br.com.mv.checkin.reflect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflector<T> {

    private static final String GET = "get";
    private Class<T> clazz;
    private Object instance;

    public Reflector(Class<T> clazz, Object instance) {
        this.clazz = clazz;
        this.instance = instance;
    }
    public void setInstance(Object instance) {
        this.instance = instance;
    }

    public Object get(String property) {
        // Only the first letter is capitalised, so "name" becomes "getName". An empty property
        // makes substring(0,1) throw.
        String capProperty = property.substring(0,1).toUpperCase() + property.substring(1);
        String methodName = GET + capProperty;
        return invokeMethod(methodName);
    }

    public Object invokeMethod(String methodName, Object... params) {
        Object result = null;
        try {
            if (params.length > 0) {
                List<Class> paramsList = new ArrayList<>();
                for (Object param : params) {
                    // Lookup types come from the arguments' runtime classes, so only methods
                    // declared with exactly those classes match; an Integer argument won't find an
                    // int parameter, and a null argument throws here.
                    Class paramClass = param.getClass();
                    paramsList.add(paramClass);
                }
                Class[] typeArray = new Class[paramsList.size()];
                Class[] paramTypes = paramsList.toArray(typeArray);
                Method method = clazz.getMethod(methodName, paramTypes);
                result = method.invoke(instance, params);
            } else {
                Method method = clazz.getMethod(methodName);
                result = method.invoke(instance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The caller states the parameter classes, so primitive or supertype signatures can be
     * matched. A void method still runs, and null is returned for it, the same as on failure.
     */
    public Object invokeMethod(String methodName, Class[] paramsClasses, Object... params) {
        try {
            // With no arguments, paramsClasses is ignored and the no-argument method is looked up.
            if (params.length > 0) {
                Method method = clazz.getMethod(methodName, paramsClasses);
                if (!method.getReturnType().equals(void.class)) {
                    return method.invoke(instance, params);
                } else {
                    method.invoke(instance, params);
                }
            } else {
                Method method = clazz.getMethod(methodName);
                if (!method.getReturnType().equals(void.class)) {
                    return method.invoke(instance);
                } else {
                    method.invoke(instance);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
