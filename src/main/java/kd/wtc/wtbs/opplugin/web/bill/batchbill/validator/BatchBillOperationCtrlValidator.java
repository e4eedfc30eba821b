/*
 * Rejects operations on unified bills that someone other than the current user created. validate
 * returns at once when the operation carries the wf variable set to true. Otherwise it asks
 * BatchBillUnifyService for the entities without earlier validation errors and passes them to
 * beginValidate, which compares each bill's creator with the current user.
 */
package kd.wtc.wtbs.opplugin.web.bill.batchbill.validator;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;

/**
 * @desc 只能操作自己创建的统一单据。
 */
public class BatchBillOperationCtrlValidator extends AbstractValidator {

    @Override
    public void validate() {
        //工作流中发生该类验证时，跳过此验证
        if (getOption().containsVariable("wf") && getOption().getVariableValue("wf").equalsIgnoreCase("true")) {
            // Returning before any check means workflow-driven operations are never blocked here,
            // whoever created the bill.
            return;
        }

        //获取有效数据
        List<ExtendedDataEntity> successDataEntities = BatchBillUnifyService.getInstance().getSuccessDataEntities(getDataEntities(), getValidateContext().getValidateResults().getValidateErrors());

        //业务校验：只允许操作自己创建的统一类单据
        beginValidate(successDataEntities);
    }


    /**
     * 只允许操作自己创建的统一类单据
     */
    private void beginValidate(List<ExtendedDataEntity> successDataEntities) {

        long currUserId = RequestContext.get().getCurrUserId();
        String operationName = getOperationName();
        // The message is built once from the operation name and reused for every failing bill.
        String errorMsg = BatchBillKDString.canNotOpOtherCreateBill(operationName);

        // Only entities that passed the earlier validators are examined, so a bill that already
        // has an error gets no second message from here.
        for (ExtendedDataEntity extendedDataEntity : successDataEntities) {

            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // E.g. current user 7: creator 7 passes, creator 5 fails, and creator 0 is not
            // checked.
            long createId = dataEntity.getLong("creator.id");
            //creator为空时不校验
            if (createId != 0L && currUserId != createId) {
                addErrorMessage(extendedDataEntity, errorMsg);
            }

        }

    }


}
