/*
 * Null-safe string comparisons.
 */
package kd.wtc.wtbs.common.util.third.util;

/**
 * 字符串比较工具类，null安全
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        // The same reference, including two nulls, counts as equal.
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        // Compares the characters, so a String and a StringBuilder holding the same text are
        // equal.
        return cs1.toString().contentEquals(cs2);
    }

    public static boolean equalsAny(CharSequence string, CharSequence... searchStrings) {
        // A null array of candidates gives false. A null candidate matches only a null string,
        // through equals.
        if (searchStrings == null) {
            return false;
        }
        for (CharSequence search : searchStrings) {
            if (equals(string, search)) {
                return true;
            }
        }
        return false;
    }
}
