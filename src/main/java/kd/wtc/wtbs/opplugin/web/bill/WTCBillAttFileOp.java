/*
 * Handles attendance-file bills: requests the attfile field and registers WTCBillAttFileValidator.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.wtc.wtbs.opplugin.web.bill.validator.WTCBillAttFileValidator;

/**
 * Description: 考勤档案业务单据操作插件
 */
public final class WTCBillAttFileOp extends HRCoreBaseBillOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new WTCBillAttFileValidator());
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        // attfile is the one field key this plugin requests.
        args.getFieldKeys().add("attfile");
    }
}
