/*
 * During the operation's transaction, replaces each entry's attendance file version with the
 * newest version found for that entry's file. beginOperationTransaction passes the data entities
 * to updateAttFileVersion. That method first collects the file ids from every entry of every bill.
 * It then makes one batched lookup through BillCommonService, scoped by the bill entity name, the
 * app id from the operation option and the attfilebasef7 field. Finally it walks the entries again
 * and sets a new version object where the stored version id differs; entries whose file has no
 * lookup result are left as they are.
 */
package kd.wtc.wtbs.opplugin.web.bill.batchbill;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @desc 统一单据，保存时，当前档案高级版本替换为最新的高级版本
 */
@SuppressWarnings("all")
public final class BatchBillUpdateAttFileOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // The parent's transaction step runs first, so the version swap happens after it, on the
        // same data entities.
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        updateAttFileVersion(dataEntities);
    }

    private void updateAttFileVersion(DynamicObject[] dataEntities) {
        // A set, so a file shared by several entries or bills is looked up only once; 16 is only
        // an initial capacity hint.
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : entryColl) {
                long attFileBoId = entryDy.getLong("attfile.id");
                attFileBoIds.add(attFileBoId);
            }
        }

        //根据单据参数获取最新的档案高级版本
        String entityNumber = billEntityType.getName();
        OperateOption option = getOption();
        // The app id is read from the operation option so the lookup is scoped to the app the
        // operation runs in.
        String appId = BillCommonService.getInstance().getAppIdFromOp(option);
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        // These three settings go only into getAttFileBoTop1 and qualify which versions that
        // lookup may return.
        applyAttr.setAttFileAuthField("attfilebasef7");
        applyAttr.setAttFileF7AuthAppId(appId);
        applyAttr.setAttFileF7AuthEntity(entityNumber);

        // Only these four properties are fetched, and they are exactly the ones copied into the
        // new object below, so any property added to the copy must be added here too.
        String queryProp = "id,boid,textname,empnumber";
        // Map from file id to its newest version row, built by one query for all bills instead of
        // one per entry.
        Map<Long, DynamicObject> attFileBoTopMap = BillCommonService.getInstance().getAttFileBoTop1(attFileBoIds, applyAttr, queryProp);

        //更新档案的高级版本
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtp_attfilebase");

        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection("entryentity");

            for (DynamicObject entryDy : entryColl) {
                long attFileBoId = entryDy.getLong("attfile.id");
                long attFileVId = entryDy.getLong("attfilebasef7.id");
                DynamicObject attFileVersion = attFileBoTopMap.get(attFileBoId);

                // A swap happens only when a newest version exists and its id differs from the
                // entry's; e.g. stored version 101 with newest 205 for the same file is replaced
                // by 205, while 205 against 205 is left untouched.
                if (attFileVersion != null && attFileVId != attFileVersion.getLong("id")) {
                    // The reference is built on an empty wtp_attfilebase object carrying only id,
                    // boid, textname and empnumber, instead of assigning the query row itself.
                    DynamicObject emptyAttFileDy = serviceHelper.generateEmptyDynamicObject();
                    emptyAttFileDy.set("id", attFileVersion.getLong("id"));
                    emptyAttFileDy.set("boid", attFileVersion.getLong("boid"));
                    emptyAttFileDy.set("textname", attFileVersion.get("textname"));
                    emptyAttFileDy.set("empnumber", attFileVersion.get("empnumber"));
                    entryDy.set("attfilebasef7", emptyAttFileDy);
                }
            }
        }
    }

}
