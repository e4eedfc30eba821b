/*
 * The start: does the host's part for one operation. It registers a leave bill type whose discard
 * operation runs WTCBillVerifyStatusOp, stores two bills and an invalid exception bill, sets the
 * current user and hands both bills to discard through the host's operation service. The draft is
 * discarded and its invalid exception bill marked handled; the status validator refuses the audited
 * one. It prints the messages and the stored invalid exception bill.
 */
package example;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.opplugin.web.bill.WTCBillVerifyStatusOp;

public final class DiscardBillExample {

    public static void main(String[] args) {
        MainEntityType billType = new MainEntityType("wtabm_vaapply");
        billType.addFields("billno", "billstatus");
        billType.addOperation("discard", "废弃", WTCBillVerifyStatusOp.class.getName());
        EntityMetadataCache.register(billType);

        HRBaseServiceHelper bills = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject draft = bill(bills, "VA-001", "A");
        DynamicObject audited = bill(bills, "VA-002", "C");
        bills.save(new DynamicObject[]{draft, audited});

        HRBaseServiceHelper exBills = new HRBaseServiceHelper("wtp_invalidexbill");
        DynamicObject exBill = exBills.generateEmptyDynamicObject();
        exBill.set("billid", draft.getPkValue());
        exBill.set("handlestatus", "0");
        exBills.saveOne(exBill);

        RequestContext.get().setCurrUserId(7L);
        DynamicObject[] records = bills.loadDynamicObjectArray(new Object[]{draft.getPkValue(), audited.getPkValue()});
        OperationResult result = new OperationServiceImpl().localInvokeOperation("discard", records, OperateOption.create());

        System.out.println("success: " + result.isSuccess());
        result.getAllErrorOrValidateInfo().forEach(info -> System.out.println("message: " + info));
        System.out.println("invalid exception bills: " + Arrays.toString(exBills.loadDynamicObjectArray(new Object[]{exBill.getPkValue()})));
    }

    private static DynamicObject bill(HRBaseServiceHelper bills, String billNo, String status) {
        DynamicObject bill = bills.generateEmptyDynamicObject();
        bill.set("billno", billNo);
        bill.set("billstatus", status);
        return bill;
    }
}
