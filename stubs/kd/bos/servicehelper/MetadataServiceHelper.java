/* Stand-in for the host platform's metadata: an entity's properties are its table's columns. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) {
        Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
        Arrays.stream(DataSet.create("select * from " + entityName + " where 1 = 0").getRowMeta().getFieldNames())
                .forEach(name -> properties.put(name, () -> name));
        return new MainEntityType(properties);
    }
}
