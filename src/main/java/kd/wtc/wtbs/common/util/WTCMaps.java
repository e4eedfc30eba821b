/*
 * Map checks.
 */
package kd.wtc.wtbs.common.util;

import java.util.Map;

/**
 * Map工具类
 */
public final class WTCMaps {
    private WTCMaps() {
    }

    /**
     * Null counts as empty, so a null map returns false.
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
