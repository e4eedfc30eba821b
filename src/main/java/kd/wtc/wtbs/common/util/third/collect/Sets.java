/*
 * Hash set factories.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

/**
 * Set工具类：按元素或预期大小创建HashSet
 */
public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        // Duplicate elements collapse, so newHashSet(1, 1, 2) holds two elements.
        HashSet<E> set = newHashSetWithExpectedSize(elements.length);
        for (E element : elements) {
            set.add(element);
        }
        return set;
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        // Same sizing as the hash map factory: 3 gives 3 / 0.75 = 4, plus one, a capacity of 5.
        return new HashSet<>((int) (expectedSize / 0.75F) + 1);
    }
}
