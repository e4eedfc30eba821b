/*
 * Array list factory.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

/**
 * List工具类：按元素创建ArrayList
 */
public final class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Capacity equals the element count, so filling the list never resizes it; null elements
        // are kept.
        ArrayList<E> list = new ArrayList<>(elements.length);
        for (E element : elements) {
            list.add(element);
        }
        return list;
    }
}
