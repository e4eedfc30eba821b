/*
 * Messages on who may operate a bill.
 */
package kd.wtc.wtbs.common.bill;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据通用提示语
 */
public final class BillCommonKDString {
    /**
     * The resource project under which all five messages are loaded; each message has its own key
     * within it.
     */
    private static final String PROJECT = "wtc-wtbs-common";

    private BillCommonKDString() {
    }

    /**
     * Each method here passes opName as the single argument for the %s in its default text.
     */
    public static String noAllowHeSelf(String opName) {
        return ResManager.loadKDString("不允许%s他人申请的单据。", "BillCommonKDString_0", PROJECT, opName);
    }

    public static String notAllowOtherForMe(String opName) {
        return ResManager.loadKDString("不可%s他人为我申请的单据。", "BillCommonKDString_1", PROJECT, opName);
    }

    public static String onlyOpSelf(String opName) {
        return ResManager.loadKDString("只能%s自己申请的单据。", "BillCommonKDString_2", PROJECT, opName);
    }

    public static String onlySelfApplierCanDelete(String opName) {
        return ResManager.loadKDString("只有申请人本人才能%s单据。", "BillCommonKDString_3", PROJECT, opName);
    }

    public static String notAllowOtherPage(String opName) {
        return ResManager.loadKDString("为自己申请的单据不允许在此页面%s。", "BillCommonKDString_4", PROJECT, opName);
    }
}
