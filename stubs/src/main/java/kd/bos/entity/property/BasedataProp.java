/*
 * Stand-in for the host platform: a basedata field and the type it refers to.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends FieldProp {
    private final DynamicObjectType complexType;

    public BasedataProp(String name, DynamicObjectType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }
}
