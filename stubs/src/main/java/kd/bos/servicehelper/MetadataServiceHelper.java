/*
 * Stand-in for the host platform: entity types from the metadata registry.
 */
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String name) {
        return EntityMetadataCache.getDataEntityType(name);
    }
}
