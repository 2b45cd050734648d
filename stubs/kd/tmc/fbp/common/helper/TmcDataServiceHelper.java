/* Small working replacement of the maker's record loader: one record with its entry rows in sequence. */
package kd.tmc.fbp.common.helper;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {
    /** The properties are entry fields of one entry, named "entry.field". */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        String[] props = selectProperties.split(",");
        String entry = props[0].substring(0, props[0].indexOf('.'));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : QueryServiceHelper.queryDataSet("loadSingleFromCache", entityName, selectProperties,
                new QFilter("id", "=", pk).toArray(), "\"" + entry + ".seq\"")) {
            DynamicObject entryRow = new DynamicObject();
            for (String prop : props) {
                entryRow.set(prop.substring(entry.length() + 1), row.get(prop));
            }
            rows.add(entryRow);
        }
        DynamicObject record = new DynamicObject();
        record.set("id", pk);
        record.set(entry, rows);
        return record;
    }
}
