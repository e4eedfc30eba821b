/*
 * Stand-in for the host platform: the coding-rule service, handing out numbers from a counter per
 * entity.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {
    private static final Map<String, Integer> COUNTERS = new HashMap<>();

    private CodeRuleServiceHelper() {
    }

    public static String[] getBatchNumber(String entityId, DynamicObject dataEntity, String orgId, int count) {
        String[] numbers = new String[count];
        for (int index = 0; index < count; index++) {
            numbers[index] = String.format("%s-%06d", entityId, COUNTERS.merge(entityId, 1, Integer::sum));
        }
        return numbers;
    }
}
