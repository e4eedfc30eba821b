/*
 * Guards bill operations with a bill-status validator. After a discard operation, it marks the
 * invalid exception bills linked to the discarded bills as handled. endOperationTransaction calls
 * the base hook first, then passes the ids of all discarded bills to markExBillHandled. That
 * method loads the matching wtp_invalidexbill records by billid, sets their handle status and
 * handler, and saves them through a local save operation.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.opplugin.web.bill.validator.WTCBillStatusValidator;

/**
 * 判断单据状态，作废时将对应的无效异常单据标记为已处理
 */
public final class WTCBillVerifyStatusOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(WTCBillVerifyStatusOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new WTCBillStatusValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);
        // Only the discard operation key triggers the marking; every other operation only goes
        // through the validator.
        if ("discard".equals(args.getOperationKey())) {
            this.markExBillHandled(Arrays.stream(args.getDataEntities())
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList()));
        }
    }

    private void markExBillHandled(Collection<Long> billIds) {
        LOG.info("UnValidExBillService.markExBillHandled:{}", billIds);
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("wtp_invalidexbill");
        QFilter qFilter = new QFilter("billid", "in", billIds);
        DynamicObject[] exBillDys = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Nothing is saved when no exception bill references the discarded bills.
        if (null == exBillDys || exBillDys.length == 0) {
            return;
        }
        for (DynamicObject exBillDy : exBillDys) {
            exBillDy.set("handlestatus", "1");
            // The handler is the user running the discard, so every record in one call gets the
            // same handler.
            exBillDy.set("handler", RequestContext.get().getCurrUserId());
        }
        OperateOption operateOption = OperateOption.create();
        // These options make the save run without the usual right and data-permission checks on
        // the current user.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("save", exBillDys, operateOption);
        // A failed save is logged and then thrown as a business exception, so the failure reaches
        // the discard operation instead of only being logged.
        if (!operationResult.isSuccess()) {
            LOG.warn("markExBillHandled.save.fail:{}", operationResult);
            throw new KDBizException(String.format("save invalidExBill fail :%s", operationResult));
        }
    }


}
