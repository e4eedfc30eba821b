/*
 * Requires an attendance file on every bill: a bill whose attfile is empty gets an error.
 */
package kd.wtc.wtbs.opplugin.web.bill.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;

/**
 * 考勤档案必填校验器
 */
public class WTCBillAttFileValidator extends HRCoreBaseBillValidator {
    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if (dataEntity.getDataEntity().get("attfile") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写考勤档案。",
                        "WTCBillAttFileValidator_0", "wtc-wtbs-opplugin", new Object[0]));
            }
        }
    }
}
