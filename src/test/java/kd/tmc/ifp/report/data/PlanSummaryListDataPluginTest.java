/*
 * Calls the plan summary data plug-in directly, with query parameters built by SampleData, over
 * the sample data loaded once. Each test reads the rows keyed by the name field of the chosen
 * dimension. The tests cover the organisation tree rolled up into its group node, flat dimensions
 * with a total row, the period columns and their captions from getColumns, scaling by the
 * template's currency unit, and a currency that has no rate.
 */
package kd.tmc.ifp.report.data;

import static kd.tmc.ifp.report.SampleData.num;
import static kd.tmc.ifp.report.SampleData.param;
import static kd.tmc.ifp.report.SampleData.rowsBy;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.tmc.ifp.report.SampleData;

class PlanSummaryListDataPluginTest {
    /**
     * Holds the plug-in of the latest query call; captions reads its columns, so it must be called
     * after a query.
     */
    private PlanSummaryListDataPlugin plugin;

    @BeforeAll
    static void load() throws Exception {
        SampleData.load();
    }

    /** A new data plug-in for each search, as the host makes one. */
    private DataSet query(long template, long currency, String dim, String start, String end, boolean total) throws Throwable {
        plugin = new PlanSummaryListDataPlugin();
        return plugin.query(param(template, currency, dim, start, end, total), null);
    }

    private List<String> captions() throws Throwable {
        List<AbstractReportColumn> columns = new ArrayList<>();
        columns.add(new ReportColumn());
        // One placeholder column goes in, and the first two columns of the result are skipped, so
        // the assertions see only the captions for each period.
        return plugin.getColumns(columns).stream().skip(2).map(c -> ((ReportColumn) c).getCaption().toString())
                .collect(Collectors.toList());
    }

    @Test
    void byOrgRollsTheTreeUpIntoTheGatherNodeWithAGrandTotal() throws Throwable {
        Map<String, Row> rows = rowsBy(query(1, 1, "org", "2026-01-01", "2026-02-28", true), "orgname");
        // Children come before their group node and the total comes last, in the order of the data
        // set.
        assertEquals(List.of("华东公司", "华南公司", "集团", "合计"), new ArrayList<>(rows.keySet()));
        // 华东: 100 CNY + 10 USD at 7 in January, 200 in February; 华南: 50, and 5 USD in February
        assertEquals(List.of("170", "200", "370"), List.of(num(rows.get("华东公司"), "amt_1"), num(rows.get("华东公司"), "amt_2"), num(rows.get("华东公司"), "sumamt")));
        assertEquals(List.of("50", "35", "85"), List.of(num(rows.get("华南公司"), "amt_1"), num(rows.get("华南公司"), "amt_2"), num(rows.get("华南公司"), "sumamt")));
        Row group = rows.get("集团");
        // The group node sums its children for each period: 170 + 50 = 220 and 200 + 35 = 235.
        assertEquals(List.of("220", "235", "455"), List.of(num(group, "amt_1"), num(group, "amt_2"), num(group, "sumamt")));
        assertEquals(true, group.getBoolean("isgroupnode"));
        assertEquals(false, rows.get("华东公司").getBoolean("isgroupnode"));
        assertEquals(group.getLong("rowid"), rows.get("华东公司").getLong("pid"));
        Row total = rows.get("合计");
        // The grand total sits outside the tree: it has sumlevel 2 and pid 0, it is not a group
        // node, and it carries the chosen currency id 1.
        assertEquals(List.of("455", "2", "0", "false"), List.of(num(total, "sumamt"), total.getString("sumlevel"), total.getString("pid"), total.getString("isgroupnode")));
        assertEquals(1L, total.getLong("statcurrency"));
    }

