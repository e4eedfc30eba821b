package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

/**
 * Map工具类，对应通用类库中的同名工具，使用纯JDK代码实现
 */
public final class Maps {
    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return new HashMap<>((int) (expectedSize / 0.75F) + 1);
    }
}
