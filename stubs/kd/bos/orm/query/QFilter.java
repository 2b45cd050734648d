/*
 * Stand-in for the host platform's ORM filter: a property, a comparison and a value, with and / or
 * conditions nested in order. It renders as SQL over the entity's columns with its values as
 * parameters; an "in" with no values matches nothing.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{" and ", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{" or ", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** With params null the values are written in place, for reading. */
    public String toSql(Function<String, String> column, List<Object> params) {
        StringBuilder sql = new StringBuilder();
        if ("in".equals(cp)) {
            Collection<?> values = (Collection<?>) value;
            sql.append(values.isEmpty() ? "1 = 0" : column.apply(property) + " in ("
                    + String.join(",", params == null ? values.stream().map(String::valueOf).toList() : Collections.nCopies(values.size(), "?")) + ")");
            if (params != null) {
                params.addAll(values);
            }
        } else {
            sql.append(column.apply(property)).append(' ').append(cp).append(' ').append(params == null ? value : "?");
            if (params != null) {
                params.add(value);
            }
        }
        for (Object[] nest : nests) {
            sql.append(nest[0]).append(((QFilter) nest[1]).toSql(column, params));
        }
        return "(" + sql + ")";
    }

    @Override
    public String toString() {
        return toSql(Function.identity(), null);
    }
}
