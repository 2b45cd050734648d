/* Stand-in for the host platform's entity type: its properties by name. */
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {
    private final Map<String, IDataEntityProperty> properties;

    public MainEntityType(Map<String, IDataEntityProperty> properties) {
        this.properties = properties;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }
}
