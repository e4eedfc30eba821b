/*
 * Date conversion.
 */
package kd.wtc.wtbs.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * 日期工具类
 */
public final class WTCDateUtils {
    private WTCDateUtils() {
    }

    public static Date toDate(LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // Reads the local date-time in the JVM's default zone, so the same input gives different
        // instants on servers set to different zones.
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
