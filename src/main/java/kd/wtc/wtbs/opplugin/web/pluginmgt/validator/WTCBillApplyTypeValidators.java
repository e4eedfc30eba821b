/*
 * Rejects operations on bills depending on who applied for whom. After the base validation it
 * stops early if the option VERIFY_BILL_SOURCE_OP equals VERIFY_BILL_SOURCE_OP_FALSE, or if
 * isCheckBillBusTypeOnOp is off. Otherwise, every record in status D or B whose apply type,
 * resolved against the current employee, is OTHER_FOR_ME gets an error. On the change operation,
 * entities in CHECK_BILLS also get the other-person and self checks. Errors are added per record,
 * so one record can collect several messages.
 */
package kd.wtc.wtbs.opplugin.web.pluginmgt.validator;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * description: 单据申请类型校验器
 */
public class WTCBillApplyTypeValidators extends HRDataBaseValidator {
    /**
     * Only these entity keys reach the extra checks run on the change operation.
     */
    private static final Set<String> CHECK_BILLS = ImmutableSetUtil.of(
          "wtpm_supsignself",     //人员补签申请单 (外勤人员自助)
          "wtpm_supsignpc",       //员工补签申请单
          "wtom_otbillself",      //加班申请单(员工自助)
          "wtpm_supsignselfchange",   //人员补签申请单变更(人员自助)
          "wtom_otselfbillchange"     //加班申请单变更(员工自助)
    );

    /**
     * 禁止操作处于指定状态的他人为我申请的单据;
     * 变更操作时, 禁止操作申请类型与单据不符的单据。
     * 选项VERIFY_BILL_SOURCE_OP为VERIFY_BILL_SOURCE_OP_FALSE或未开启操作时校验单据业务类型时不校验
     */
    @Override
    public void validate() {
        super.validate();
        // Skipping needs both conditions: the key must exist and its value must equal
        // VERIFY_BILL_SOURCE_OP_FALSE. Any other value carries on with the checks.
        if (getOption().getVariables().containsKey("VERIFY_BILL_SOURCE_OP") &&
                HRStringUtils.equals(getOption().getVariableValue("VERIFY_BILL_SOURCE_OP"),
                        "VERIFY_BILL_SOURCE_OP_FALSE")) {
            return;
        }

        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();

        if (!checkBillBusTypeOnOp) {
            return;
        }

        String errorMsg = ResManager.loadKDString("禁止操作非此业务对象创建的数据。",
                "WTCBillApplyTypeValidators_0", "wtc-wtbs-opplugin", new Object[0]);
        String opName = getOperationName();
        String otherForMeMsg = ResManager.loadKDString("不可{0}他人为我申请的单据。",
                "WTCBillApplyTypeValidators_1", "wtc-wtbs-opplugin", new Object[0]);
        // The placeholder takes the operation name; for example, opName 提交 gives 不可提交他人为我申请的单据。.
        // Without a name, the generic message is used instead.
        if (HRStringUtils.isNotEmpty(opName)) {
            otherForMeMsg = MessageFormat.format(otherForMeMsg, opName);
        } else {
            otherForMeMsg = errorMsg;
        }
        // 只校验以下状态的单据
        List<String> billStatusSubmitList = Lists.newArrayList("D", "B");
        //当前员工
        Long employeeBoId = BillUnifyService.getEmployeeBoId(getOption());
        // A missing employee becomes 0L, and that value is then used both in the apply type lookup
        // and in the attfile comparison.
        long curEmployeeId = employeeBoId == null ? 0L : employeeBoId;
        String entityId = getEntityKey();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String billStatus = dynamicObject.getString("billstatus");
            // 获取单据申请类型
            BillApplyTypePlusEnum billBusType = BillCommonService.getInstance().
                    getBillApplyTypePlus(dynamicObject, curEmployeeId);
            // Both conditions are required; a bill in any other status is never flagged here,
            // whatever its apply type.
            if (billStatusSubmitList.contains(billStatus) && BillApplyTypePlusEnum.OTHER_FOR_ME == billBusType) {
                this.addErrorMessage(dataEntity, otherForMeMsg);
            }
            // The helpers below only run for keys in CHECK_BILLS. So wtpm_supsignpc is the only key
            // that takes the other-person branch, and wtpm_supsignself and wtom_otbillself are the
            // only keys that take the self branch.
            if ("change".equals(getOperateKey()) && CHECK_BILLS.contains(entityId)) {
                if (checkMeForOtherEntity(entityId)) {
                    //为他人申请单添加校验, 当员工与操作人相同后提醒操作别人申请
                    if (dynamicObject.containsProperty("attfile") && dynamicObject.getDynamicObject("attfile") != null) {
                        DynamicObject attFileDy = dynamicObject.getDynamicObject("attfile");
                        DynamicObject employeeDy = (DynamicObject) attFileDy.get("employee");
                        // Flags the record when the employee on the attendance file is the current
                        // employee.
                        if (employeeDy != null && curEmployeeId == employeeDy.getLong("id")) {
                            this.addErrorMessage(dataEntity, WTCBaseKDString.notMeForOther());
                        }
                    }
                }

                if (checkMeForSelfEntity(entityId)) {
                    //为自己申请单
                    if (dynamicObject.getBoolean("applytyperadio")) {
                        this.addErrorMessage(dataEntity, WTCBaseKDString.notMeForSelf());
                    }
                }

            }
        }
    }


    /**
     * 单据是否为为他人申请
     *
     * @param entityId 单据主实体code
     * @return 是：为他人申请
     */
    private boolean checkMeForOtherEntity(String entityId) {
        return  HRStringUtils.equals("wtpm_supsignpc",entityId) ||            // 员工补签申请单
                HRStringUtils.equals("wtom_overtimeapplybill",entityId) ||    // 加班申请单(人力资源)
                HRStringUtils.equals("wtabm_vaapply",entityId) ||            // 请假申请单(人力资源)
                HRStringUtils.equals("wtam_busitripbill",entityId);           // 出差申请单(人力资源)
    }

    /**
     * 单据是否为为自己申请
     *
     * @param entityId 单据主实体code
     * @return 是：为自己申请
     */
    private boolean checkMeForSelfEntity(String entityId) {
        // equalsAny with a single candidate works as a plain equality check here.
        return  (HRStringUtils.equals("wtpm_supsignself",entityId) ||           // 人员补签申请单 (外勤人员自助)
                StringUtils.equalsAny(entityId, "wtabm_vaapplyself") ||         // 请假申请单 (员工自助/经理自助)
                HRStringUtils.equals("wtom_otbillself",entityId) ||        // 加班申请单(员工自助)
                HRStringUtils.equals("wtam_busitripselfbill",entityId) );       // 出差申请单(外勤人员自助)
    }
}
