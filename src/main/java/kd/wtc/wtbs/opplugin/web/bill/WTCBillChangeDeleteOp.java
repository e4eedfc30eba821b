/*
 * After the transaction, finds the parent bill of each processed bill and resets the parent's
 * change flag. The static map ties each bill entity name to a WTCBillChangeEnum category. The
 * category names the parent field, the flag field and the flag value that marks a change. Batch
 * categories also name an entry category whose flag is reset on every entryentity row.
 * onPreparePropertys loads those parent and flag fields so endOperationTransaction can read them.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;

/**
 * @Description: 业务单据变更申请删除清空
 */
public final class WTCBillChangeDeleteOp extends HRDataBaseOp {

    /**
     * Several forms share a category; for example, wtam_busitripbill and wtam_busitripselfbill
     * both map to BUSTRIP. Entity names that are not listed are ignored.
     */
    private static final Map<String, WTCBillChangeEnum> ENTITY_CHANGE_ENUMS = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_busitripbill", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_busitripselfbill", WTCBillChangeEnum.BUSTRIP),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_busibillchange", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_busiselfbillchange", WTCBillChangeEnum.BUSTRIP),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_vaupdate", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_vaupdateself", WTCBillChangeEnum.VACATION),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_vaapply", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_vaapplyself", WTCBillChangeEnum.VACATION),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_otbillchange", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_otselfbillchange", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_overtimeapplybill", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_otbillself", WTCBillChangeEnum.OTAPPLY),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtpm_supsignpc", WTCBillChangeEnum.SUP),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtpm_supsignpcchange", WTCBillChangeEnum.SUP),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtpm_supsignself", WTCBillChangeEnum.SUP),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtpm_supsignselfchange", WTCBillChangeEnum.SUP),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_batchvaapply", WTCBillChangeEnum.BATCHVA),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtabm_batchvaupdate", WTCBillChangeEnum.BATCHVA),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_batchbusitrip", WTCBillChangeEnum.BATCHBUSI),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtam_batchbusiupdate", WTCBillChangeEnum.BATCHBUSI),

            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_batchotapply", WTCBillChangeEnum.BATCHOT),
            new AbstractMap.SimpleEntry<String, WTCBillChangeEnum>("wtom_batchotupdate", WTCBillChangeEnum.BATCHOT)
    );

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the parent and flag fields of every category, plus billstatus, whatever the type
        // of the operated bills.
        e.getFieldKeys().add(WTCBillChangeEnum.BUSTRIP.getFILTER());

        e.getFieldKeys().add(WTCBillChangeEnum.VACATION.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.BUSTRIP.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.VACATION.getPARENT());
        e.getFieldKeys().add("billstatus");

        e.getFieldKeys().add(WTCBillChangeEnum.OTAPPLY.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.OTAPPLY.getFILTER());

        e.getFieldKeys().add(WTCBillChangeEnum.SUP.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.SUP.getFILTER());

        e.getFieldKeys().add(WTCBillChangeEnum.BATCHVA.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.BATCHVA.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.BATCHBUSI.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.BATCHBUSI.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.BATCHOT.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.BATCHOT.getFILTER());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // Each bill is handled on its own, and a bill of an unmapped type is skipped.
        Arrays.stream(args.getDataEntities()).forEach(dynamic -> {
            String entityName = dynamic.getDataEntityType().getName();
            WTCBillChangeEnum wtcBillChangeEnum = ENTITY_CHANGE_ENUMS.get(entityName);
            if (wtcBillChangeEnum != null) {
                // The parent is read through a helper for the same entity name, so it must be a
                // record of the same form.
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
                long parentId = dynamic.getLong(wtcBillChangeEnum.getPARENT());
                // A zero parent id means there is no parent, and nothing is reset.
                if (parentId != 0) {
                    // Batch categories also load the entry flag as "<filter>,entryentity.<entry
                    // filter>", so handleBatchBill can read each row.
                    String queryProperties = wtcBillChangeEnum.isBatch() ?
                            wtcBillChangeEnum.getFILTER() + "," + "entryentity" + "." + wtcBillChangeEnum.getEntryBill().getFILTER() : wtcBillChangeEnum.getFILTER();
                    DynamicObject parentDynObj = serviceHelper.queryOne(queryProperties, parentId);
                    if (parentDynObj != null) {
                        boolean isHaveChange = parentDynObj.getBoolean(wtcBillChangeEnum.getFILTER());
                        // Flips only while the parent flag equals getVALUE(), setting it to the
                        // opposite value; when it already differs, nothing is saved.
                        if ( isHaveChange == wtcBillChangeEnum.getVALUE()) {
                            parentDynObj.set(wtcBillChangeEnum.getFILTER(), !wtcBillChangeEnum.getVALUE());
                            // Entry flags are reset on the same object before the single saveOne,
                            // so the header and rows are written together.
                            handleBatchBill(wtcBillChangeEnum, parentDynObj);
                            serviceHelper.saveOne(parentDynObj);
                        }
                    }
                }
            }
        });
    }

    /**
     * For batch categories, sets each entryentity row's flag to the opposite of the entry
     * category's value wherever it currently equals it; non-batch categories leave the object
     * unchanged.
     */
    private void handleBatchBill(WTCBillChangeEnum wtcBillChangeEnum, DynamicObject parentDynObj) {
        if (wtcBillChangeEnum.isBatch() ) {
            WTCBillChangeEnum entryBillEnum = wtcBillChangeEnum.getEntryBill();
            for (DynamicObject entry : parentDynObj.getDynamicObjectCollection("entryentity")) {
                boolean isHaveChange = entry.getBoolean(entryBillEnum.getFILTER());
                if (isHaveChange == entryBillEnum.getVALUE()) {
                    entry.set(entryBillEnum.getFILTER(), !entryBillEnum.getVALUE());
                }
            }
        }
    }

}
