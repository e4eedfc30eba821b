/*
 * After an operation's transaction ends, each processed bill whose entity type name is in the map
 * has the id in its enum's PARENT field read. The record with that id, of the same entity type, is
 * loaded with the enum's FILTER flag, and that flag is set to the enum's VALUE. For batch kinds,
 * the same is done to the entry enum's flag on every row of "entryentity". The record is saved
 * only when the header flag actually changed. onPreparePropertys has to load every kind's PARENT
 * and FILTER fields, because the same plugin may run on any mapped entity.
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
 * 单据变更单操作后回写原单的变更标识
 */
public final class WTCBillChangeShowOp extends HRDataBaseOp {
	/**
	 * Keys are entity type names and values choose which PARENT, FILTER, VALUE and entry enum are
	 * used. Several names share one enum, so "wtam_busitripbill" and "wtam_busibillchange" both
	 * use BUSTRIP fields. A bill whose type is not a key is skipped silently.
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

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// The fields read later must be loaded here, and the current entity's type is not known
		// yet, so the PARENT and FILTER fields of every kind are requested.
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
		// Each bill is handled on its own, and a return inside this lambda only skips the current
		// bill.
		Arrays.stream(ee.getDataEntities()).forEach(dynamic -> {
			String entityName = dynamic.getDataEntityType().getName();
			WTCBillChangeEnum wtcBillChangeEnum = ENTITY_CHANGE_ENUMS.get(entityName);
			if (wtcBillChangeEnum != null) {
				HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
				// A parent id of 0 means no record is linked, so nothing is read or written.
				long parentId = dynamic.getLong(wtcBillChangeEnum.getPARENT());
				if (parentId != 0) {
					//判断是否是批量变更
					String queryProperties =wtcBillChangeEnum.isBatch() ? wtcBillChangeEnum.getFILTER() + "," + "entryentity," + "entryentity" + "." +wtcBillChangeEnum.getEntryBill().getFILTER() :wtcBillChangeEnum.getFILTER();
					// The helper was built with the current bill's entity type, so the parent is
					// looked up in that same entity. For batch kinds, the entry collection and the
					// entry enum's FILTER are loaded as well so handleBatchBill can read and set
					// them.
					DynamicObject parentDynObj = serviceHelper.queryOne(queryProperties, parentId);
					// If no record has that id, this bill is skipped without error.
					if (parentDynObj == null) {
						return;
					}
					boolean isHaveChange = parentDynObj.getBoolean(wtcBillChangeEnum.getFILTER());
					// 当需要修改是否有变更单的值时
					if (isHaveChange != wtcBillChangeEnum.getVALUE()) {
						// Example with VALUE true: a header flag of false becomes true, the
						// entries are updated and the record is saved. A header already true
						// causes no save, and its entry flags are left as they are even if they
						// differ.
						parentDynObj.set(wtcBillChangeEnum.getFILTER(), wtcBillChangeEnum.getVALUE());
						handleBatchBill(wtcBillChangeEnum, parentDynObj);
						// One saveOne persists the header flag and any entry changes together.
						serviceHelper.saveOne(parentDynObj);
					}
				}
			}
		});
	}

	/**
	 * @param wtcBillChangeEnum 变更单据枚举
	 * @param parentDynObj 单据动态对象
	 *
	 */
	private void handleBatchBill(WTCBillChangeEnum wtcBillChangeEnum,DynamicObject parentDynObj){
		//判断是否是批量变更
		if (wtcBillChangeEnum.isBatch()) {
			//是批量变更
			WTCBillChangeEnum entryBillEnum =  wtcBillChangeEnum.getEntryBill();
			// Each row whose entry flag differs from the entry enum's VALUE is set to it, and an
			// empty collection changes nothing.
			for (DynamicObject entry : parentDynObj.getDynamicObjectCollection("entryentity")){
				boolean isHaveChange = entry.getBoolean(entryBillEnum.getFILTER());
				if (isHaveChange != entryBillEnum.getVALUE()) {
					entry.set(entryBillEnum.getFILTER(),entryBillEnum.getVALUE());
				}
			}
		}
	}

}
