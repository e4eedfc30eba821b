/*
 * Fills originalid on the attendance bills listed in the map before the save transaction, and
 * leaves alone any bill whose originalid is already non-zero. A bill whose ischange flag is false
 * becomes its own original and takes its own id. A change bill takes the originalid of its parent
 * bill. To do this, parent ids are grouped by entity type, each group is read back in one query,
 * and the parent's value is copied onto the waiting change bills.
 */
package kd.wtc.wtbs.opplugin.web.bill;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;

/**
 * 补充原始单据ID
 */
public final class WTCBillReplenishOriginalOp extends HRDataBaseOp {

    /**
     * Entity names of the bills this plugin handles, mapped to the enum whose getPARENT() names
     * the field linking a change bill to its parent; a bill of any other entity is skipped
     * entirely.
     */
    private static final Map<String, WTCBillChangeEnum> ENTITY_CHANGE_ENUMS = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry<>("wtam_busitripbill", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtam_busitripselfbill", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtam_busibillchange", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtam_busiselfbillchange", WTCBillChangeEnum.BUSTRIP),
            new AbstractMap.SimpleEntry<>("wtom_otbillchange", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<>("wtom_otselfbillchange", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<>("wtom_overtimeapplybill", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<>("wtom_otbillself", WTCBillChangeEnum.OTAPPLY),
            new AbstractMap.SimpleEntry<>("wtabm_vaapply", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtabm_vaapplyself", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdate", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtabm_vaupdateself", WTCBillChangeEnum.VACATION),
            new AbstractMap.SimpleEntry<>("wtpm_supsignpc", WTCBillChangeEnum.SUP),
            new AbstractMap.SimpleEntry<>("wtpm_supsignpcchange", WTCBillChangeEnum.SUP),
            new AbstractMap.SimpleEntry<>("wtpm_supsignself", WTCBillChangeEnum.SUP),
            new AbstractMap.SimpleEntry<>("wtpm_supsignselfchange", WTCBillChangeEnum.SUP)
    );

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the filter and parent-link fields of all four enum values, since one batch can mix
        // mapped bill types and the transaction hook reads the parent field chosen by each bill's
        // own enum.
        e.getFieldKeys().add(WTCBillChangeEnum.BUSTRIP.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.BUSTRIP.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.VACATION.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.VACATION.getPARENT());
        e.getFieldKeys().add("originalid");
        e.getFieldKeys().add(WTCBillChangeEnum.OTAPPLY.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.OTAPPLY.getFILTER());
        e.getFieldKeys().add(WTCBillChangeEnum.SUP.getPARENT());
        e.getFieldKeys().add(WTCBillChangeEnum.SUP.getFILTER());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Both maps are keyed by entity name: one gathers the parent ids to query per type, the
        // other maps each parent id back to the change bills that will receive its originalid.
        Map<String, List<Long>> changeBillParentIds = new HashMap<>(4);
        Map<String, Map<Long,List<DynamicObject>>> changeBillDysMap = new HashMap<>(4);
        Arrays.stream(args.getDataEntities()).forEach(dy -> {
            String dyTypeName = dy.getDataEntityType().getName();
            WTCBillChangeEnum billEnum = ENTITY_CHANGE_ENUMS.get(dyTypeName);
            // A zero originalid marks a bill not yet filled in; bills that already carry one, or
            // whose type is missing from the map, pass through unchanged.
            if (billEnum != null && dy.getLong("originalid") == 0L) {
                if (!dy.getBoolean("ischange")) {
                    // For example, a new bill with id 500 gets originalid 500.
                    dy.set("originalid", dy.getLong("id"));
                }else {
                    List<Long> parentIds = changeBillParentIds.get(dyTypeName);
                    Long parentId = dy.getLong(billEnum.getPARENT());
                    // The list is created on first use for a type and reused afterwards, so all
                    // change bills of one type go into a single query.
                    if(WTCCollections.isEmpty(parentIds)){
                        parentIds = new ArrayList<>();
                    }
                    parentIds.add(parentId);
                    changeBillParentIds.put(dyTypeName,parentIds);


                    Map<Long, List<DynamicObject>> parentMap = changeBillDysMap.get(dyTypeName);
                    if (WTCCollections.isEmpty(parentMap)){
                        parentMap = new HashMap<>(1);
                    }
                    parentMap.computeIfAbsent(parentId, id -> new ArrayList<>()).add(dy);
                    changeBillDysMap.put(dyTypeName,parentMap);
                }
            }
        });

        if (WTCMaps.isNotEmpty(changeBillParentIds)){
            changeBillParentIds.entrySet().forEach(entry -> {
                // The query runs against the change bills' own entity type, so parents are looked
                // up only among bills of that type; e.g. change bill 300 whose parent 200 has
                // originalid 100 receives 100.
                HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entry.getKey());
                DynamicObject[] dynamicObjects = serviceHelper.query("id,originalid",
                        new QFilter("id", "in", entry.getValue()).toArray());

                Map<Long, List<DynamicObject>> dyMap = changeBillDysMap.get(entry.getKey());
                for (DynamicObject parent : dynamicObjects) {
                    List<DynamicObject> dys = dyMap.get(parent.getLong("id"));

                    // Skips a returned row that has no waiting change bill in the map.
                    if (dys != null){
                        dys.forEach(dy -> dy.set("originalid", parent.getLong("originalid")));
                    }
                }
            });
        }
        // The base hook runs only after every originalid has been set.
        super.beginOperationTransaction(args);
    }
}
