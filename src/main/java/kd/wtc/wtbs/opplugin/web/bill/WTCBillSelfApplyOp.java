/*
 * Self-service bill operation that loads the applicant, attendance-file, creator and status
 * fields, and registers the self-service attendance-file authorization validator that works on
 * them.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.opplugin.web.bill.validator.WTCBillSelfAttFileAuthValidator;

/**
 * 自助单据操作
 *
 */
public final class WTCBillSelfApplyOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("applytyperadio");
        e.getFieldKeys().add("attfilebasef7");
        e.getFieldKeys().add("employee");
        // Adds the employee reached through the attendance file as a dotted path, so it is loaded
        // alongside the bill's own employee field.
        e.getFieldKeys().add(WTCStringUtils.joinOnDot("attfilebasef7", "employee"));
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("billstyle");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new WTCBillSelfAttFileAuthValidator());
    }
}