    @Test
    void byPlanTypeJoinsNamesWithAFlatTotalRow() throws Throwable {
        Map<String, Row> rows = rowsBy(query(1, 1, "plantype", "2026-01-01", "2026-02-28", true), "bizname");
        assertEquals(List.of("经营付款", "经营收款", "合计"), new ArrayList<>(rows.keySet()));
        assertEquals(List.of("150", "235", "385"), List.of(num(rows.get("经营付款"), "amt_1"), num(rows.get("经营付款"), "amt_2"), num(rows.get("经营付款"), "sumamt")));
        assertEquals(List.of("70", "0", "70"), List.of(num(rows.get("经营收款"), "amt_1"), num(rows.get("经营收款"), "amt_2"), num(rows.get("经营收款"), "sumamt")));
        // Plan types add up for each period in the same way, 150 + 70 = 220 and 235 + 0 = 235, and
        // the flat total has no bizid.
        Row total = rows.get("合计");
        assertEquals(List.of("220", "235", "455", "2"), List.of(num(total, "amt_1"), num(total, "amt_2"), num(total, "sumamt"), total.getString("sumlevel")));
        assertEquals(null, total.get("bizid"));
    }

    @Test
    void periodColumnsAndTheirCaptions() throws Throwable {
        query(1, 1, "org", "2026-01-01", "2026-03-15", false);
        // A month range within one year gives bare month captions. The end date's month, March
        // here, is included even though the range stops on the 15th.
        assertEquals(List.of("1月", "2月", "3月"), captions());
        query(1, 1, "org", "2025-11-01", "2026-02-01", false);
        // Once the range crosses into another year, every caption carries its year.
        assertEquals(List.of("2025年11月", "2025年12月", "2026年1月"), captions());
        // a season start after the season's first day moves on to the next season
        query(3, 1, "org", "2026-02-15", "2026-12-31", false);
        assertEquals(List.of("2季", "3季", "4季"), captions());
        query(3, 1, "org", "2025-10-01", "2026-06-30", false);
        // Seasons that cross a year carry their year too, from the fourth season of 2025 to the
        // second of 2026.
        assertEquals(List.of("2025年4季", "2026年1季", "2026年2季"), captions());
        query(4, 1, "org", "2025-01-01", "2026-12-31", false);
        // Template 4 gives one column for each year.
        assertEquals(List.of("2025年", "2026年"), captions());
    }

    @Test
    void amountsAreScaledByTheTemplateCurrencyUnit() throws Throwable {
        Row row = rowsBy(query(2, 1, "org", "2026-01-06", "2026-02-04", false), "orgname").get("华南公司");
        // Template 2's periods run from the 6th to the 4th of the next month, as the form test
        // also shows, and the amount is scaled by that template's currency unit.
        assertEquals("30000", num(row, "amt_1"));
    }

    @Test
    void aCurrencyWithNoRateIsLeftOutOfTheSums() throws Throwable {
        // only USD reaches USD: no CNY rate into it
        Map<String, Row> rows = rowsBy(query(1, 2, "org", "2026-01-01", "2026-02-28", false), "orgname");
        // In USD the companies keep only their USD plan amounts: 10 in January for 华东 and 5 in
        // February for 华南. A period with nothing shows 0, not null.
        assertEquals(List.of("10", "0"), List.of(num(rows.get("华东公司"), "amt_1"), num(rows.get("华东公司"), "amt_2")));
        assertEquals(List.of("0", "5"), List.of(num(rows.get("华南公司"), "amt_1"), num(rows.get("华南公司"), "amt_2")));
    }

    @Test
    void aCustomDimensionShowsItsRawValues() throws Throwable {
        Map<String, Row> rows = rowsBy(query(1, 1, "dim_1", "2026-01-01", "2026-02-28", true), "dim");
        assertEquals(List.of("P1", "P2", "合计"), new ArrayList<>(rows.keySet()));
        assertEquals(List.of("150", "35"), List.of(num(rows.get("P1"), "amt_1"), num(rows.get("P1"), "amt_2")));
        // Rows are keyed by the raw dim value. P1 holds 150 + 35 = 185 and P2 holds 70 + 200 =
        // 270, which together give the total's 455.
        assertEquals(List.of("70", "200"), List.of(num(rows.get("P2"), "amt_1"), num(rows.get("P2"), "amt_2")));
        assertEquals("455", num(rows.get("合计"), "sumamt"));
    }
}
