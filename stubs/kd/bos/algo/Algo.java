/* Stand-in for the host platform's data set factory: rows given in memory become a table. */
package kd.bos.algo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;

public class Algo {
    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(this, rowMeta);
    }

    public DataSet createDataSet(List<Object[]> rows, RowMeta rowMeta) {
        List<String> columns = new ArrayList<>();
        for (Field field : rowMeta.getFields()) {
            columns.add("cast(? as " + field.getDataType().sql + ") as " + DataSet.quote(field.getName()));
        }
        DataSet dataSet = DataSet.create("select " + String.join(",", columns) + " where 1 = 0",
                Collections.nCopies(columns.size(), null).toArray());
        String insert = "insert into " + dataSet.table + " values (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        for (Object[] row : rows) {
            try (PreparedStatement ps = DB.prepare(insert, row)) {
                ps.execute();
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return dataSet;
    }
}
