/*
 * Keeps the date-range condition records stored in wtbd_daterange in step with the operated data
 * after the transaction commits. endOperationTransaction hands off to processDateRangeData, which
 * takes a list path or an edit path depending on the modeltypeforwf option variable. The list path
 * either rewrites each record's stored condition or copies conditions onto newly inserted history
 * versions. The edit path writes the dataJson variable through updateConditions and then passes it
 * on to related versions in updateBoData. Condition records are keyed by metanumber (the entity
 * type name) plus basedataid (the record id).
 */
package kd.wtc.wtbs.opplugin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @ClassName: WTCDateRangeOp
 * @Description: 自定义日期范围单据操作插件
 */
public final class WTCDateRangeOp extends HRDataBaseOp {

    /**
     * Static helper bound to the condition entity wtbd_daterange, shared by every instance of this
     * plugin.
     */
    private static final HRBaseServiceHelper SERVICEHELPER = new HRBaseServiceHelper("wtbd_daterange");

    /**
     * 事务开始时的服务端操作
     * @param args 事务开始前事件参数类。
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        if (args.isCancelOperation()) {
            return;
        }
    }

    /**
     * 业务操作环境中的事务提交后的服务端操作
     *
     * @param args 事务提交后的事件参数类。
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        super.endOperationTransaction(args);

        // Returns early when nothing was processed, so the index 0 access in processDateRangeData
        // cannot fail.
        if (args.getDataEntities() == null || args.getDataEntities().length == 0) {
            return;
        }
        processDateRangeData(args);

    }

    /**
     * @Description 自定义日期范围时间处理
     */
    private void processDateRangeData(EndOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        Map<String, String> variables = this.getOption().getVariables();
        DynamicObject[] entities = args.getDataEntities();
        // The whole batch is keyed by the first record's entity type name, which becomes the
        // metanumber of every condition record read or written.
        String entityNumber = args.getDataEntities()[0].getDataEntityType().getName();
        // Any other value, including a missing variable, takes the edit path, which handles only
        // the first record.
        if ("list".equals(variables.get("modeltypeforwf"))) {
            processDataForList(entities, operationKey, entityNumber);
        } else {
            DynamicObject entity = entities[0];
            processDataForEdit(entity,variables,entityNumber);
        }
    }

    /**
     * @Description 列表处理日期范围数据
     */
    private void processDataForList(DynamicObject[] entities, String operationKey,
                                    String entityNumber) {
        // Maps id to record, keeping the first on duplicate ids; for example, ids 101, 101, 102
        // give keys {101, 102}. Only the key set is used, as the basedataid filter.
        Map<Long, DynamicObject> entityMap = Arrays.stream(entities).collect(Collectors.toMap(item -> item.getLong("id"),
                Function.identity(), (o1, o2) -> o1));

        DynamicObject[] targetConditionDys = SERVICEHELPER.load("conditions,metanumber,basedataid",
                new QFilter[]{new QFilter("metanumber", "=", entityNumber), new QFilter("basedataid", "in", entityMap.keySet())});
        // Maps basedataid to stored condition JSON, and the later loaded row wins on duplicates; a
        // record with no stored condition gives null on lookup.
        Map<Long, String> conditionMap = Arrays.stream(targetConditionDys).collect(Collectors.toMap(item -> item.getLong("basedataid"),
                item -> item.getString("conditions"),(oldV,newV)->newV));
        //确认变更
        if ("confirmchange".equals(operationKey)) {
            List<Object> insertVersionPkIds = WTCHisServiceHelper.getInsertVersionPkIds(this.getOption());
            for (int index = 0; index < entities.length; index++) {
                DynamicObject entity = entities[index];
                long pkId = entity.getLong("id");
                // Re-saves each record's currently stored condition through updateConditions,
                // which targets the inserted version ids when there are any and otherwise the
                // record itself; with several records each takes its own inserted id by position.
                updateConditions(entityNumber, conditionMap.get(pkId), entity, entities.length > 1
                        && WTCCollections.isNotEmpty(insertVersionPkIds) ? insertVersionPkIds.subList(index, index + 1) : insertVersionPkIds);
            }
        } else {  //其他操作：为新插入的版本复制日期条件
            // Inserted ids are paired with entities purely by position, so the list must match the
            // entities' order and be at least as long; for example, entities [101, 102] with
            // inserted ids [201, 202] copy 101's condition onto 201 and 102's onto 202.
            List<Object> insertVersionPkIds = WTCHisServiceHelper.getInsertVersionPkIds(this.getOption());
            if (WTCCollections.isEmpty(insertVersionPkIds)) {
                return;
            }
            DynamicObjectCollection collection = new DynamicObjectCollection();
            for (int index = 0; index < entities.length; index++) {
                DynamicObject entity = entities[index];
                long pkId = entity.getLong("id");
                Object insertPkId = insertVersionPkIds.get(index);

                DynamicObject targetCondition = SERVICEHELPER.generateEmptyDynamicObject();
                targetCondition.set("metanumber", entityNumber);
                targetCondition.set("basedataid", insertPkId);
                // Null when the source record had no stored condition; the new record is still
                // added.
                targetCondition.set("conditions", conditionMap.get(pkId));
                collection.add(targetCondition);
            }
            // All copies are written in one batch call after the loop.
            SERVICEHELPER.save(collection);
        }
    }

