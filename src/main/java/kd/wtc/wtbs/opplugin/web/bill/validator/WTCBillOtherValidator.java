/*
 * Runs extra checks on ordinary attendance bills and then the parent validator's own checks.
 * validate first gathers shared inputs once: the app id and employee id from the operation option,
 * the current user, the org of each bill's file version from one query, and the rule config for
 * this entity and operation. Each bill is then checked in turn. Batch bills are refused. Bills
 * with apply type 1 must have a creator and must keep the file's org unless they are a change.
 * They must not be self-applications by the current user, and they must not hit a status, applier
 * and operation combination listed in one of the two message maps.
 */
package kd.wtc.wtbs.opplugin.web.bill.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.bizrule.BillBizRuleConfig;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.bill.BillApplyTypePlusEnum;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @description  考勤流程管理{单据}特殊类校验服务
 */
public class WTCBillOtherValidator extends HRCoreBaseBillValidator {
    /**
     * Used only for the debug trace of creator id and bill status.
     */
    private static final Log LOG = LogFactory.getLog(WTCBillOtherValidator.class);

    //单据状态与不可用操作提示映射关系Map， 注意： 该Map用于appId不为wtss的情况
    private static final Map<String, Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>>> BILLSTATUSOPMAP_WTAM_OTHER = ImmutableMapUtil.of(
            "A", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_OTHER, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "submiteffect", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "delete", (Function<String, String>) BillCommonKDString::noAllowHeSelf)
                    , BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "submiteffect", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "delete", (Function<String, String>) BillCommonKDString::noAllowHeSelf)
            )
            , "B", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::notAllowOtherForMe))
            , "D", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::notAllowOtherForMe))
            , "G", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_OTHER, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf)
                    , BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf))
    );


    //单据状态与不可用操作提示映射关系Map， 注意： 该Map用于appId为wtss的情况
    private static final Map<String, Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>>> BILLSTATUSOPMAP_WTSS = ImmutableMapUtil.of(
            "A", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_OTHER, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "submiteffect", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "delete", (Function<String, String>) BillCommonKDString::noAllowHeSelf)
                    , BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "submiteffect", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "delete", (Function<String, String>) BillCommonKDString::noAllowHeSelf)
                    , BillApplyTypePlusEnum.ME_FOR_OTHER, ImmutableMapUtil.of("submiteffect", (Function<String, String>) BillCommonKDString::noAllowHeSelf)
            )
            , "B", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::onlyOpSelf)
                    , BillApplyTypePlusEnum.OTHER_FOR_OTHER, ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::onlyOpSelf))
            , "D", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::onlyOpSelf)
                    , BillApplyTypePlusEnum.OTHER_FOR_OTHER, ImmutableMapUtil.of("unsubmit", (Function<String, String>) BillCommonKDString::onlyOpSelf))
            , "G", ImmutableMapUtil.of(BillApplyTypePlusEnum.OTHER_FOR_OTHER, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                    , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf)
                    , BillApplyTypePlusEnum.OTHER_FOR_ME, ImmutableMapUtil.of("submit", (Function<String, String>) BillCommonKDString::noAllowHeSelf
                            , "discard", (Function<String, String>) BillCommonKDString::noAllowHeSelf))
    );


    @Override
    public void validate() {
        String opName = getOperationName();
        String operateKey = getOperateKey();
        OperateOption option = getOption();
        String appId = null;
        // appId stays null when the option lacks currbizappid, and null later selects the non-wtss
        // map.
        if (option.containsVariable("currbizappid")) {
            appId = option.getVariableValue("currbizappid");
        }
        Long curAttEmployeeId = BillUnifyService.getEmployeeBoId(option);
        // A missing employee becomes 0, so the equals call and the applier lookup below never
        // receive null.
        curAttEmployeeId = (curAttEmployeeId == null) ? 0L : curAttEmployeeId;
        //当前用户id
        long currUserId = RequestContext.get().getCurrUserId();
        BillCommonService billCommonService = BillCommonService.getInstance();
        // 是否在操作时校验单据业务类型
        boolean checkBillBusTypeOnOp = billCommonService.isCheckBillBusTypeOnOp();
        // 档案
        List<Object> ids = Arrays.stream(getDataEntities()).map(dataEntity -> WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "attfilebasef7")).filter(id -> id != null).collect(Collectors.toList());
        // One query for all bills' file versions, asking only for id and org; bills without
        // attfilebasef7 were already filtered out of ids.
        List<DynamicObject> atts = AttFileQueryHelper.queryAttFileByIds("id,org.id", ids);
        // Maps file id to org id; a repeated id keeps the first row, so toMap does not throw on
        // duplicates. A bill whose file is absent from the result gets null here.
        Map<Long, Long> idToOrgIdMap = atts.stream().collect(Collectors.toMap(att -> att.getLong("id"), att -> att.getLong("org.id"),(existing, replacement) -> existing));
        // 校验规则
        BillBizRuleConfig bizRuleConfig = BillBizRuleConfig.getInstance(getEntityKey(), getOperateKey());
        // The self-application check applies only to save, submit and submiteffect, in addition to
        // the rule-config gate below.
        boolean isCheckApplyForSelf = Lists.newArrayList("save", "submit", "submiteffect").contains(getOperateKey());

        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            //批量单据不允许执行该操作
            Object applyType = dataEntity.getValue("applytyperadio");
            // Batch bills get an error and none of the further checks.
            if (BillApplyTypeEnum.BATCH.getCode().equals(applyType)) {
                this.addErrorMessage(dataEntity, BatchBillKDString.canNotOpBatchBill(opName));
            } else if ("1".equals(applyType)) {
                // 操作人校验 判断开始
                Object operator = dataEntity.getValue("creator");

                // Without a creator there is no operator id for the later checks, so the bill is
                // rejected and skipped.
                if (operator == null) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“创建人”。", "WTCBillOtherValidator_0", "wtc-wtbs-opplugin", new Object[0]));
                    continue;
                }

                long operatorId = ((DynamicObject) operator).getLong("id");
                // String.valueOf turns a null status into the text null, which matches no key in
                // the status maps, so no status message follows.
                String billstatus = String.valueOf(dataEntity.getValue("billstatus"));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("WTCBillOtherValidator_validate creatorId={},billStatus = {}", operatorId, billstatus);
                }
                // 单据上没有人员时跳过后续校验
                Object employeeObject = dataEntity.getValue("employee");
                // No employee means the org, self-application and status checks are all skipped
                // for this bill, with no error.
                if (employeeObject == null) {
                    continue;
                }

                //档案的考勤管理组织和单据上考勤管理组织不同的情况下，校验失败
                if (StringUtils.equalsAny(operateKey, "submit", "save", "submiteffect")) {
                    // Only bills whose ischange is null or false are compared; true, or a value
                    // that isn't a Boolean, skips the org comparison.
                    if (null == dataEntity.getValue("ischange") || (dataEntity.getValue("ischange") instanceof Boolean && !(Boolean) dataEntity.getValue("ischange"))) {
                        Long orgId = WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "org");
                        Long attOrgId = idToOrgIdMap.get(WTCDynamicObjectUtils.getBaseDataId(dataEntity.getDataEntity(), "attfilebasef7"));
                        // E.g. bill org 100 with file org 200 fails, and 100 with 100 passes; a
                        // file missing from the query gives null, which also fails. continue skips
                        // the self-application and status checks for this bill.
                        if (!orgId.equals(attOrgId)) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("档案的考勤管理组织和单据填写的考勤管理组织不一致，请调整。", "WTCBillOtherValidator_5", "wtc-wtbs-opplugin", new Object[0]));
                            continue;
                        }
                    }
                }
                // 判断是否代自己发起申请
                if (bizRuleConfig.canDoRun("kd.wtc.wtbs.opplugin.web.bill.validation.BillOtherApplyForSelfValidator")) {
                    //获取单据上的人员id
                    long employeeId = 0L;
                    // The employee value may be a loaded object or a bare id; any other form
                    // leaves 0.
                    if (employeeObject instanceof DynamicObject) {
                        employeeId = ((DynamicObject) employeeObject).getLong("id");
                    } else if (employeeObject instanceof Long) {
                        employeeId = (Long) employeeObject;
                    }

                    // All three must hold: the current user created the bill, the bill's employee
                    // is the option's employee, and the operation is save, submit or submiteffect.
                    // E.g. creator 7, current user 7, option employee 300 and bill employee 300 on
                    // submit fails. No continue follows, so the status check can add a second
                    // message.
                    if (operatorId == currUserId && curAttEmployeeId.equals(employeeId) && isCheckApplyForSelf) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("不可代自己发起申请操作。", "WTCBillOtherValidator_2", "wtc-wtbs-opplugin", new Object[0]));
                    }
                }
                // 判断是否代自己发起申请 判断结束
                if (checkBillBusTypeOnOp) {
                    //操作人与该单据满足哪个权限控制条件，获取该单据不可进行的操作提示
                    BillApplyTypePlusEnum billApplyTypePlus = billCommonService.getBillApplyTypePlus(dataEntity.getDataEntity(), curAttEmployeeId);
                    // 获取map映射 并判断当前单据可能得操作项
                    Map<String, Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>>> map =
                            "wtss".equals(appId)? BILLSTATUSOPMAP_WTSS: BILLSTATUSOPMAP_WTAM_OTHER;
                    // The lookup has three levels: status, then applier relation, then operation
                    // key, and a missing level means no message. E.g. status B, OTHER_FOR_OTHER
                    // and unsubmit yields onlyOpSelf in the wtss map, but the other map has no
                    // OTHER_FOR_OTHER entry under B, so the bill passes.
                    Map<BillApplyTypePlusEnum, Map<String, Function<String, String>>> buTypeOpMsgMap = map.get(billstatus);
                    if (!WTCCollections.isEmpty(buTypeOpMsgMap)) {
                        Map<String, Function<String, String>> opMsgMap = buTypeOpMsgMap.get(billApplyTypePlus);
                        if(!WTCCollections.isEmpty(opMsgMap)){
                            Function<String, String> msgFun = opMsgMap.get(operateKey);
                            if (msgFun != null) {
                                // The chosen function receives the operation name and builds the
                                // message text from it.
                                addErrorMessage(dataEntity, msgFun.apply(opName));
                            }
                        }
                    }
                }
            }
        }
        // The parent's checks run after the loop over all bills, including bills this loop already
        // marked with errors.
        super.validate();
    }
}
