/* Stand-in for the host platform's row of a data set: values read by field name. */
package kd.bos.algo;

import java.util.Arrays;
import java.util.Date;

public class Row {
    private final RowMeta rowMeta;
    final Object[] values;

    Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(String name) {
        int i = Arrays.asList(rowMeta.getFieldNames()).indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("no field " + name);
        }
        return values[i];
    }

    public Long getLong(String name) {
        Object value = get(name);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }
}
