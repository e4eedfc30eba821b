/*
 * Collection and map checks.
 */
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 集合工具类
 */
public final class WTCCollections {
    private WTCCollections() {
    }

    /**
     * Null counts as empty, so a null collection gives isEmpty true and isNotEmpty false.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Returns a new HashSet on each call, so callers may add to it without affecting anyone else.
     */
    public static <T> Set<T> modifiableEmptySet() {
        return new HashSet<>();
    }
}
