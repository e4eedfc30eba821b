/*
 * Stand-in for the host platform: a named record type with its properties and inherit path.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;

public class DynamicObjectType {
    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
    private String inheritPath;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection<IDataEntityProperty> getProperties() {
        return properties.values();
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public DynamicObjectType addFields(String... names) {
        for (String field : names) {
            properties.put(field, new FieldProp(field));
        }
        return this;
    }

    public DynamicObjectType addBasedataField(String field, DynamicObjectType refType) {
        properties.put(field, new BasedataProp(field, refType));
        return this;
    }

    /**
     * Records accept any property: one the type does not declare is added as a plain field.
     */
    public void acceptProperty(String field) {
        properties.putIfAbsent(field, new FieldProp(field));
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }
}
