/* Stand-in for the host platform's field types: each names its SQL type in the database. */
package kd.bos.algo;

public class DataType {
    public static final DataType LongType = new DataType("BIGINT");
    public static final DataType BigDecimalType = new DataType("DECIMAL(38,10)");
    public static final DataType BooleanType = new DataType("BOOLEAN");
    final String sql;

    DataType(String sql) {
        this.sql = sql;
    }
}
