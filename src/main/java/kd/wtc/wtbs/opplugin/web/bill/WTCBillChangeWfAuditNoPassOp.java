/*
 * Undoes the change flag when approval is refused. All processed bills must share one mapped
 * entity type, otherwise KDBizException is thrown. Their nonzero PARENT ids are collected, and
 * those records of that type are fetched in a single query. Each record whose FILTER flag equals
 * the enum's VALUE has it set to the negation, and batch kinds also flip matching entry flags. The
 * whole fetched array is then saved at once. Unlike the per-bill plugins, an unmapped entity type
 * is an error here rather than being skipped.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;

/**
 * 通用变更单，工作流审批不通过的时候回写原单的变更标识
 */
public final class WTCBillChangeWfAuditNoPassOp extends HRDataBaseOp {

    /**
     * 变更单
     */
    private static final Map<String, WTCBillChangeEnum> ENTITY_CHANGE_ENUMS = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("wtam_busitripbill", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtam_busitripselfbill", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtam_busibillchange", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtam_busiselfbillchange", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdate", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdateself", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtabm_vaapply", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtabm_vaapplyself", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtom_otbillchange", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<>("wtom_otselfbillchange", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<>("wtom_overtimeapplybill", WTCBillChangeEnum.OTAPPLY),
			new AbstractMap.SimpleEntry<>("wtom_otbillself",WTCBillChangeEnum.OTAPPLY),
			new AbstractMap.SimpleEntry<>("wtpm_supsignpc",WTCBillChangeEnum.SUP),
			new AbstractMap.SimpleEntry<>("wtpm_supsignpcchange",WTCBillChangeEnum.SUP),
			new AbstractMap.SimpleEntry<>("wtpm_supsignself",WTCBillChangeEnum.SUP),
			new AbstractMap.SimpleEntry<>("wtpm_supsignselfchange",WTCBillChangeEnum.SUP),
			new AbstractMap.SimpleEntry<>("wtabm_batchvaapply",WTCBillChangeEnum.BATCHVA),
			new AbstractMap.SimpleEntry<>("wtabm_batchvaupdate",WTCBillChangeEnum.BATCHVA),
			new AbstractMap.SimpleEntry<>("wtam_batchbusitrip",WTCBillChangeEnum.BATCHBUSI),
			new AbstractMap.SimpleEntry<>("wtam_batchbusiupdate",WTCBillChangeEnum.BATCHBUSI),
			new AbstractMap.SimpleEntry<>("wtom_batchotapply",WTCBillChangeEnum.BATCHOT),
			new AbstractMap.SimpleEntry<>("wtom_batchotupdate",WTCBillChangeEnum.BATCHOT)
    );

    /**
     * The PARENT and FILTER fields of every kind are requested because one plugin serves all
     * mapped entities, and the method reads these fields before it knows which kind applies.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add(WTCBillChangeEnum.BUSTRIP.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.VACATION.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.BUSTRIP.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.VACATION.getPARENT());
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add(WTCBillChangeEnum.OTAPPLY.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.OTAPPLY.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.SUP.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.SUP.getFILTER());

		e.getFieldKeys().add(WTCBillChangeEnum.BATCHVA.getPARENT());
		e.getFieldKeys().add(WTCBillChangeEnum.BATCHVA.getFILTER());
		e.getFieldKeys().add(WTCBillChangeEnum.BATCHOT.getPARENT());
		e.getFieldKeys().add(WTCBillChangeEnum.BATCHOT.getFILTER());
		e.getFieldKeys().add(WTCBillChangeEnum.BATCHBUSI.getPARENT());
		e.getFieldKeys().add(WTCBillChangeEnum.BATCHBUSI.getFILTER());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs ee) {
        // An empty array returns early, which also guards the dataEntities[0] reads below.
        DynamicObject[] dataEntities = ee.getDataEntities();
        if (dataEntities.length == 0) {
            return;
        }
        // Collecting the type names of all bills lets a mixed batch be detected before any work.
        Set<String> entityNameSet = new HashSet<>(16);
        // entityNameSet用于存放实体的名字
        for (DynamicObject dataEntity : dataEntities) {
            entityNameSet.add(dataEntity.getDataEntityType().getName());
        }
        // One enum, one service helper and one query are used for the whole array, so bills of
        // different types cannot be processed together.
        if (entityNameSet.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("不支持不同的元数据类型。", "WTCBillChangeWfAuditNoPassOp_0", "wtc-wtbs-opplugin", new Object[0]));
        }
        Set<Long> parentIds = new HashSet<>(16);
        // The enum is chosen from the first bill, and the check above guarantees the rest share
        // its type.
        WTCBillChangeEnum wtcBillChangeEnum = ENTITY_CHANGE_ENUMS.get(dataEntities[0].getDataEntityType().getName());
        if (wtcBillChangeEnum == null) {
            throw new KDBizException(ResManager.loadKDString("该实体类型不支持。", "WTCBillChangeWfAuditNoPassOp_1","wtc-wtbs-opplugin", new Object[0]));
        }
        String entityName = dataEntities[0].getDataEntityType().getName();
        // The helper is bound to the bills' own entity type, so parents are queried in that
        // entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        for (DynamicObject dataEntity : dataEntities) {
            long parentId = dataEntity.getLong(wtcBillChangeEnum.getPARENT());
            // Bills with parent id 0 contribute nothing, and the Set collapses bills that point to
            // the same parent into one id.
            if (parentId != 0) {
                parentIds.add(parentId);
            }
        }
        //判断是否是批量变更
        String queryProperties = wtcBillChangeEnum.isBatch() ? wtcBillChangeEnum.getFILTER() + "," + "entryentity" + "." +wtcBillChangeEnum.getEntryBill().getFILTER() :wtcBillChangeEnum.getFILTER();
        // One query loads all parents by id. Batch kinds also load the entry enum's FILTER on each
        // entryentity row for handleBatchBill.
        DynamicObject[] parentDyArr = serviceHelper.query(queryProperties, new QFilter[]{new QFilter("id", "in",parentIds)});
        for (DynamicObject parentDy : parentDyArr) {
            boolean isHaveChange = parentDy.getBoolean(wtcBillChangeEnum.getFILTER());
            // Example with VALUE true: a parent flagged true is set to false and its entries are
            // handled. A parent already false is left as loaded.
            if (isHaveChange == wtcBillChangeEnum.getVALUE()) {
                parentDy.set(wtcBillChangeEnum.getFILTER(), !wtcBillChangeEnum.getVALUE());
                handleBatchBill(wtcBillChangeEnum, parentDy);
            }
        }
        // The full array is saved, including parents that were not changed.
        serviceHelper.save(parentDyArr);
    }

	/**
	 * Called only for parents whose header flag was flipped. Each row whose entry flag equals the
	 * entry enum's VALUE gets the negation, and other rows are untouched.
	 */
	private void handleBatchBill(WTCBillChangeEnum wtcBillChangeEnum,DynamicObject parentDynObj){
		//判断是否是批量变更
		if (wtcBillChangeEnum.isBatch()) {
			//是批量变更
			WTCBillChangeEnum entryBillEnum =  wtcBillChangeEnum.getEntryBill();
			for (DynamicObject entry : parentDynObj.getDynamicObjectCollection("entryentity")){
				boolean isHaveChange = entry.getBoolean(entryBillEnum.getFILTER());
				if (isHaveChange == entryBillEnum.getVALUE()) {
					entry.set(entryBillEnum.getFILTER(),!entryBillEnum.getVALUE());
				}
			}
		}
	}


}
