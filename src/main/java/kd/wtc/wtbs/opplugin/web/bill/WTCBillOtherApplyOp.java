/*
 * Requests the application-type, file, employee, creator and bill-status fields for the operation,
 * and registers WTCBillOtherValidator to check the bills it processes.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.opplugin.web.bill.validator.WTCBillOtherValidator;

/**
 * 其他业务申请单
 */
public final class WTCBillOtherApplyOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("applytyperadio");//申请类型
        e.getFieldKeys().add("attfilebasef7");//人员档案
        e.getFieldKeys().add("employee");// 员工
        // The dotted path loads the employee property of the record referenced by attfilebasef7,
        // not just its id.
        e.getFieldKeys().add(WTCStringUtils.joinOnDot("attfilebasef7","employee"));
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("billstatus");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The validator is added in onAddValidators, so it runs on the fields requested above.
        e.addValidator(new WTCBillOtherValidator());
    }
}
