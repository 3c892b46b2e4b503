/*
 * Checks text for emptiness: anything that trim reduces to nothing, such as a tab and a space,
 * counts as empty.
 */
package com.dalnetix.providerchina.utils;

public class StringUtil {
    /**
     * Null, empty and blank text all count as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
