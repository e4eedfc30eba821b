/*
 * Checks whether the current operation may run on each bill, based on the bill's status, who
 * applied for whom, and which app the call came from. Bills whose apply type equals the batch code
 * are always rejected. Other bills are rejected only when their apply type is "0" and the service
 * flag for checking bill business type is on. For those bills, the status, the apply-type-plus
 * value and the operation key are looked up in one of two fixed tables, chosen by the app id. A
 * match gives a function that builds the error text from the operation name.
 */
package kd.wtc.wtbs.opplugin.web.bill.validator;

import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 按单据状态和申请类型校验单据操作是否允许, 批量申请单不允许操作
 */
public class WTCBillSelfAttFileAuthValidator extends HRCoreBaseBillValidator {

    /**
     * 非自助(wtss)应用下: 单据状态 -> 申请类型 -> 受限操作及提示
     */
    private static final Map<String, Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>>> BILLSTATUSOPMAP_WTAM_OTHER = ImmutableMapUtil.of("A",
            ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_HERSELF,
                    ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "submiteffect", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "delete", (Function<String, String>) BillCommonKDString::onlySelfApplierCanDelete),
                    BillApplyTypePlusEnum.ME_FOR_SELF,
                    ImmutableMapUtil.of("submiteffect", (Function<String, String>) BillCommonKDString::notAllowOtherPage)),
            "G",
            ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_HERSELF,
                    ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf)));

    /**
     * 自助(wtss)应用下: 单据状态 -> 申请类型 -> 受限操作及提示
     */
    private static final Map<String, Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>>> BILLSTATUSOPMAP_WTSS = ImmutableMapUtil.of("A",
            ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_HERSELF,
                    ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "submiteffect", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "delete", (Function<String, String>) BillCommonKDString::onlySelfApplierCanDelete),
                    BillApplyTypePlusEnum.ME_FOR_SELF,
                    ImmutableMapUtil.of("submiteffect", (Function<String, String>) BillCommonKDString::notAllowOtherPage)),
            "B",
            ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_HERSELF,
                    ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::onlyOpSelf)),
            "D",
            ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_HERSELF,
                    ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::onlyOpSelf)),
            "G",
            ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_HERSELF,
                    ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf,
                            "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf)));

    /**
     * Reads the option, the app id and the current employee once, then checks each data entity on
     * its own, so one rejected bill does not stop the others.
     */
    @Override
    public void validate() {
        super.validate();
        // 操作名称
        String opName = getOperationName();
        // 操作key
        final String operateKey = getOperateKey();

        final OperateOption option = this.getOption();
        // Stays null when the option has no "currbizappid" variable, and then the non-wtss table
        // is used.
        String appId = null;
        if (option.containsVariable("currbizappid")) {
            appId = option.getVariableValue("currbizappid");
        }
        // 当前员工id
        final Long employeeBoId = BillUnifyService.getEmployeeBoId(option);
        // A missing employee id becomes 0. The apply-type-plus value is then worked out against
        // employee 0 rather than failing on unboxing null.
        final long currEmployeeId = employeeBoId == null ? 0L : employeeBoId;
        final BillCommonService billCommonService = BillCommonService.getInstance();
        // Read once before the loop. When it is false, only the batch check below runs for every
        // bill.
        final boolean checkBillBusTypeOnOp = billCommonService.isCheckBillBusTypeOnOp();

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            final Object applyType = dataEntity.getValue("applytyperadio");
            // 批量申请单,报错不让操作
            if (BillApplyTypeEnum.BATCH.getCode().equals(applyType)) {
                // The batch check comes before the flag and apply-type filter, so batch bills are
                // rejected even when the business-type check is switched off.
                addErrorMessage(dataEntity, BatchBillKDString.canNotOpBatchBill(opName));
                continue;
            }
            // Only apply type "0" goes on to the table lookup. Any other value, including null,
            // passes with no error.
            if (!"0".equals(applyType) || !checkBillBusTypeOnOp) {
                continue;
            }
            final DynamicObject dynamicObject = dataEntity.getDataEntity();
            // 单据状态
            final String billStatus = dynamicObject.getString("billstatus");
            // 申请类型
            final BillApplyTypePlusEnum billApplyTypePlus = billCommonService.getBillApplyTypePlus(dynamicObject, currEmployeeId);
            final Map<String, Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>>> map;
            // The wtss table has extra entries for statuses "B" and "D". For example, status "B"
            // with OTHER_FOR_HERSELF and operation key "unsubmit" is rejected under wtss but
            // passes under any other app id, because the other table has no "B" key.
            if ("wtss".equals(appId)) {
                map = BILLSTATUSOPMAP_WTSS;
            } else {
                map = BILLSTATUSOPMAP_WTAM_OTHER;
            }
            // A three-level lookup: status, then apply-type-plus, then operation key. An error is
            // added only when all three levels match. Any gap lets the bill through.
            final Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>> opMapByApplyType = map.get(billStatus);
            if (!WTCCollections.isEmpty(opMapByApplyType)) {
                final Map<String, Function<String, String>> opFunctionMap = opMapByApplyType.get(billApplyTypePlus);
                if (!WTCCollections.isEmpty(opFunctionMap)) {
                    final Function<String, String> opFunction = opFunctionMap.get(operateKey);
                    if (opFunction != null) {
                        // The stored function turns the operation name into the message. "delete"
                        // under status "A" uses a different message from the "submit" and
                        // "discard" entries.
                        addErrorMessage(dataEntity, opFunction.apply(opName));
                    }
                }
            }
        }
    }
}
