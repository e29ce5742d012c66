/*
 * Reads Android system properties by finding the android.os.SystemProperties class and its static
 * get(String) method through reflection, once, when the singleton is first built. The Method is
 * kept in a static field and reused by every get call. If the lookup failed the field stays null
 * and get returns an empty string.
 */
package com.zs.webview.utils;

import com.zs.sdk.framework.util.ZsLogUtil;

import java.lang.reflect.Method;

/**
 * Reads system properties through reflection on android.os.SystemProperties.
 */
public class SystemProperties {
    private static final String TAG = SystemProperties.class.getSimpleName();
    private static Method getStringProperty;
    private static SystemProperties sSystemProperties;

    public static SystemProperties getInstance() {
        // Creation runs under the class lock with a second null check, so threads racing here
        // construct one instance and the reflective lookup in the constructor runs once.
        if (sSystemProperties == null) {
            synchronized (SystemProperties.class) {
                if (sSystemProperties == null) {
                    sSystemProperties = new SystemProperties();
                }
            }
        }
        return sSystemProperties;
    }

    private SystemProperties() {
        getStringProperty = getMethod(getClass("android.os.SystemProperties"));
    }

    @SuppressWarnings("rawtypes")
    private Class getClass(String name) {
        // Tries Class.forName first, then the system class loader; each failure is logged, and
        // null is returned only when both fail.
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException e) {
            ZsLogUtil.e(TAG, e.getMessage());
        }

        try {
            return ClassLoader.getSystemClassLoader().loadClass(name);

        } catch (ClassNotFoundException e) {
            ZsLogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Method getMethod(Class clz) {
        Method getMethod = null;
        if (clz != null) {
            try {
                // Looks up the public one-argument get(String) overload; any failure is logged and
                // leaves the result null.
                getMethod = clz.getMethod("get", String.class);
            } catch (Exception e) {
                ZsLogUtil.e(TAG, e.getMessage());
            }
        }
        return getMethod;
    }

    public final String get(String key) {
        // A null key, a missing method, a null result or any invocation error all yield an empty
        // string, never null.
        String value = "";
        if (key == null)
            return value;

        try {
            // The receiver is null because get is static; the result is trimmed, so a property
            // holding " 1 " comes back as "1".
            String result = (String) (getStringProperty != null ? getStringProperty.invoke(null, key) : null);
            value = result != null ? result.trim() : "";
        } catch (Exception e) {
            // an unreadable property is reported as empty
        }
        return value;
    }
}
