package com.daldanex.utils;

public class ObjectUtils {
    /** The number that str holds, or defaultValue when it holds none. */
    public static long convertTolong(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
