/* Stand-in for the host platform's event that sets whether the report grid is a tree. */
package kd.bos.report.events;

public class TreeReportListEvent {
    private boolean treeReportList;

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }
}