    /**
     * @Description 编辑处理日期范围数据
     */
    private void processDataForEdit(DynamicObject entity,Map<String, String> variables,String entityNumber) {
        // Without a dataJson variable the edit path writes nothing.
        if (variables.containsKey("dataJson")) {
            String dataJson = variables.get("dataJson");
            updateConditions(entityNumber, dataJson, entity, WTCHisServiceHelper.getInsertVersionPkIds(this.getOption()));
            // Passes the same JSON on to the main object, a later version or the source version.
            updateBoData(entity, dataJson, entityNumber);
        }
    }

    /**
     * @Description 更新日期条件conditions
     * @param entityNumber 实体标识
     * @param dataJson 日期条件json
     * @param entity 实体操作数据
     * @param insertVersionPkIds 要写入的新插入版本id
     */
    private void updateConditions(String entityNumber, String dataJson, DynamicObject entity, List<Object> insertVersionPkIds) {
        // Upserts one record per inserted version id. For example, inserted ids [5, 6] with a
        // stored record only for 5 send 5 to updateList and 6 to newList.
        if (WTCCollections.isNotEmpty(insertVersionPkIds)) {
            DynamicObject[] conditions = SERVICEHELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("metanumber", "=", entityNumber),
                    new QFilter("basedataid", "in", insertVersionPkIds)});
            Map<Long, DynamicObject> conditionMap = Arrays.stream(conditions).collect(Collectors.toMap(item -> item.getLong("basedataid"),
                    Function.identity(), (o1, o2) -> o1));

