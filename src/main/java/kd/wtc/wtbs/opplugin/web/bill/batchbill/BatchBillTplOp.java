/*
 * Operation plugin for batch bill templates, whose entryentity rows are the single bills. While
 * validators are being added, it fills empty entry bill numbers from a coding rule. Inside the
 * transaction, for the operations in HANDLEOPERATEOPS, it stamps the submitter on submit, sets
 * originalid on non-change templates, and copies the template's audit fields, status, org and
 * change flag down to every entry. onPreparePropertys loads every field of the entity because the
 * transaction hook reads many header and entry fields.
 */
package kd.wtc.wtbs.opplugin.web.bill.batchbill;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillDataSyncService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.opplugin.web.bill.batchbill.validator.BatchBillTplValidator;

/**
 * 批量单据模板操作
 *
 */
public final class BatchBillTplOp extends HRDataBaseOp {

    /**
     * Cached by initCurrInfo on the first submit and reused for every later template in the same
     * operation; zero and null mean not read yet.
     */
    private long currUserId = 0L;
    private Date currDateTime = null;
    private static final Map<String, String> BILLAUDITSTATUS_MAP = ImmutableMapUtil.of(
            "A", "A",
            "B", "B",
            "C", "C",
            "D", "B",
            "E", "A",
            "F", "F",
            "G", "A");
    /**
     * Maps a batch entity to the coding-rule entity used for its entry bill numbers; an entity
     * missing here gets no generated entry numbers.
     */
    private static final Map<String, String> BILLNOENTITY_MAP = ImmutableMapUtil.of(
            "wtabm_batchvaapply", "wtabm_batchvaapply_code",
            "wtabm_batchvaupdate", "wtabm_batchvaupdate_code",
            "wtam_batchbusitrip", "wtam_batchbusitrip_code",
            "wtam_batchbusiupdate", "wtam_batchbusiupdate_code",
            "wtom_batchotapply", "wtom_batchotapply_code",
            "wtom_batchotupdate", "wtom_batchotupdate_code");
    /**
     * Batch entities whose entries are flagged isnewbill; for others, e.g. wtabm_batchvaapply, the
     * entry flag is left as it was.
     */
    private static final Set<String> ISNEWBILL_ENTITIES = ImmutableSetUtil.of(
            "wtom_batchotupdate", "wtom_batchotapply",
            "wtam_batchbusitrip", "wtam_batchbusiupdate");
    /**
     * Operation keys that trigger the transaction-time stamping and copying; any other key leaves
     * the data as loaded.
     */
    private static final List<String> HANDLEOPERATEOPS = Lists.newArrayList("save", "submit", "submiteffect", "unsubmit", "discard", "audit", "wfauditnotpass", "wfrejecttosubmit");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        //批量单据实体的所有字段
        List<String> props = BillCommonService.collectEntityAllProp(this.billEntityType);
        args.getFieldKeys().addAll(props);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        //自动生成批量单据分录上的单据号
        if (args.getDataEntities() != null && args.getDataEntities().length != 0) {
            for (DynamicObject dataEntity : args.getDataEntities()) {
                this.setBatchBillEntryBillNo(dataEntity);
            }
        }
        args.addValidator(new BatchBillTplValidator());
    }

    /**
     * 记录提交信息、原始单据ID，并将单据模板的信息同步到分录子单据
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // The base hook runs first; empty input or an unlisted operation key then ends the method
        // with nothing changed.
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        if(dataEntities == null || dataEntities.length == 0){
            return;
        }
        String operateKey = args.getOperationKey();
        if (!HANDLEOPERATEOPS.contains(operateKey)) {
            return;
        }
        for (DynamicObject batchBillDy : dataEntities) {
            this.setSubmitInfo(batchBillDy, operateKey);
            this.setOriginalId(batchBillDy, false);
            DynamicObjectType batchBillType = batchBillDy.getDynamicObjectType();
            String entityName = batchBillType.getName();
            DynamicObjectCollection singleBillColl = batchBillDy.getDynamicObjectCollection("entryentity");
            // Entity types for attendance files and employees, read once per template and passed
            // to the employee sync of every entry.
            DynamicObjectType attFileType = EntityMetadataCache.getDataEntityType("wtp_attfilebase");
            DynamicObjectType employeeType = EntityMetadataCache.getDataEntityType("hrpi_employee");
            //单据模板的信息同步到子单据
            for (int index = 0; index < singleBillColl.size(); index++) {
                DynamicObject singleBillDy = singleBillColl.get(index);
                BillDataSyncService.syncBillEmployeeData(singleBillDy, attFileType, employeeType);
                singleBillDy.set("entrycreator", batchBillDy.get("creator"));
                singleBillDy.set("entrycreatetime", batchBillDy.get("createtime"));
                singleBillDy.set("entrymodifier", batchBillDy.get("modifier"));
                singleBillDy.set("entrymodifytime", batchBillDy.get("modifytime"));
                singleBillDy.set("entryauditor", batchBillDy.get("auditor"));
                singleBillDy.set("entryauditdate", batchBillDy.get("auditdate"));
                singleBillDy.set("entrysubmitter", batchBillDy.get("submitter"));
                singleBillDy.set("entrysubmittime", batchBillDy.get("submittime"));
                if (ISNEWBILL_ENTITIES.contains(entityName)) {
                    // Only ever set to true here; it is never cleared for other entities.
                    singleBillDy.set("isnewbill", true);
                }
                Object entryOrg = singleBillDy.get("entryorg");
                // An entry's own org is kept; otherwise it takes the org of its attendance file,
                // and the template's org only when there is no file.
                if (entryOrg == null) {
                    DynamicObject attFileVDy = singleBillDy.getDynamicObject("attfilebasef7");
                    if (attFileVDy != null) {
                        singleBillDy.set("entryorg", attFileVDy.get("org"));
                    } else {
                        singleBillDy.set("entryorg", batchBillDy.get("org"));
                    }
                }
                singleBillDy.set("entryisexistsworkflow", batchBillDy.get("isexistsworkflow"));
                singleBillDy.set("entrybillstatus", batchBillDy.get("billstatus"));
                // The change flag must be copied before setOriginalId runs on the entry below,
                // since that call reads entryischangebill.
                singleBillDy.set("entryischangebill", batchBillDy.get("ischangebill"));
                singleBillDy.set("batchbillno", batchBillDy.getString("billno"));
                this.setOriginalId(singleBillDy, true);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
    }

    /**
     * 单据模板和批量单据分录中上“原始单据ID”获值
     */
    private void setOriginalId(DynamicObject batchBillDy, boolean isEntry) {
        // Reads ischangebill on a template or entryischangebill on an entry; only a non-change
        // bill gets its own id as original id, while a change bill keeps whatever value it already
        // has. For example, an entry with id 42 and the flag false gets entryoriginalid 42.
        boolean isChangeBill;
        if (isEntry) {
            isChangeBill = batchBillDy.getBoolean("entryischangebill");
        } else {
            isChangeBill = batchBillDy.getBoolean("ischangebill");
        }
        if (!isChangeBill) {
            if (isEntry) {
                batchBillDy.set("entryoriginalid", batchBillDy.get("id"));
            } else {
                batchBillDy.set("originalid", batchBillDy.get("id"));
            }
        }
    }

    //提交时将当前用户和提交时间记录到批量单据中
    private void setSubmitInfo(DynamicObject batchBillDy, String operateKey) {
        // Only submit and submiteffect record the submitter; the other listed operations leave
        // submitter and submit time unchanged.
        if ("submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            this.initCurrInfo();
            batchBillDy.set("submitter", this.currUserId);
            batchBillDy.set("submittime", this.currDateTime);
        }
    }

    //批量单据分录上的单据号
    private void setBatchBillEntryBillNo(DynamicObject batchBillDy) {
        DynamicObjectCollection singleBillColl = batchBillDy.getDynamicObjectCollection("entryentity");
        //如果单据号都有值了，则不进行后续操作
        List<DynamicObject> billNoEmptys = singleBillColl.stream().filter(item -> HRStringUtils.isEmpty(item.getString("entrybillno")))
                .collect(Collectors.toList());
        if (WTCCollections.isEmpty(billNoEmptys)) {
            return;
        }
        String[] numbers = null;
        String entityId = batchBillDy.getDynamicObjectType().getName();
        String entryBillNoEntityId = BILLNOENTITY_MAP.get(entityId);
        //生成单据号
        if (WTCCollections.isNotEmpty(billNoEmptys) && HRStringUtils.isNotEmpty(entryBillNoEntityId)) {
            // Numbers come from the coding rule of the mapped entity, run against a new empty
            // object of that entity under the template's org id, with one number requested per
            // empty entry.
            long orgId = WTCDynamicObjectUtils.getBaseDataId(batchBillDy, "org");
            DynamicObject entryBillDy = HRBaseServiceHelper.create(entryBillNoEntityId).generateEmptyDynamicObject();
            numbers = CodeRuleServiceHelper.getBatchNumber(entryBillNoEntityId, entryBillDy,
                    String.valueOf(orgId), billNoEmptys.size());
        }
        if (null != numbers && numbers.length > 0) {
            // Numbers are handed out in entry order: with five entries where the second and fourth
            // are empty, two numbers are requested, the second entry gets numbers[0] and the
            // fourth gets numbers[1].
            for (int index = 0; index < billNoEmptys.size(); index++) {
                this.setEntryBillNo(billNoEmptys.get(index), numbers, index);
            }
        }
    }

    private void setEntryBillNo(DynamicObject singleBillDy, String[] numbers, int index) {
        // If fewer numbers came back than there are empty entries, the extra entries stay empty
        // instead of failing on the array index.
        if (HRStringUtils.isEmpty(singleBillDy.getString("entrybillno"))
                && null != numbers
                && numbers.length > index) {
            singleBillDy.set("entrybillno", numbers[index]);
        }
    }

    /**
     * 当前登录人或时间未获取过先获取，否则使用之前的值
     */
    private void initCurrInfo() {
        // Each value is read once and reused, so every template submitted in the same operation
        // gets the same submitter and timestamp.
        if (this.currUserId == 0L) {
            this.currUserId = RequestContext.get().getCurrUserId();
        }
        if (null == this.currDateTime) {
            this.currDateTime = WTCDateUtils.toDate(LocalDateTime.now());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
    }
}
