/*
 * Reads the id of the basedata held in a field.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象工具
 */
public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /**
     * 基础资料id(引用对象的id或直接存放的id), 为空时返回null
     */
    public static Long getBaseDataId(DynamicObject dataEntity, String field) {
        Object value = dataEntity.get(field);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
