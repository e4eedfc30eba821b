/*
 * Stand-in for the host platform: the registry of entity types. An unregistered name gives a
 * bare type of that name, kept for later calls.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public final class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private EntityMetadataCache() {
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, MainEntityType::new);
    }

    public static void clear() {
        TYPES.clear();
    }
}
