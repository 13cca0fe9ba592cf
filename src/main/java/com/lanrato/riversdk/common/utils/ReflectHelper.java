package com.lanrato.riversdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection helpers.
 */
public class ReflectHelper {

    /**
     * Field name to value of each static String field of the named class; empty when the class
     * is not found.
     */
    public static Map<String, String> getStaticFieldMap(String className) {
        Map<String, String> map = new HashMap<>();
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    field.setAccessible(true);
                    map.put(field.getName(), (String) field.get(null));
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return map;
    }
}
