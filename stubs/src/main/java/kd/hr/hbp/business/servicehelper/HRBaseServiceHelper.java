/*
 * Stand-in for the host platform: data access for one entity over one in-memory store. Reads give
 * copies of the stored records; writes store copies under each record's own entity type and give
 * a new id to a record, or an entry row, whose id is 0. Property lists are accepted and whole
 * records are returned.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private static long lastId = 100000L;

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] load(String properties, QFilter[] filters) {
        return query(properties, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pkValues) {
        return query("", new QFilter("id", "in", pkValues).toArray());
    }

    public DynamicObject queryOne(String properties, Object pkValue) {
        return queryOne(properties, new QFilter("id", "=", pkValue).toArray());
    }

    public DynamicObject queryOne(String properties, QFilter[] filters) {
        DynamicObject[] found = query(properties, filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] query(String properties, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject stored : STORE.getOrDefault(entityName, new HashMap<>()).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(stored))) {
                DynamicObject copy = stored.copy();
                copy.getDataEntityState().setFromDatabase(true);
                found.add(copy);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            assignIds(record);
            STORE.computeIfAbsent(record.getDataEntityType().getName(), name -> new LinkedHashMap<>())
                    .put(record.getLong("id"), record.copy());
            record.getDataEntityState().setFromDatabase(true);
        }
    }

    public void save(DynamicObjectCollection records) {
        save(records.toArray(new DynamicObject[0]));
    }

    public void saveOne(DynamicObject record) {
        save(new DynamicObject[]{record});
    }

    public void update(DynamicObject[] records) {
        save(records);
    }

    public void updateOne(DynamicObject record) {
        saveOne(record);
    }

    public void delete(Object[] pkValues) {
        for (DynamicObject record : loadDynamicObjectArray(pkValues)) {
            STORE.get(entityName).remove(record.getLong("id"));
        }
    }

    /**
     * Gives a new id to the record and to each of its entry rows whose id is 0.
     */
    public static void assignIds(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", ++lastId);
        }
        for (IDataEntityProperty prop : new ArrayList<>(record.getDataEntityType().getProperties())) {
            Object value = record.get(prop.getName());
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(HRBaseServiceHelper::assignIds);
            }
        }
    }

    /**
     * The stored records of every entity as they are now, to be put back by {@link #restore}.
     */
    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        STORE.forEach((name, records) -> copy.put(name, new LinkedHashMap<>(records)));
        return copy;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        STORE.clear();
        STORE.putAll(snapshot);
    }

    public static void clearAll() {
        STORE.clear();
    }
}
