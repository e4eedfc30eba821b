/*
 * Stand-in for the host platform: a form's entity type, built in code with its fields, entries
 * and operations; each operation names the classes of the plug-ins configured on it.
 */
package kd.bos.entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final Map<String, EntryType> entries = new LinkedHashMap<>();
    private final Map<String, Operation> operations = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public MainEntityType addEntry(EntryType entry) {
        entries.put(entry.getName(), entry);
        return this;
    }

    public MainEntityType addOperation(String key, String name, String... plugInClassNames) {
        operations.put(key, new Operation(name, Arrays.asList(plugInClassNames)));
        return this;
    }

    public Operation getOperation(String key) {
        return operations.get(key);
    }

    /**
     * The fields of the type and of its entries.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(prop -> fields.put(prop.getName(), prop));
        entries.values().forEach(entry -> entry.getProperties().forEach(prop -> fields.put(prop.getName(), prop)));
        return fields;
    }

    /**
     * The type itself and its entries.
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        all.putAll(entries);
        return all;
    }

    /**
     * An operation: its name and the plug-ins configured on it.
     */
    public static final class Operation {
        private final String name;
        private final List<String> plugIns;

        Operation(String name, List<String> plugIns) {
            this.name = name;
            this.plugIns = plugIns;
        }

        public String getName() {
            return name;
        }

        public List<String> getPlugIns() {
            return plugIns;
        }
    }
}