            // The loaded count is only a capacity hint; the lists grow when more ids are missing.
            List<DynamicObject> updateList = new ArrayList<>(conditions.length);
            List<DynamicObject> newList = new ArrayList<>(conditions.length);
            //主子版本都要写入condition字段
            MainEntityType metaType = MetadataServiceHelper.getDataEntityType("wtbd_daterange");
            for (Object insertVersionPkId : insertVersionPkIds) {
                DynamicObject conditionDy = conditionMap.get(insertVersionPkId);
                //取不到已有条件时新建
                if (conditionDy == null) {
                    conditionDy = new DynamicObject(metaType);
                    conditionDy.set("metanumber", entityNumber);
                    conditionDy.set("basedataid", insertVersionPkId);
                    conditionDy.set("conditions", dataJson);
                    newList.add(conditionDy);
                    continue;
                }
                conditionDy.set("conditions", dataJson);
                updateList.add(conditionDy);
            }
            // Existing records go through update and fresh ones through save, and each call is
            // skipped when its list is empty.
            if (WTCCollections.isNotEmpty(updateList)) {
                SERVICEHELPER.update(updateList.toArray(new DynamicObject[0]));
            }
            if (WTCCollections.isNotEmpty(newList)) {
                SERVICEHELPER.save(newList.toArray(new DynamicObject[0]));
            }
        } else {
            // With no inserted versions, the condition record of the entity's own primary key is
            // overwritten, or created when none is stored.
            MainEntityType metaType = MetadataServiceHelper.getDataEntityType("wtbd_daterange");
            DynamicObject conditionDy = SERVICEHELPER.queryOne("conditions,metanumber,basedataid", new QFilter[]{new QFilter("metanumber", "=", entityNumber),
                    new QFilter("basedataid", "=", entity.getPkValue())});
            if (conditionDy == null) {
                conditionDy = new DynamicObject(metaType);
                conditionDy.set("metanumber", entityNumber);
                conditionDy.set("basedataid", entity.getPkValue());
            }
            conditionDy.set("conditions", dataJson);
            SERVICEHELPER.saveOne(conditionDy);
        }
    }

    /**
     * @Description 同步主版本、后续版本或来源版本的日期条件
     */
    private void updateBoData(DynamicObject entity,String dataJson, String entityNumber) {
        // True for a history version, meaning its id differs from boid and it carries a
        // hisversion; any other record takes the sourcevid branch.
        if (!Objects.equals(entity.getPkValue(), entity.get("boid"))
                && !StringUtils.isEmpty(entity.getString("hisversion"))) {
            // Both dates must be set on this branch, because compareTo on a null Date throws.
            Date bsed = entity.getDate("bsed");
            Date bsled = entity.getDate("bsled");
            Date currentDate = new Date();
            Long basedataid = entity.getLong("boid");

            // The check is inclusive at both ends: a version whose period began at or before now
            // and ends at or after now counts as current. Only then is the main object's stored
            // condition overwritten; if none is stored, nothing is created.
            if (bsed.compareTo(currentDate) <= 0 && bsled.compareTo(currentDate) >= 0) {
                DynamicObject dynamicObject = SERVICEHELPER.queryOne("conditions", new QFilter[]{new QFilter("metanumber", "=", entityNumber),
                        new QFilter("basedataid", "=", basedataid)});
                if (dynamicObject != null) {
                    dynamicObject.set("conditions", dataJson);
                    SERVICEHELPER.updateOne(dynamicObject);
                }
            }

            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
            // Looks for a version of the same business object with a higher hisversion; queryOne
            // returns at most one row.
            DynamicObject laterVersionDy = helper.queryOne("id", new QFilter[]{new QFilter("hisversion", ">", entity.get("hisversion")),
                    new QFilter("boid", "=", basedataid)});
            // Read after the possible update above, so it already holds dataJson when that branch
            // ran.
            DynamicObject boConditionDy = SERVICEHELPER.queryOne("conditions", new QFilter[]{new QFilter("metanumber", "=", entityNumber),
                    new QFilter("basedataid", "=", basedataid)});

            if (Objects.nonNull(laterVersionDy)) {
                DynamicObject dynamicObject = SERVICEHELPER.queryOne("conditions,metanumber,basedataid", new QFilter[]{new QFilter("metanumber", "=", entityNumber),
                        new QFilter("basedataid", "=", laterVersionDy.getPkValue())});
                if (dynamicObject == null) {
                    dynamicObject = SERVICEHELPER.generateEmptyDynamicObject();
                    dynamicObject.set("metanumber", entityNumber);
                    dynamicObject.set("basedataid", laterVersionDy.getPkValue());
                }
                // The later version's stored condition, or a new one, receives the main object's
                // condition, or dataJson when the main object has none stored.
                dynamicObject.set("conditions", boConditionDy != null ? boConditionDy.getString("conditions") : dataJson);
                helper.saveOne(dynamicObject);
            }
        } else {
            // When sourcevid is nonzero, the source version's condition is overwritten or created
            // with dataJson; a zero sourcevid syncs nothing.
            long sourceVid = entity.getLong("sourcevid");
            if (sourceVid != 0) {
                DynamicObject dynamicObject = SERVICEHELPER.queryOne("conditions,metanumber,basedataid", new QFilter[]{new QFilter("metanumber", "=", entityNumber),
                        new QFilter("basedataid", "=", sourceVid)});
                if (Objects.nonNull(dynamicObject)) {
                    dynamicObject.set("conditions", dataJson);
                } else {
                    dynamicObject = SERVICEHELPER.generateEmptyDynamicObject();
                    dynamicObject.set("metanumber", entityNumber);
                    dynamicObject.set("basedataid", sourceVid);
                    dynamicObject.set("conditions", dataJson);
                }
                SERVICEHELPER.saveOne(dynamicObject);
            }
        }
    }

}
