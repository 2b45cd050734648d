/*
 * Produces the plan summary report, which uses only the planned "amt_" column family with an empty
 * caption suffix.
 */
package kd.tmc.ifp.report.data;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class PlanSummaryListDataPlugin extends AbstractPlanRptDataPlugin {
    @Override
    protected List<Pair<String, String>> getColumnFieldPair() {
        return Collections.singletonList(Pair.of("amt_", ""));
    }
}
