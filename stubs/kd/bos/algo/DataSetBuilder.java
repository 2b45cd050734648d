/* Stand-in for the host platform's data set builder: collects rows, then builds one table. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {
    private final Algo algo;
    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(Algo algo, RowMeta rowMeta) {
        this.algo = algo;
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] row) {
        rows.add(row);
        return this;
    }

    public DataSet build() {
        return algo.createDataSet(rows, rowMeta);
    }
}
