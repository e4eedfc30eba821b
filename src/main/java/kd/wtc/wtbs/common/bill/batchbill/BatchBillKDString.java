/*
 * Messages on batch bills.
 */
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量单据提示语
 */
public final class BatchBillKDString {
    /**
     * The resource project shared with the other message classes, with keys of its own.
     */
    private static final String PROJECT = "wtc-wtbs-common";

    private BatchBillKDString() {
    }

    /**
     * opName fills the %s in the default text.
     */
    public static String canNotOpBatchBill(String opName) {
        return ResManager.loadKDString("批量申请的单据不允许%s。", "BatchBillKDString_0", PROJECT, opName);
    }

    public static String canNotOpOtherCreateBill(String opName) {
        return ResManager.loadKDString("只能%s自己创建的单据。", "BatchBillKDString_1", PROJECT, opName);
    }
}
