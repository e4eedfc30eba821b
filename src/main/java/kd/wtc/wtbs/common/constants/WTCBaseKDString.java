/*
 * Messages on applying for oneself or others.
 */
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤基础提示语
 */
public final class WTCBaseKDString {
    private static final String PROJECT = "wtc-wtbs-common";

    private WTCBaseKDString() {
    }

    /**
     * Unlike the other message classes, these two methods take no argument, and their texts have
     * no placeholder.
     */
    public static String notMeForOther() {
        return ResManager.loadKDString("为他人申请时不能选择自己。", "WTCBaseKDString_0", PROJECT);
    }

    public static String notMeForSelf() {
        return ResManager.loadKDString("为自己申请时不能为他人申请。", "WTCBaseKDString_1", PROJECT);
    }
}
