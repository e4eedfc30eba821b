/*
 * Operation for changing a bill's attendance file: it loads the attfile and attfilebasef7 fields
 * and registers the validator that checks the change using them.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.opplugin.web.bill.validator.WTCBillUpdateAttfileValidator;

/**
 * 单据变更考勤档案Op
 */
public final class WTCBillUpdateAttfileOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("attfile");
        e.getFieldKeys().add("attfilebasef7");
    }

    /**
     * 单据变更考勤档案校验规则
     * @param e 操作事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new WTCBillUpdateAttfileValidator());
    }

}
