/*
 * Stand-in for the host platform's join: one SQL join of the two tables. A name that both sides
 * hold is the left side's; a selected item that is not a plain name is an expression over the
 * joined fields.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final String joinType;
    private String on;
    private String select;

    JoinDataSet(DataSet left, DataSet right, String joinType) {
        this.left = left;
        this.right = right;
        this.joinType = joinType;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on = "l." + DataSet.quote(leftField) + " = r." + DataSet.quote(rightField);
        return this;
    }

    public JoinDataSet select(String[] fields) {
        List<String> joined = new ArrayList<>();
        List<String> leftNames = Arrays.asList(left.getRowMeta().getFieldNames());
        leftNames.forEach(f -> joined.add("l." + DataSet.quote(f)));
        Arrays.stream(right.getRowMeta().getFieldNames()).filter(f -> !leftNames.contains(f))
                .forEach(f -> joined.add("r." + DataSet.quote(f)));
        List<String> items = new ArrayList<>();
        Arrays.stream(fields).map(DataSet::quote).forEach(items::add);
        select = "select " + String.join(",", items) + " from (select " + String.join(",", joined) + from() + ") j";
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        List<String> items = new ArrayList<>();
        Arrays.stream(leftFields).forEach(f -> items.add("l." + DataSet.quote(f)));
        Arrays.stream(rightFields).forEach(f -> items.add("r." + DataSet.quote(f)));
        select = "select " + String.join(",", items) + from();
        return this;
    }

    private String from() {
        return " from " + left.table + " l " + joinType + " " + right.table + " r on " + on;
    }

    public DataSet finish() {
        return DataSet.create(select);
    }
}
