/*
 * Snapshots are taken of saved data only: a record without an id, never saved, gets an error.
 */
package kd.wtc.wtbs.opplugin.web.his.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 快照保存校验器：只能对已保存的数据保存快照
 */
public class WTCSnapValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if (dataEntity.getDataEntity().getLong("id") == 0L) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只能对已保存的数据保存快照。",
                        "WTCSnapValidator_0", "wtc-wtbs-opplugin", new Object[0]));
            }
        }
    }
}
