/*
 * Writes snapshot rows for the operated records, inside the operation transaction, into the entity
 * whose name is the operated entity's name plus "his". The target metadata and service helper come
 * from the first record's type, so every record in one call is treated as that type. When the
 * option isfromlist is set, the records are reloaded by primary key from the entity named by
 * WTCHisServiceHelper.getCurrentBoName. Otherwise the passed objects are used as they are. The
 * resulting collection then goes to WTCSnapService.snapHisSave.
 */
package kd.wtc.wtbs.opplugin.web.his;

import java.util.Arrays;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.opplugin.web.his.validator.WTCSnapValidator;

/**
 * 名称：WTCSnapSaveOp/快照保存
 *
 */
public class WTCSnapSaveOp extends HRDataBaseOp {
    private static final String HIS_POSTFIX = "his";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // super.onAddValidators is not called, so WTCSnapValidator is the only validator
        // registered here.
        e.addValidator(new WTCSnapValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        // With no records, no metadata is looked up and nothing is saved.
        if (ArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        DynamicObjectType dataEntityType = dataEntities[0].getDataEntityType();
        String entityName = dataEntityType.getName();
        // For example, an entity named abc makes the target entity abchis.
        String hisEntityName = entityName + HIS_POSTFIX;
        MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType(hisEntityName);

        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(hisEntityName);
        String operateKey = e.getOperationKey();
        saveData(hisEntityType, hisHelper, operateKey, dataEntities);

    }


    private void saveData(MainEntityType hisEntityType, HRBaseServiceHelper hisHelper, String operateKey, DynamicObject[] dataEntities) {
        // Repeats the caller's emptiness check, so the method also returns early when called with
        // null or an empty array.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        DynamicObjectCollection currentCollection = new DynamicObjectCollection();
        // Only the presence of the variable matters here; its value is not read.
        if (this.operateOption.containsVariable("isfromlist")) {
            HRBaseServiceHelper currentHelper = new HRBaseServiceHelper(WTCHisServiceHelper.getCurrentBoName(hisHelper.getEntityName()));
            //从列表操作时重新加载当前数据
            DynamicObject[] dynamicObjects = currentHelper.loadDynamicObjectArray(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).distinct().toArray());
            // distinct() means a primary key that occurs twice is loaded once, so the collection
            // can hold fewer objects than dataEntities.
            currentCollection.addAll(Arrays.asList(dynamicObjects));
        } else {
            currentCollection.addAll(Arrays.asList(dataEntities));
        }
        WTCSnapService.snapHisSave(hisEntityType, hisHelper, currentCollection);
    }
}
