/*
 * Checks save and discard requests against each bill's status as stored in the database, not the
 * in-memory value. One query fetches the status for all bills in the request, keyed by id. Then
 * each bill is checked: save is allowed only for statuses "A" and "G", and discard only for "A",
 * "G" and "AP". The discard check is skipped when the option marks the call as a list operation.
 */
package kd.wtc.wtbs.opplugin.web.bill.validator;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class WTCBillStatusValidator extends HRCoreBaseBillValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // No entities means nothing to query, which also keeps dataEntities[0] below from failing.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        String operateKey = getOperateKey();
        // A set, so repeated ids are queried once. New bills with id 0 are included here but
        // skipped in the loop.
        Set<Long> queryIds = Arrays.stream(dataEntities).map(de -> de.getDataEntity().getLong("id")).collect(Collectors.toSet());
        String name = dataEntities[0].getDataEntity().getDataEntityType().getName();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);
        // Queries by the first entity's type name, so all entities are assumed to share that type.
        DynamicObject[] dbData = serviceHelper.query("id,billstatus", new QFilter[] {new QFilter("id", "in", queryIds)});
        Map<Long, String> idAndStatus = Maps.newHashMapWithExpectedSize(dbData.length);
        for (DynamicObject dbDatum : dbData) {
            idAndStatus.put(dbDatum.getLong("id"), dbDatum.getString("billstatus"));
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            long billId = dataEntity.getDataEntity().getLong("id");
            // Unsaved bills have no stored status to check against.
            if (billId == 0L) {
                continue;
            }
            String status = idAndStatus.get(billId);
            // A bill whose id is not found in the database passes both checks.
            if (status == null) {
                continue;
            }
            // 校验保存
            if (StringUtils.equals(operateKey, "save") && !StringUtils.equalsAny(status, "A", "G")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只有暂存或待重新提交的单据才允许保存。", "WTCBillStatusValidator_0", "wtc-wtbs-opplugin", new Object[0]));
            }
            // 校验废弃
            Map<String, String> variables = getOption().getVariables();
            // True only when the BILL_LIST_OP variable equals "BILL_LIST_OP_TRUE". A null variable
            // map counts as not a list operation.
            boolean isList = variables != null && variables.containsKey("BILL_LIST_OP") && HRStringUtils.equals(variables.get("BILL_LIST_OP"), "BILL_LIST_OP_TRUE");
            if (!isList && StringUtils.equals(operateKey, "discard")
                && !StringUtils.equalsAny(status, "A", "G", "AP")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("只允许废弃状态为：“暂存”、“审批通过（异常）”、“待重新提交”的单据。", "WTCBillStatusValidator_1", "wtc-wtbs-opplugin", new Object[0]));
            }
        }
    }
}
