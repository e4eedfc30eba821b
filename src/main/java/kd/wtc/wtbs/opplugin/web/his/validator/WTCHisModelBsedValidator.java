/*
 * Checks that the history-model fields of a record point at versions in force on the record's
 * bsed. For every named field holding a referenced record, on the record itself and on each row
 * of each of its entries, the referenced bsed must be on or before the record's bsed and its bsled
 * empty or on or after it; otherwise an error names the field, and for a row also the row's seq.
 * Records without a bsed are not checked.
 */
package kd.wtc.wtbs.opplugin.web.his.validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 历史表生效日期校验器：引用的数据模型历史数据须在生效日期可用
 */
public class WTCHisModelBsedValidator extends HRDataBaseValidator {
    /**
     * Names of the fields that reference history-model data.
     */
    private final List<String> fields;

    public WTCHisModelBsedValidator(List<String> fields) {
        this.fields = fields == null ? new ArrayList<>() : fields;
    }

    @Override
    public void validate() {
        super.validate();
        if (fields.isEmpty()) {
            return;
        }
        List<String> entryNames = new ArrayList<>();
        for (EntityType entityType : MetadataServiceHelper.getDataEntityType(getEntityKey()).getAllEntities().values()) {
            if (entityType instanceof EntryType) {
                entryNames.add(entityType.getName());
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject record = dataEntity.getDataEntity();
            Date bsed = record.getDate("bsed");
            if (bsed == null) {
                continue;
            }
            String bsedText = dateFormat.format(bsed);
            for (String field : fields) {
                if (!isInForce(record, field, bsed)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("字段%s引用的数据在生效日期%s不可用。",
                            "WTCHisModelBsedValidator_0", "wtc-wtbs-opplugin", new Object[] {field, bsedText}));
                }
            }
            for (String entryName : entryNames) {
                for (DynamicObject row : record.getDynamicObjectCollection(entryName)) {
                    for (String field : fields) {
                        if (!isInForce(row, field, bsed)) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("第%s行：字段%s引用的数据在生效日期%s不可用。",
                                    "WTCHisModelBsedValidator_1", "wtc-wtbs-opplugin",
                                    new Object[] {row.getLong("seq"), field, bsedText}));
                        }
                    }
                }
            }
        }
    }

    /**
     * 字段为空，或引用的数据在生效日期可用时返回true
     */
    private boolean isInForce(DynamicObject holder, String field, Date bsed) {
        DynamicObject ref = holder.getDynamicObject(field);
        if (ref == null) {
            return true;
        }
        // A referenced version without a bsed has no start and is taken as not in force.
        Date refBsed = ref.getDate("bsed");
        Date refBsled = ref.getDate("bsled");
        return refBsed != null && !refBsed.after(bsed) && (refBsled == null || !refBsled.before(bsed));
    }
}
