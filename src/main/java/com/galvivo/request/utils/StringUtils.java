/*
 * format returns its argument unchanged, null included.
 */
package com.galvivo.request.utils;

/**
 * Gives the init values as they are.
 */
public class StringUtils {
    public static String format(String value) {
        return value;
    }
}
