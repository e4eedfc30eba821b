/*
 * Requires at least one single bill on a batch bill: a batch bill whose entryentity has no rows
 * gets an error.
 */
package kd.wtc.wtbs.opplugin.web.bill.batchbill.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;

/**
 * 批量单据模板校验器：至少填写一行单据分录
 */
public class BatchBillTplValidator extends HRCoreBaseBillValidator {
    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if (dataEntity.getDataEntity().getDynamicObjectCollection("entryentity").isEmpty()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请至少填写一行单据分录。",
                        "BatchBillTplValidator_0", "wtc-wtbs-opplugin", new Object[0]));
            }
        }
    }
}
