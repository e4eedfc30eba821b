/*
 * Stand-in for the host platform: the permission service. It gives the org ids a user may see for
 * an app id, an entity and a field; a user with no grants set sees all. Grants are set in code.
 */
package kd.bos.servicehelper.permission;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PermissionServiceHelper {
    private static final Map<Long, Map<String, Set<Long>>> GRANTS = new HashMap<>();

    private PermissionServiceHelper() {
    }

    /**
     * The org ids the user may see, or null when the user may see all of them.
     */
    public static Set<Long> getPermOrgs(long userId, String appId, String entityNumber, String field) {
        Map<String, Set<Long>> grants = GRANTS.get(userId);
        return grants == null ? null : grants.getOrDefault(key(appId, entityNumber, field), new HashSet<>());
    }

    public static void grantOrgs(long userId, String appId, String entityNumber, String field, Collection<Long> orgIds) {
        GRANTS.computeIfAbsent(userId, id -> new HashMap<>()).put(key(appId, entityNumber, field), new HashSet<>(orgIds));
    }

    public static void clear() {
        GRANTS.clear();
    }

    private static String key(String appId, String entityNumber, String field) {
        return appId + '|' + entityNumber + '|' + field;
    }
}
