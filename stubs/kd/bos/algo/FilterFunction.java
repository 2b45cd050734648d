/* Stand-in for the host platform's row filter. */
package kd.bos.algo;

public abstract class FilterFunction {
    public abstract boolean test(Row row);
}
