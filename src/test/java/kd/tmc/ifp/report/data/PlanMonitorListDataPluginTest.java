/*
 * Tests the plan monitor report, which places each period's actual amount beside its plan amount,
 * over the sample data loaded once before all tests. One test runs a search through the form host
 * and checks the column layout and the figures for each organisation. Another calls queryDataSet
 * directly and checks which bills add to each entry's actual amount. A third calls query with the
 * currency dimension and a total row and checks how the total is worked out.
 */
package kd.tmc.ifp.report.data;

import static kd.tmc.ifp.report.SampleData.num;
import static kd.tmc.ifp.report.SampleData.param;
import static kd.tmc.ifp.report.SampleData.rowsBy;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportHost;
import kd.tmc.ifp.report.SampleData;

class PlanMonitorListDataPluginTest {
    @BeforeAll
    static void load() throws Exception {
        SampleData.load();
    }

    @Test
    void monitorSetsActualAmountsBesideThePlanWithDifferenceAndAlert() throws Exception {
        ReportHost host = SampleData.open("ifp_planmonitorrpt", 1);
        host.enter("filter_plantempl", "1");
        host.enter("filter_statcurrency", "1");
        host.enter("filter_startseasonmonth", "2026-01-01");
        host.enter("filter_endseasonmonth", "2026-02-28");
        ReportHost.Grid grid = host.search();
        // Each period gives a plan column amt_n and an actual column r_amt_n, so January to
        // February 2026 puts two such pairs between alert and sumamt.
        assertEquals(List.of("statcurrency", "orgname", "alert", "amt_1", "r_amt_1", "amt_2", "r_amt_2", "sumamt", "sumlevel"),
                grid.columns().stream().map(c -> ((ReportColumn) c).getFieldKey()).collect(Collectors.toList()));
        Map<String, Row> rows = rowsBy(grid.rows(), "orgname");
        Row east = rows.get("华东公司");
        // sumamt is the plan total less the actual total: (170 + 200) - (79 + 800) = -509. A
        // negative difference shows alert N.
        assertEquals(List.of("170", "79", "200", "800", "-509", "N"), List.of(num(east, "amt_1"), num(east, "r_amt_1"),
                num(east, "amt_2"), num(east, "r_amt_2"), num(east, "sumamt"), east.getString("alert")));
        Row south = rows.get("华南公司");
        // (50 + 35) - (31 + 0) = 54 is positive and shows alert Y.
        assertEquals(List.of("50", "31", "35", "0", "54", "Y"), List.of(num(south, "amt_1"), num(south, "r_amt_1"),
                num(south, "amt_2"), num(south, "r_amt_2"), num(south, "sumamt"), south.getString("alert")));
        // The group row adds its companies' actual amounts, 79 + 31 = 110 and 800 + 0 = 800, so
        // its sumamt is (220 + 235) - 910 = -455.
        assertEquals(List.of("110", "800", "-455", "N"), List.of(num(rows.get("集团"), "r_amt_1"), num(rows.get("集团"), "r_amt_2"),
                num(rows.get("集团"), "sumamt"), rows.get("集团").getString("alert")));
    }

    @Test
    void onlyAuditedBillsOfThePeriodAndCurrencyThatAreDoneCount() throws Throwable {
        Map<String, Row> entries = rowsBy(new PlanMonitorListDataPlugin().queryDataSet(param(1, 1, "org", "2026-01-01", "2026-02-28", false)), "entryid");
        // offline 30, online and done 20, on the last day 1; online not done, unaudited, February and USD bills are not
        assertEquals("51", num(entries.get("1"), "factamt"));
        // a receipt form has no trade channel: its audited bill counts
        assertEquals("4", num(entries.get("2"), "factamt"));
        // the sub-entry condition payee = 7 leaves out the online bill of payee 8
        assertEquals("31", num(entries.get("3"), "factamt"));
        assertEquals("800", num(entries.get("4"), "factamt"));
        // no USD bill in February
        assertEquals("0", num(entries.get("5"), "factamt"));
    }

    @Test
    void theFlatTotalRowRecomputesItsAlert() throws Throwable {
        Map<String, Row> rows = rowsBy(new PlanMonitorListDataPlugin().query(param(1, 1, "currency", "2026-01-01", "2026-02-28", true), null), "curname");
        assertEquals(List.of("77", "Y"), List.of(num(rows.get("美元"), "sumamt"), rows.get("美元").getString("alert")));
        assertEquals(List.of("-532", "N"), List.of(num(rows.get("人民币"), "sumamt"), rows.get("人民币").getString("alert")));
        Row total = rows.get("合计");
        // The total's sumamt is 77 + (-532) = -455. Its alert is worked out again from that
        // figure, so it shows N even though the 美元 row shows Y. sumlevel 2 marks the row as the
        // total.
        assertEquals(List.of("220", "110", "-455", "N", "2"), List.of(num(total, "amt_1"), num(total, "r_amt_1"),
                num(total, "sumamt"), total.getString("alert"), total.getString("sumlevel")));
    }
}
