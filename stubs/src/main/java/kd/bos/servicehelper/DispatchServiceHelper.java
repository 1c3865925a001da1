/*
 * Stand-in for the hosting platform's calls into other apps' services: the host registers a
 * service object under (app, service); calls reach its public method by name and argument count.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;

/**
 * A call goes to a public method of the registered object with the right name and argument count,
 * with argument types unchecked, and cloud appears only in the error message, whereas the
 * platform's helper reaches the named cloud's and app's service; which of two same-count overloads
 * runs is not fixed, since getMethods returns methods in no particular order.
 */
public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** Host: makes impl answer calls to (app, service). */
    public static void register(String app, String service, Object impl) {
        SERVICES.put(app + "/" + service, impl);
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Object impl = SERVICES.get(app + "/" + service);
        if (impl == null) {
            throw new KDBizException("No service " + service + " of app " + app + " (cloud " + cloud + ") is registered.");
        }
        Object[] callArgs = args == null ? new Object[0] : args;
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == callArgs.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(impl, callArgs);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new KDException(cause, new ErrorCode("DispatchServiceHelper", "%s"), String.valueOf(cause));
                } catch (IllegalAccessException e) {
                    throw new KDException(e, new ErrorCode("DispatchServiceHelper", "%s"), String.valueOf(e));
                }
            }
        }
        throw new KDBizException("Service " + service + " of app " + app + " has no method " + method
                + " taking " + callArgs.length + " argument(s).");
    }
}
