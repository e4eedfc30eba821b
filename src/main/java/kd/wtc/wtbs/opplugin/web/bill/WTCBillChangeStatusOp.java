/*
 * When a processed bill has billstatus "C" and a nonzero id in its enum's PARENT field, the record
 * with that id, of the same entity type, is loaded and its billstatus is set to
 * AuditStatusEnum.F's status. For batch kinds, every row's entrybillstatus is set the same way.
 * The header and rows are then saved in one call. The entity-name map decides which PARENT field
 * applies and whether the kind is batch, and unmapped bills are skipped.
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
import kd.wtc.wtbs.common.enums.AuditStatusEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;

/**
 * 变更单状态为C时，将被变更单据（及批量单分录）的状态改为F
 *
 */

public final class WTCBillChangeStatusOp extends HRDataBaseOp {
	/**
	 * Keys are entity type names, and the enum gives the PARENT field and the batch flag. Several
	 * names map to one enum, and a bill whose type is missing is ignored.
	 */
	private static final Map<String, WTCBillChangeEnum> ENTITY_CHANGE_ENUMS = ImmutableMapUtil.ofEntries(
			new AbstractMap.SimpleEntry<>("wtam_busitripbill",WTCBillChangeEnum.BUSTRIP),
			new AbstractMap.SimpleEntry<>("wtam_busitripselfbill",WTCBillChangeEnum.BUSTRIP),
			new AbstractMap.SimpleEntry<>("wtam_busibillchange",WTCBillChangeEnum.BUSTRIP),
			new AbstractMap.SimpleEntry<>("wtam_busiselfbillchange",WTCBillChangeEnum.BUSTRIP),
			new AbstractMap.SimpleEntry<>("wtabm_vaupdate",WTCBillChangeEnum.VACATION),
			new AbstractMap.SimpleEntry<>("wtabm_vaupdateself",WTCBillChangeEnum.VACATION),
			new AbstractMap.SimpleEntry<>("wtabm_vaapply",WTCBillChangeEnum.VACATION),
			new AbstractMap.SimpleEntry<>("wtabm_vaapplyself",WTCBillChangeEnum.VACATION),
			new AbstractMap.SimpleEntry<>("wtom_otbillchange",WTCBillChangeEnum.OTAPPLY),
			new AbstractMap.SimpleEntry<>("wtom_otselfbillchange",WTCBillChangeEnum.OTAPPLY),
			new AbstractMap.SimpleEntry<>("wtom_overtimeapplybill",WTCBillChangeEnum.OTAPPLY),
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
	 * The PARENT field of every kind is requested because the current entity type is not known
	 * here. billstatus is loaded because the "C" check below reads it from the current bill.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add(WTCBillChangeEnum.BUSTRIP.getPARENT());
		e.getFieldKeys().add(WTCBillChangeEnum.VACATION.getPARENT());
		e.getFieldKeys().add(WTCBillChangeEnum.OTAPPLY.getPARENT());
		e.getFieldKeys().add("billstatus");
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
		Arrays.stream(ee.getDataEntities()).forEach(dynamic -> {
			String entityName = dynamic.getDataEntityType().getName();
			WTCBillChangeEnum wtcBillChangeEnum = ENTITY_CHANGE_ENUMS.get(entityName);
			if (wtcBillChangeEnum != null) {
				HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
				long parentId = dynamic.getLong(wtcBillChangeEnum.getPARENT());
				// Both conditions must hold. A bill with no linked record (id 0) or with any
				// status other than "C" leaves its parent untouched.
				if (parentId != 0 && "C".equals(dynamic.getString("billstatus"))) {
					//判断是否是批量变更
					String queryProperties =wtcBillChangeEnum.isBatch() ? "billstatus"+","+"entryentity.entrybillstatus" :"billstatus";
					// Only billstatus is loaded, plus entryentity.entrybillstatus for batch kinds,
					// which is enough for the writes below.
					DynamicObject parentDynObj = serviceHelper.queryOne(queryProperties, parentId);
					// A missing parent record skips only this bill, because the return exits the
					// lambda for the current element.
					if (parentDynObj == null){
						return;
					}
					// Unlike the flag plugins, the status is written without comparing to its
					// current value, so a parent already at F is still saved.
					parentDynObj.set("billstatus", AuditStatusEnum.F.getStatus());
					handleBatchBill(wtcBillChangeEnum,parentDynObj);
					serviceHelper.saveOne(parentDynObj);
				}
			}
		});
	}

	/**
	 * @param wtcBillChangeEnum 变更单据枚举
	 * @param parentDynObj 单据动态对象
	 *
	 */
	private void handleBatchBill(WTCBillChangeEnum wtcBillChangeEnum, DynamicObject parentDynObj){
		//判断是否是批量变更
		if (wtcBillChangeEnum.isBatch()) {
			// Every row of a batch parent is set to F, whatever its current entrybillstatus.
			for (DynamicObject entry : parentDynObj.getDynamicObjectCollection("entryentity")){
				entry.set("entrybillstatus",AuditStatusEnum.F.getStatus());
			}
		}
	}
}
