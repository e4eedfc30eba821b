/*
 * Adds the fields the apply-type check reads, those the entity has, to an operation's load.
 */
package kd.wtc.wtbs.business.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 考勤业务工具
 */
public final class WtbsBusinessUtils {
    private static final List<String> APPLY_TYPE_FIELDS = Arrays.asList("billstatus", "applytyperadio", "creator", "employee", "attfile");

    private WtbsBusinessUtils() {
    }

    public static void onPreparePropertys(PreparePropertysEventArgs e, MainEntityType entityType) {
        APPLY_TYPE_FIELDS.stream().filter(entityType.getAllFields()::containsKey).forEach(e.getFieldKeys()::add);
    }
}
