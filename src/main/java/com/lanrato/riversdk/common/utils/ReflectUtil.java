package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;

/**
 * Creates objects and reads static fields by class name. Failures are logged and give null.
 */
public class ReflectUtil {

    public static final String TAG = "ReflectUtil";

    public static Object getObject(String className) {
        // This uses the public no-argument constructor.
        return getObject(className, new Class[0], new Object[0]);
    }

    public static Object getObject(String className, Class[] paramTypes, Object[] args) {
        if (StringVerifyUtil.isEmpty(className)) {
            return null;
        }
        try {
            // getConstructor finds only public constructors, and paramTypes must match exactly,
            // for example int.class and not Integer.class for an int parameter.
            return Class.forName(className).getConstructor(paramTypes).newInstance(args);
        } catch (Exception e) {
            LogHelper.e(TAG, "getObject " + className + " failed: " + e);
            return null;
        }
    }

    /**
     * Value of a static field as a string; null when the class or field is missing.
     */
    public static String reflectGetValue(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // get(null) works only for static fields; an instance field throws here and gives
            // null.
            Object value = field.get(null);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            LogHelper.e(TAG, "reflectGetValue " + className + "." + fieldName + " failed: " + e);
            return null;
        }
    }
}
