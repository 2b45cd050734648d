/* Stand-in for the host platform's report column base. */
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
