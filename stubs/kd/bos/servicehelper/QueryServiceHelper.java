/*
 * Stand-in for the host platform's ORM queries: an entity is read from the table or view of its
 * name, whose columns are named by property path. A base-data property holds the referenced id,
 * so "x.id" reads the column "x". Select items are "path", "path alias" or "path as alias".
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        Map<String, ?> properties = MetadataServiceHelper.getDataEntityType(entityName).getProperties();
        Function<String, String> column = path -> "\""
                + (!properties.containsKey(path) && path.endsWith(".id") ? path.substring(0, path.length() - 3) : path) + "\"";
        List<String> items = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            items.add(column.apply(words[0]) + " as \"" + words[words.length - 1] + "\"");
        }
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            conditions.add(filter.toSql(column, params));
        }
        String sql = "select " + String.join(",", items) + " from " + entityName
                + (conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions))
                + (orderBys == null || orderBys.isEmpty() ? "" : " order by " + orderBys);
        return DataSet.create(sql, params.toArray());
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DataSet dataSet = queryDataSet("query", entityName, selectFields, filters, null);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject obj = new DynamicObject();
            for (String field : dataSet.getRowMeta().getFieldNames()) {
                obj.set(field, row.get(field));
            }
            result.add(obj);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = query(entityName, selectFields, filters);
        return result.isEmpty() ? null : result.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        List<Object> ids = new ArrayList<>();
        for (Row row : queryDataSet("queryPrimaryKeys", entityName, "id", filters, orderBys)) {
            if (top < 0 || ids.size() < top) {
                ids.add(row.get("id"));
            }
        }
        return ids;
    }
}
