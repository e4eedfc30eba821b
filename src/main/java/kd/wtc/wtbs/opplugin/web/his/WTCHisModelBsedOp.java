/*
 * Finds the basedata fields of the operated entity whose referenced entity has an inherit path
 * containing one of the listed template ids, and stores their names in fields. Both hooks call
 * checkRefHistModelFields, which fills the list on the first call that finds a match and returns
 * early afterwards, so whichever hook runs first does the scan. When at least one such field
 * exists, the load is widened to bsed, every field key and each entry's seq, so the validator has
 * those values. The validator is only added when the operated entity itself inherits from one of
 * the templates.
 */
package kd.wtc.wtbs.opplugin.web.his;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.opplugin.web.his.validator.WTCHisModelBsedValidator;

/**
 * description: 历史表操作插件
 *
 */
public final class WTCHisModelBsedOp extends HRDataBaseOp {
    private static final Log LOG = LogFactory.getLog(WTCHisModelBsedOp.class);
    // 数据模型历史表实体
    private static final String[] HIS_MODEL_TPLS_IDS = {"254SPHWBTXT3", "254T74KD7RBB", "254ST3FJ2IE1","254T51N+39IL","254SW7JZAPXW","254SYTF=F5VX"};
    //存放的引用历史表实体"数据模型"的字段
    private final List<String> fields = new ArrayList<>();

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        this.checkRefHistModelFields();
        // When no field matched, this adds nothing and the extra keys below are skipped.
        args.getFieldKeys().addAll(this.fields);
        if (!fields.isEmpty()) {
            // 需要有数据模型字段
            args.getFieldKeys().add("bsed");
            args.getFieldKeys().addAll(this.billEntityType.getAllFields().keySet());
            // Builds one key per entry type, in the form entryName.seq, so row numbers are loaded
            // for every entry.
            args.getFieldKeys().addAll(this.billEntityType.getAllEntities().values().stream()
                    .filter(entityType -> entityType instanceof EntryType)
                    .map(entityType -> entityType.getName() + "." + "seq")
                    .collect(Collectors.toList()));
        }
    }

    /**
     * 添加校验器 : 当前实体继承自数据模型历史表时添加
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Tests the operated entity's own inherit path, whereas the scan below tests the inherit
        // paths of referenced entities.
        if (Arrays.stream(HIS_MODEL_TPLS_IDS).anyMatch(metaId -> this
                .billEntityType.getInheritPath().contains(metaId))) {
            this.checkRefHistModelFields();
            // The validator receives the list the scan has just filled, which may be empty.
            args.addValidator(new WTCHisModelBsedValidator(this.fields));
        }

    }

    /**
     * 查找引用数据模型历史表的基础资料字段, 并存放到fields中
     */
    private void checkRefHistModelFields() {
        // A non-empty list is reused as is, so the fields are collected at most once per plugin
        // instance.
        if (!this.fields.isEmpty()) {
            return;
        }
        for (final IDataEntityProperty fProp : this.billEntityType.getAllFields().values()) {
            // Only basedata properties whose complex type is a RefEntityType are inspected; all
            // other properties are ignored.
            if ((fProp instanceof BasedataProp)
                    && (((BasedataProp) fProp).getComplexType() instanceof RefEntityType)) {
                final RefEntityType refEntityType = (RefEntityType) ((BasedataProp) fProp).getComplexType();
                //首先判断fProp 是否有继承路径, 再判断是否为数据模型历史表
                if (WTCStringUtils.isNotEmpty(refEntityType.getInheritPath())) {
                    final boolean isMatch = Arrays.stream(HIS_MODEL_TPLS_IDS)
                            .anyMatch(metaId -> refEntityType.getInheritPath().contains(metaId));
                    if (isMatch) {
                        this.fields.add(fProp.getName());
                    }
                }
            }
        }
    }

}
