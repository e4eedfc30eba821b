/*
 * Batch bill operation that loads the creator field. Unless the call comes from a workflow, it
 * adds the bill business-type validator whenever the common service reports that this check is
 * switched on.
 */
package kd.wtc.wtbs.opplugin.web.bill.batchbill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillWorkFlowService;
import kd.wtc.wtbs.opplugin.web.bill.batchbill.validator.BatchBillOperationCtrlValidator;

/**
 * 批量单据操作
 *
 */
public final class BatchBillOperationCtrlOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("creator");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The base validators are added before the early return, so workflow calls still get them.
        super.onAddValidators(args);
        // 审批流操作不加校验器
        if (BillWorkFlowService.isFromWF(this.getOption())) {
            return;
        }
        // 操作时是否校验单据业务类型
        if (BillCommonService.getInstance().isCheckBillBusTypeOnOp()) {
            args.addValidator(new BatchBillOperationCtrlValidator());
        }
    }
}
