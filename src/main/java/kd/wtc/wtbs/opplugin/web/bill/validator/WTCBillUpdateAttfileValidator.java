/*
 * Keeps each bill's attendance-file version field in step with the newest version, and rejects
 * bills whose file the user cannot access under the current app and entity. A first pass collects
 * the file ids from every bill with the version field set. One service call then returns the top
 * version per file, limited by the file permission settings. A second pass compares each bill with
 * that result. An outdated version is replaced in place with a warning. A missing result becomes
 * an error.
 */
package kd.wtc.wtbs.opplugin.web.bill.validator;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRCoreBaseBillValidator;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.time.StopWatch;

/**
 * 更新档案信息校验器
 * 最新档案版本发生变更时更新为最新版本并提示, 无档案权限时报错
 **/
public class WTCBillUpdateAttfileValidator extends HRCoreBaseBillValidator {
    private static final Log LOG = LogFactory.getLog(WTCBillUpdateAttfileValidator.class);

    /**
     * The stopwatch covers both the parent validation and the file check, and the cost is logged.
     */
    @Override
    public void validate() {
        StopWatch stopWatch = StopWatch.createStarted();
        super.validate();
        checkAttfileChange();
        stopWatch.stop();
        LOG.info("WTCBillUpdateAttfileValidator.validate>cost:{}",stopWatch.getTime());
    }


    /**
     * 校验档案版本变更及档案权限
     */
    private void checkAttfileChange() {
        // Deduplicates file ids, so bills sharing a file cost one lookup entry.
        Set<Long> attFileBoSet = WTCCollections.modifiableEmptySet();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject formEntity = dataEntity.getDataEntity();
            // 档案字段为空时不做校验
            Object attFileDy = formEntity.get("attfilebasef7");
            if (null == attFileDy) {
                continue;
            }
            // "attfile.id" is the key that the version map returns under, and it is used again in
            // the second pass to find each bill's result.
            long attfileBo = formEntity.getLong("attfile.id");
            attFileBoSet.add(attfileBo);
        }
        BillCommonService billCommonService = new BillCommonService();
        String name = this.getEntityKey();
        // 从操作参数中获取应用id
        String appId = BillCommonService.getInstance().getAppIdFromOp(getOption());
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        applyAttr.setAttFileAuthField("attfilebasef7");
        applyAttr.setAttFileF7AuthAppId(appId);
        applyAttr.setAttFileF7AuthEntity(name);
        // The auth field, app id and entity key set above limit which files come back. A file the
        // user may not access has no entry in the map.
        Map<Long, DynamicObject> attFileVersionMap = billCommonService.getAttFileBoTop1(attFileBoSet, applyAttr, "");
        Map<String, String> variables = this.getOption().getVariables();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject formEntity = dataEntity.getDataEntity();
            if (null == formEntity.get("attfilebasef7")) {
                continue;
            }
            String billNo = formEntity.getString("billno");
            // The version currently stored on the bill, compared with the id of the returned
            // version below.
            long attfile = formEntity.getLong("attfilebasef7.id");
            long attfileBo = formEntity.getLong("attfile.id");
            DynamicObject attFileVersion = attFileVersionMap.get(attfileBo);
            if (attFileVersion != null) {
                Long newAttfile = attFileVersion.getLong("id");
                // For example, if the bill holds version 101 of file 5 and the map returns version
                // 102 for file 5, the field is set to version 102 and a warning is raised.
                if (!newAttfile.equals(attfile)) {
                    // 提示级别不会拦截操作, 先更新为最新档案版本
                    formEntity.set("attfilebasef7", attFileVersion);
                    String tipsInfo = ResManager.loadKDString("最新档案版本已发生变更", "WTCBillUpdateAttfileValidator_01", "wtc-wtbs-opplugin", new Object[0]);
                    // 列表操作不提示
                    if (variables == null || !variables.containsKey("BILL_LIST_OP") || !HRStringUtils.equals(variables.get("BILL_LIST_OP"), "BILL_LIST_OP_TRUE")) {
                        // Warning level, so the operation continues with the replaced version.
                        this.addMessage(dataEntity, tipsInfo, ErrorLevel.Warning);
                    }
                }
            } else {
                // Bills loaded from the database get a message naming the bill number. New,
                // unsaved bills get the generic no-access message instead.
                boolean fromDatabase = dataEntity.getDataEntity().getDataEntityState().getFromDatabase();
                String tip = ResManager.loadKDString("你没有单据%s的档案权限。", "WTCBillUpdateAttfileValidator_02", "wtc-wtbs-opplugin", new Object[]{billNo});
                if(!fromDatabase){
                    tip = ResManager.loadKDString("您没有权限访问该档案。", "WTCBillSelfAttFileAuthValidator_3", "wtc-wtbs-opplugin", new Object[0]);
                }
                this.addErrorMessage(dataEntity, tip);
            }
        }
    }
}
