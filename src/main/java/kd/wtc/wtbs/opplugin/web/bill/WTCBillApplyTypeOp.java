/*
 * Handles bill types: loads the fields chosen by WtbsBusinessUtils for this bill's entity type and
 * registers WTCBillApplyTypeValidators.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.opplugin.web.pluginmgt.validator.WTCBillApplyTypeValidators;

/**
 * @Description: 业务单据类型-操作插件
 */
public final class WTCBillApplyTypeOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds these fields on top of those the base class prepares.
        WtbsBusinessUtils.onPreparePropertys(e, this.billEntityType);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.addValidator(new WTCBillApplyTypeValidators());
    }
}
