/*
 * Whole-string regex matching that returns false for null; DIGITS_PATTERN also accepts the empty
 * string.
 */
package com.lansatro.hezuba.utils;

public class RegexUtils {

    public static final String DIGITS_PATTERN = "^[0-9]*$";


    public static boolean matches(String source, String pattern) {
        if (source != null) {
            return source.matches(pattern);
        }

        return false;
    }

}
