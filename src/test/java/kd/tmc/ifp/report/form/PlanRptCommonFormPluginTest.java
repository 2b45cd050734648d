/*
 * Drives the shared filter form of the plan reports through the report host as a user would:
 * picking a template, entering dates and searching. It then reads back the filter values, the tips
 * and the query parameter passed on. The summary helper fills the fields that most cases share,
 * and lastTip reads the message from the latest step. The tests cover which templates a user may
 * pick, how a template rebuilds the dimension list and shifts or snaps the date range, and the
 * checks that stop a search.
 */
package kd.tmc.ifp.report.form;

import static kd.tmc.ifp.report.SampleData.date;
import static kd.tmc.ifp.report.SampleData.num;
import static kd.tmc.ifp.report.SampleData.rowsBy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.report.ReportHost;
import kd.tmc.ifp.report.SampleData;

class PlanRptCommonFormPluginTest {
    @BeforeAll
    static void load() throws Exception {
        SampleData.load();
    }

    /**
     * Opens the summary report as the given user, with a template, currency 1 and the month or
     * season start and end fields filled.
     */
    private static ReportHost summary(long user, String template, String start, String end) throws Exception {
        ReportHost host = SampleData.open("ifp_plansummaryrpt", user);
        host.enter("filter_plantempl", template);
        host.enter("filter_statcurrency", "1");
        host.enter("filter_startseasonmonth", start);
        host.enter("filter_endseasonmonth", end);
        return host;
    }

    private static Object lastTip(ReportHost host) {
        // Expects at least one tip to have been shown.
        return host.getTips().get(host.getTips().size() - 1);
    }

    @Test
    void thePickerOffersOnlyTemplatesOfGrantedOrgs() throws Exception {
        ReportHost host = SampleData.open("ifp_plansummaryrpt", 1);
        host.enter("filter_plantempl", "2");
        // User 1 may pick templates 1, 3 and 4, so entering 2 leaves the field empty and the tip
        // lists the allowed choices.
        assertNull(host.getValue("filter_plantempl"));
        assertEquals("2 不可选，可选：[1, 3, 4]", lastTip(host));
        host.enter("filter_plantempl", "1");
        assertEquals(1L, ((DynamicObject) host.getValue("filter_plantempl")).getPkValue());

        host = SampleData.open("ifp_plansummaryrpt", 2);
        host.enter("filter_plantempl", "2");
        // User 2 may pick template 2. User 3 may pick none, so that user's tip lists nothing.
        assertEquals(2L, ((DynamicObject) host.getValue("filter_plantempl")).getPkValue());

        host = SampleData.open("ifp_plansummaryrpt", 3);
        host.enter("filter_plantempl", "1");
        assertEquals("1 不可选，可选：[]", lastTip(host));
    }

    @Test
    void choosingATemplateRebuildsTheDimensionsAndShiftsADayOffsetRange() throws Exception {
        ReportHost host = SampleData.open("ifp_plansummaryrpt", 1);
        host.enter("filter_statdim", "plantype");
        host.enter("filter_plantempl", "1");
        List<ComboItem> items = ((ComboEdit) host.getControl("filter_statdim")).getComboItems();
        // Template 1 rebuilds the list as organisation, plan type and currency, followed by the
        // custom dimensions dim_1 and dim_3.
        assertEquals(List.of("org", "plantype", "currency", "dim_1", "dim_3"), items.stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals(List.of("编制组织", "计划类型", "币种", "项目", "区域"), items.stream().map(t -> t.getCaption().toString()).collect(Collectors.toList()));
        // The earlier choice, plantype, is reset to org when the list is rebuilt.
        assertEquals("org", host.getValue("filter_statdim"));

        host = summary(2, "2", "2026-01-01", "2026-01-31");
        // Template 2 turns January 1 to 31 into January 6 to February 4 and keeps the result in
        // startdate and enddate.
        assertEquals(List.of(date("2026-01-06"), date("2026-02-04")), List.of(host.getValue("startdate"), host.getValue("enddate")));
    }

    @Test
    void aSearchHandsOnTheSnappedRangeTheDimensionAndItsCaption() throws Exception {
        ReportHost host = summary(1, "1", "2026-01-15", "2026-02-10");
        ReportHost.Grid grid = host.search();
        Map<String, Object> items = grid.param().getFilter().getFilterItems();
        // A month template snaps 15 January to 10 February out to whole months, 1 January to 28
        // February. The dimension code and its caption are also passed on, the caption under
        // statdim.
        assertEquals(List.of(date("2026-01-01"), date("2026-02-28"), "org", "编制组织"), List.of(items.get("filter_plancycle_startdate"),
                items.get("filter_plancycle_enddate"), items.get("filter_statdim"), items.get("statdim")));
        // Grouping by org gives a tree grid; a flat dimension such as currency does not.
        assertTrue(grid.tree());
        host.enter("filter_statdim", "currency");
        grid = host.search();
        assertEquals("币种", grid.param().getFilter().getFilterItems().get("statdim"));
        assertEquals(false, grid.tree());

        grid = summary(2, "2", "2026-01-01", "2026-01-31").search();
        assertEquals(List.of(date("2026-01-06"), date("2026-02-04")), List.of(grid.param().getFilter().getFilterItems().get("filter_plancycle_startdate"),
                grid.param().getFilter().getFilterItems().get("filter_plancycle_enddate")));
        // The shifted range reaches the data plug-in and gives the same 30000 as the plug-in's own
        // test.
        assertEquals("30000", num(rowsBy(grid.rows(), "orgname").get("华南公司"), "amt_1"));

        // Adds a template with null in its third column; nothing in this class removes it again.
        DB.prepare("insert into ifp_planedittpl values (5, '无周期计划', null, '1', 0, 2, 1)").execute();
        grid = summary(2, "5", "2026-01-15", "2026-02-10").search();
        // That template gets its range snapped to whole months, just as month template 1 does.
        assertEquals(List.of(date("2026-01-01"), date("2026-02-28")), List.of(grid.param().getFilter().getFilterItems().get("filter_plancycle_startdate"),
                grid.param().getFilter().getFilterItems().get("filter_plancycle_enddate")));
    }

    @Test
    void theCycleNamesTheRequiredFieldsAndTheEndMayNotPrecedeTheStart() throws Exception {
        ReportHost host = summary(1, "4", "2026-01-01", "2026-02-28");
        assertNull(host.search());
        // Template 4 needs the year fields, so the month fields that summary filled do not count
        // and the search returns null.
        assertEquals("请填写：filter_startyear，filter_endyear。", lastTip(host));
        host.enter("filter_startyear", "2026-01-01");
        host.enter("filter_endyear", "2025-01-01");
        assertNull(host.search());
        assertEquals("“结束日期”应晚于或等于“开始日期”。", lastTip(host));

        // The same date-order check applies to the month fields.
        host = summary(1, "1", "2026-03-01", "2026-02-01");
        assertNull(host.search());
        assertEquals("“结束日期”应晚于或等于“开始日期”。", lastTip(host));

        host = SampleData.open("ifp_plansummaryrpt", 1);
        host.enter("filter_plantempl", "1");
        host.enter("filter_endyear", "2026-01-01");
        assertNull(host.search());
        // The currency is reported first, and the period fields only once it is filled. The year
        // end entered earlier does not satisfy template 1.
        assertEquals("请填写：filter_statcurrency。", lastTip(host));
        host.enter("filter_statcurrency", "1");
        assertNull(host.search());
        assertEquals("请填写：filter_startseasonmonth，filter_endseasonmonth。", lastTip(host));
    }
}
