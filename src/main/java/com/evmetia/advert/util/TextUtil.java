/*
 * Emptiness checks that accept null. A string of only spaces counts as not empty.
 */
package com.evmetia.advert.util;

/**
 * 字符串判空，null 视为空
 */
public class TextUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
