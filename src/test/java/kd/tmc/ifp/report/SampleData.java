package kd.tmc.ifp.report;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportHost;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The sample data file loaded as the start loads it, and reading helpers for the tests.
 */
public final class SampleData {
    private SampleData() {
    }

    public static void load() throws Exception {
        ReportHost.load("sample/plan_sample.sql");
    }

    /** A report opened as the user, as the start opens it. */
    public static ReportHost open(String formId, long userId) throws Exception {
        RequestContext.get().setCurrUserId(userId);
        return new ReportHost(formId, new PrintStream(new ByteArrayOutputStream()));
    }

    /** A base-data record as the picker hands it to the model. */
    public static DynamicObject record(String entity, long id) {
        String props = String.join(",", MetadataServiceHelper.getDataEntityType(entity).getProperties().keySet());
        return QueryServiceHelper.queryOne(entity, props, new QFilter("id", "=", id).toArray());
    }

    /** The query parameter as the filter panel hands it to a data plug-in. */
    public static ReportQueryParam param(long template, long currency, String dim, String start, String end, boolean total) throws ParseException {
        ReportQueryParam param = new ReportQueryParam();
        FilterInfo filter = param.getFilter();
        filter.addFilterItem("filter_plantempl", record("ifp_planedittpl", template));
        filter.addFilterItem("filter_statcurrency", record("bd_currency", currency));
        filter.addFilterItem("filter_isshowtotal", total);
        filter.addFilterItem("filter_plancycle_startdate", date(start));
        filter.addFilterItem("filter_plancycle_enddate", date(end));
        filter.addFilterItem("filter_statdim", dim);
        filter.addFilterItem("statdim", "维度");
        return param;
    }

    public static Date date(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /** The rows by the value of one field. */
    public static Map<String, Row> rowsBy(DataSet dataSet, String key) {
        Map<String, Row> rows = new LinkedHashMap<>();
        dataSet.forEach(row -> rows.put(row.getString(key), row));
        return rows;
    }

    /** An amount as plain text, "null" when there is none. */
    public static String num(Row row, String field) {
        Object value = row.get(field);
        return value == null ? "null" : ((BigDecimal) value).stripTrailingZeros().toPlainString();
    }
}
