/*
 * String checks and dotted paths.
 */
package kd.wtc.wtbs.common.util;

/**
 * 字符串工具类
 */
public final class WTCStringUtils {
    private WTCStringUtils() {
    }

    /**
     * Only null and the zero-length string count as empty; a string of spaces is not empty.
     */
    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static String joinOnDot(String... parts) {
        // joinOnDot("org", "id") gives "org.id", and calling it with no parts gives an empty
        // string.
        return String.join(".", parts);
    }
}
