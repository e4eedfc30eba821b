/*
 * Keeps plug-in names unique. A record's name is rejected when another stored record of the same
 * entity, with a different id, has it (one query for all names), or when another record in the
 * same operation has it. Records with an empty name are not checked here.
 */
package kd.wtc.wtbs.opplugin.web.pluginmgt.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 功能插件管理校验器：名称唯一
 */
public class PluginMgtNameValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        Map<String, Integer> nameCounts = new HashMap<>();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            String name = dataEntity.getDataEntity().getString("name");
            if (HRStringUtils.isNotEmpty(name)) {
                nameCounts.merge(name, 1, Integer::sum);
            }
        }
        if (nameCounts.isEmpty()) {
            return;
        }
        DynamicObject[] stored = new HRBaseServiceHelper(getEntityKey())
                .query("id,name", new QFilter[] {new QFilter("name", "in", new ArrayList<>(nameCounts.keySet()))});
        Map<String, List<Long>> storedIds = new HashMap<>();
        for (DynamicObject record : stored) {
            storedIds.computeIfAbsent(record.getString("name"), key -> new ArrayList<>()).add(record.getLong("id"));
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject record = dataEntity.getDataEntity();
            String name = record.getString("name");
            if (HRStringUtils.isEmpty(name)) {
                continue;
            }
            long id = record.getLong("id");
            boolean storedByOther = storedIds.getOrDefault(name, new ArrayList<>()).stream().anyMatch(storedId -> storedId != id);
            if (storedByOther || nameCounts.get(name) > 1) {
                addErrorMessage(dataEntity, ResManager.loadKDString("名称“%s”已存在。",
                        "PluginMgtNameValidator_0", "wtc-wtbs-opplugin", new Object[] {name}));
            }
        }
    }
}
