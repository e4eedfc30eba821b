/*
 * Handles bill change requests. It widens the loaded fields, stamps the submitter and submit date
 * on submit, and sets a model id on save and submit. It also registers
 * WTCBillApplyChangeValidator. A failure while setting values is logged per bill and does not stop
 * the operation.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.opplugin.web.bill.validator.WTCBillApplyChangeValidator;

/**
 * @Description: 业务单据申请变更-操作插件
 */
public final class WTCBillApplyChangeOp extends HRDataBaseOp {

    /**
     * Extra field keys loaded on top of all of the bill's own fields.
     */
    private static final Set<String> NEED_LOAD_PROPERTYS;
    private static final Log LOG = LogFactory.getLog(WTCBillApplyChangeOp.class);

    static {
        NEED_LOAD_PROPERTYS = Sets.newHashSet("isnewbill", "parent");
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // Loads every bill field plus the seq of each entry entity; for example, an entry named
        // entryentity adds "entryentity.seq".
        e.getFieldKeys().addAll(billEntityType.getAllFields().keySet());

        e.getFieldKeys().addAll(billEntityType.getAllEntities().values().stream().filter(entityType -> entityType instanceof EntryType)
                .map(entityType -> entityType.getName() + "." + "seq").collect(Collectors.toList()));

        e.getFieldKeys().addAll(NEED_LOAD_PROPERTYS);
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs operationArgs) {
        final DynamicObject[] dataEntities = operationArgs.getDataEntities();
        final String operateKey = operationArgs.getOperationKey();

        long userId = RequestContext.get().getCurrUserId();
        for (final DynamicObject dynamicObject : dataEntities) {
            // A failure on one bill is logged with its id and operation key, and the loop moves on
            // to the next bill.
            try {
                // Both submit keys share this branch and keep existing values, so a resubmit keeps
                // the first submitter and date; falling into default does nothing.
                switch (operateKey) {
                    case "submit":
                    case "submiteffect":
                        if (dynamicObject.get("submitter") == null) {
                            dynamicObject.set("submitter", userId);
                        }

                        if (dynamicObject.get("submitdate") == null) {
                            dynamicObject.set("submitdate", new Date());
                        }
                    default:
                }

                if ("save".equals(operateKey) || "submiteffect".equals(operateKey) || "submit".equals(operateKey)) {

                    // Runs for save and both submit keys, with entryentity as the entry name.
                    BillCommonService.getInstance().setModelId(dynamicObject, true, "entryentity");

                }
            } catch (Exception ex) {
                //发生异常记录日志，不中断流程
                LOG.warn("设置单据值失败，dynamicObject.id: {},operateKey;{}", dynamicObject.get("id"), operateKey, ex);
            }
        }
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new WTCBillApplyChangeValidator());
    }
}
