// Stand-in for the Weex page engine's value helpers (Weex is not served here): reads a property
// value the page sent (string, number or boolean) as the type a component wants.
package com.taobao.weex.utils;

public class WXUtils {

    public static String getString(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value instanceof String ? (String) value : value.toString();
    }

    /** A Boolean, or the text "true"/"false"; anything else gives the default. */
    public static Boolean getBoolean(Object value, Boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    /** A number, or its text with an optional "px" unit; anything else gives the default. */
    public static Float getFloat(Object value, Float defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString().trim();
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** As getFloat, with the fraction dropped: "15px" gives 15. */
    public static Integer getInteger(Object value, Integer defaultValue) {
        Float number = getFloat(value, null);
        return number == null ? defaultValue : Integer.valueOf(number.intValue());
    }
}
