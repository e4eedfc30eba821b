/*
 * Stand-in for the host platform: a filter on one property, evaluated on records in memory.
 * Operators: "=", "in" (a collection or an array) and ">"; numbers compare by value, and a value
 * that can't be compared matches nothing.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        switch (cp) {
            case "=":
                return Objects.equals(compare(actual, value), 0);
            case ">":
                Integer order = compare(actual, value);
                return order != null && order > 0;
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return values.stream().anyMatch(item -> Objects.equals(compare(actual, item), 0));
            default:
                throw new IllegalArgumentException("unsupported operator: " + cp);
        }
    }

    /**
     * The order of two values, or null when they can't be compared.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compare(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Comparable && right != null && left.getClass() == right.getClass()) {
            return ((Comparable) left).compareTo(right);
        }
        return Objects.equals(left, right) ? 0 : null;
    }
}
