/*
 * Stand-in for the host platform's data set, not its engine: each data set is an immutable table of
 * the in-memory H2 database behind kd.bos.db.DB, and each operation is one SQL statement over it,
 * so every result is computed by the database. Expressions go to the database as they are written.
 */
package kd.bos.algo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.db.DB;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private static final AtomicLong SEQ = new AtomicLong();
    final String table;
    private final RowMeta rowMeta;

    private DataSet(String table, RowMeta rowMeta) {
        this.table = table;
        this.rowMeta = rowMeta;
    }

    /** Runs the select into a new data set. */
    public static DataSet create(String select, Object... params) {
        String table = "ds_" + SEQ.incrementAndGet();
        try (PreparedStatement ps = DB.prepare("create table " + table + " as " + select, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        try (PreparedStatement ps = DB.prepare("select * from " + table + " where 1 = 0")) {
            ResultSetMetaData md = ps.executeQuery().getMetaData();
            Field[] fields = new Field[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                String type = md.getColumnTypeName(i + 1);
                if (type.matches("NUMERIC|DECIMAL")) {
                    type += "(" + md.getPrecision(i + 1) + "," + md.getScale(i + 1) + ")";
                } else if ("CHARACTER".equals(type)) {
                    type += "(" + md.getPrecision(i + 1) + ")";
                }
                fields[i] = new Field(md.getColumnLabel(i + 1), new DataType(type));
            }
            return new DataSet(table, new RowMeta(fields));
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    static String quote(String name) {
        return name.matches("\\w+") ? "\"" + name + "\"" : name;
    }

    /** An expression written as {@code expr as name} is taken without its alias. */
    private static String expr(String expr) {
        return expr.replaceFirst("(?is)\\s+as\\s+\\w+\\s*$", "");
    }

    private String columns(List<String> names) {
        return names.stream().map(DataSet::quote).collect(Collectors.joining(","));
    }

    /**
     * Returns this same object, whereas the platform's copy gives a second data set. Because
     * iterator re-reads the table, reading a data set here never uses it up, whether or not it was
     * copied.
     */
    public DataSet copy() {
        return this;
    }

    /** Releases the data set's table. */
    @Override
    public void close() {
        try (PreparedStatement ps = DB.prepare("drop table if exists " + table)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean isEmpty() {
        return !iterator().hasNext();
    }

    /**
     * Loads all rows again on each call, so unlike the platform's single-pass data set, this one
     * can be iterated, or checked with isEmpty, any number of times.
     */
    @Override
    public Iterator<Row> iterator() {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement ps = DB.prepare("select * from " + table)) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Object[] values = new Object[rowMeta.getFields().length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(new Row(rowMeta, values));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return rows.iterator();
    }

    public DataSet removeFields(String[] names) {
        List<String> kept = new ArrayList<>(Arrays.asList(rowMeta.getFieldNames()));
        kept.removeAll(Arrays.asList(names));
        return create("select " + columns(kept) + " from " + table);
    }

    public DataSet addField(String expression, String name) {
        return create("select *, (" + expr(expression) + ") as " + quote(name) + " from " + table);
    }

    public DataSet updateField(String name, String expression) {
        return updateFields(new String[]{name}, new String[]{expression});
    }

    public DataSet updateFields(String[] names, String[] expressions) {
        List<String> items = new ArrayList<>();
        for (String field : rowMeta.getFieldNames()) {
            int i = Arrays.asList(names).indexOf(field);
            items.add(i < 0 ? quote(field) : "(" + expr(expressions[i]) + ") as " + quote(field));
        }
        return create("select " + String.join(",", items) + " from " + table);
    }

    public DataSet filter(String condition) {
        return create("select * from " + table + " where " + condition);
    }

    public DataSet filter(FilterFunction function) {
        List<Object[]> kept = new ArrayList<>();
        for (Row row : this) {
            if (function.test(row)) {
                kept.add(row.values);
            }
        }
        return Algo.create("filter").createDataSet(kept, rowMeta);
    }

    public DataSet union(DataSet... others) {
        StringBuilder sql = new StringBuilder("select * from " + table);
        for (DataSet other : others) {
            sql.append(" union all select * from ").append(other.table);
        }
        return create(sql.toString());
    }

    public GroupbyDataSet groupBy(String... keys) {
        return new GroupbyDataSet(this, keys);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, "join");
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, "left join");
    }

    /** The select names no FROM: this data set is its source, put before any group by. */
    public DataSet executeSql(String select) {
        int at = select.toLowerCase().lastIndexOf(" group by ");
        at = at < 0 ? select.length() : at;
        return create(select.substring(0, at) + " from " + table + select.substring(at));
    }
}
