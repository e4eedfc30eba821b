/*
 * Checks change bills on save, submit and submiteffect. A bill with a parent may only change a
 * bill that is stored and audited: one query loads the status of all parents, and a bill whose
 * parent is missing or not in status "C" gets an error. Bills without a parent pass.
 */
package kd.wtc.wtbs.opplugin.web.bill.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 单据变更校验器：只能变更已审核的单据
 */
public class WTCBillApplyChangeValidator extends HRCoreBaseBillValidator {
    @Override
    public void validate() {
        super.validate();
        if (!StringUtils.equalsAny(getOperateKey(), "save", "submit", "submiteffect")) {
            return;
        }
        Set<Long> parentIds = new HashSet<>();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            long parentId = dataEntity.getDataEntity().getLong("parent");
            if (parentId != 0L) {
                parentIds.add(parentId);
            }
        }
        if (parentIds.isEmpty()) {
            return;
        }
        DynamicObject[] parents = new HRBaseServiceHelper(getEntityKey())
                .query("id,billstatus", new QFilter[] {new QFilter("id", "in", parentIds)});
        Map<Long, String> parentStatus = new HashMap<>(parents.length);
        for (DynamicObject parent : parents) {
            parentStatus.put(parent.getLong("id"), parent.getString("billstatus"));
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            long parentId = dataEntity.getDataEntity().getLong("parent");
            // A parent that is not stored has no status and fails like an unaudited one.
            if (parentId != 0L && !"C".equals(parentStatus.get(parentId))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只能变更已审核的单据。",
                        "WTCBillApplyChangeValidator_0", "wtc-wtbs-opplugin", new Object[0]));
            }
        }
    }
}
