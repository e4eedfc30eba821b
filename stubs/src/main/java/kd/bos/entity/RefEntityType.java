/*
 * Stand-in for the host platform: the type a basedata field refers to.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class RefEntityType extends DynamicObjectType {
    public RefEntityType(String name) {
        super(name);
    }
}
