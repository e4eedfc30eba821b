/*
 * Hash map factory.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

/**
 * Map工具类：按预期大小创建HashMap
 */
public final class Maps {
    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        // Divides by the default load factor 0.75 and adds one, so expectedSize entries fit
        // without a resize. For example, 10 gives 13 plus 1, a capacity of 14.
        return new HashMap<>((int) (expectedSize / 0.75F) + 1);
    }
}
