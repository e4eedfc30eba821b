/*
 * Tells whether an operation comes from the workflow.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.OperateOption;

/**
 * 单据工作流服务
 */
public final class BillWorkFlowService {
    private BillWorkFlowService() {
    }

    /**
     * 操作参数wf为true(不区分大小写)时为工作流操作
     */
    public static boolean isFromWF(OperateOption option) {
        return "true".equalsIgnoreCase(option.getVariableValue("wf"));
    }
}
