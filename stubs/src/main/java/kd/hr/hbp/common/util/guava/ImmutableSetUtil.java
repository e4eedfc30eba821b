/*
 * Stand-in for the host platform: unmodifiable sets.
 */
package kd.hr.hbp.common.util.guava;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps first-seen order, drops duplicates and refuses changes.
 */
public final class ImmutableSetUtil {
    private ImmutableSetUtil() {
    }

    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }
}
