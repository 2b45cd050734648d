/* Stand-in for the host platform's grouping: one SQL group by over the data set's table. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] keys;
    private final List<String> items = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
        Arrays.stream(keys).map(DataSet::quote).forEach(items::add);
    }

    /**
     * This stub offers only sum; the platform's grouping also offers count, min, max and avg.
     */
    public GroupbyDataSet sum(String field) {
        items.add("sum(" + DataSet.quote(field) + ") as " + DataSet.quote(field));
        return this;
    }

    public DataSet finish() {
        String groupBy = keys.length == 0 ? ""
                : " group by " + Arrays.stream(keys).map(DataSet::quote).collect(Collectors.joining(","));
        return DataSet.create("select " + String.join(",", items) + " from " + source.table + groupBy);
    }
}
