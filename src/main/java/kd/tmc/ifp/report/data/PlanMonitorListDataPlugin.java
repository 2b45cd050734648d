/*
 * Builds the plan-monitoring report, which places the planned amount and the actual amount side by
 * side for each plan entry. getColumnFieldPair declares the two column families, "amt_" for
 * planned and "r_amt_" for actual. dealSpecailOperate handles each plan row in turn. It builds a
 * filter for the row's business form from the shared date and amount mappings and the row's
 * sub-entry conditions. It then sums the matching audited bills into one factamt per entryid and
 * left-joins those sums back onto the plan rows. getColumns inserts the generated columns and
 * moves the alert column into place.
 */
package kd.tmc.ifp.report.data;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

public class PlanMonitorListDataPlugin extends AbstractPlanRptDataPlugin {
    @Override
    protected List<Pair<String, String>> getColumnFieldPair() {
        String planNum = ResManager.loadKDString("计划数", "PlanMonitorListDataPlugin_11", "tmc-ifp-report");
        String realNum = ResManager.loadKDString("实际数", "PlanMonitorListDataPlugin_12", "tmc-ifp-report");
        return Arrays.asList(Pair.of("amt_", planNum), Pair.of("r_amt_", realNum));
    }

    /**
     * Runs one fact query per plan row, so the cost grows with the number of rows. Each result is
     * a single summed row tagged with its entryid and unioned into totalFactDs.
     */
    @Override
    protected DataSet dealSpecailOperate(DataSet ds, ReportQueryParam queryParam) {
        QFilter seDataFilter = new QFilter("datamapentry.proptype", "in", Arrays.asList("amt", "date"));
        DynamicObjectCollection selectDataCols = QueryServiceHelper.query("ifp_selectdatamap", "number,datamapentry.proptype as proptype,datamapentry.bizpropval as bizpropval", new QFilter[]{seDataFilter});
        // Collectors.toMap throws IllegalStateException if two mapping rows share a number for the
        // same proptype, so each form may map to only one amount field and one date field.
        Map<String, String> seDataMap = selectDataCols.stream().filter(r -> "amt".equals(r.getString("proptype")))
                .collect(Collectors.toMap(r -> r.getString("number"), r -> r.getString("bizpropval")));
        Map<String, String> dateDataMap = selectDataCols.stream().filter(r -> "date".equals(r.getString("proptype")))
                .collect(Collectors.toMap(r -> r.getString("number"), r -> r.getString("bizpropval")));
        // Iterates a copy, so the original ds is still available for the left join at the end.
        Iterator<Row> iterator = ds.copy().iterator();
        DataSet totalFactDs = createEmptyDS();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Long entryId = row.getLong("entryid");
            // Only sub-entry rows flagged fquerydata='1' become extra filter conditions for this
            // entry.
            String subSql = "select fentryid,fseq,fsubdimtype,fsubfieldtype, fsubfieldprop, fsubfieldval from t_ifp_planedit_sub where fquerydata='1' and fentryid =?";
            DataSet subEntryDs = DB.queryDataSet("querySubEntry", DBRoute.of("tmc"), subSql, new Object[]{entryId});
            QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
            qFilter.and(new QFilter("currency", "=", row.getLong("currency")));
            String bizForm = row.getString("bizform");
            String bizDateProp = dateDataMap.get(bizForm);
            // Both bounds are inclusive and are compared against the form's own date field, taken
            // from dateDataMap.
            qFilter.and(new QFilter(bizDateProp, ">=", row.getDate("startdate")));
            qFilter.and(new QFilter(bizDateProp, "<=", row.getDate("thisenddate")));
            // The channel condition is added only when the form's metadata has a tradechannel
            // property, since filtering on a field the form lacks would not be valid.
            boolean isContainsChannel = MetadataServiceHelper.getDataEntityType(bizForm).getProperties().containsKey("tradechannel");
            if (isContainsChannel) {
                // offline bills count as is, online bills only once the bank reports them as done
                QFilter offlineFilter = new QFilter("tradechannel", "!=", "online");
                QFilter onlineFilter = new QFilter("tradechannel", "=", "online");
                onlineFilter.and(new QFilter("bebankstatus", "=", BeBillStatusEnum.TS.getValue()));
                QFilter tradeChannelFilter = offlineFilter.or(onlineFilter);
                qFilter.and(tradeChannelFilter);
            }
            Iterator<Row> subIte = subEntryDs.copy().iterator();
            while (subIte.hasNext()) {
                Row subRow = subIte.next();
                Object fieldValue = subRow.get("fsubfieldval");
                String fieldType = subRow.getString("fsubfieldtype");
                // Base-data values are stored as strings, so they are parsed to Long to match the
                // id column; for example "1024" becomes 1024L.
                if ("BasedataField".equals(fieldType)) {
                    fieldValue = Long.valueOf(String.valueOf(fieldValue));
                }
                // Every sub-entry condition is ANDed, so a bill must match all of them to be
                // counted.
                qFilter.and(new QFilter(subRow.getString("fsubfieldprop"), "=", fieldValue));
            }
            subEntryDs.close();
            LOG.info("Entity={}, QFilter= {}", bizForm, qFilter);
            String factProps = seDataMap.get(bizForm) + " as factamt";
            DataSet factDsTmp = QueryServiceHelper.queryDataSet("QueryFactData_" + entryId, bizForm, factProps, new QFilter[]{qFilter}, "");
            // groupBy() with no keys collapses the query to one summed row, and addField then
            // attaches the entry id as a constant "entryid" column.
            DataSet factDs = factDsTmp.groupBy().sum("factamt").finish().addField(entryId.toString(), "entryid");
            totalFactDs = totalFactDs.union(factDs);
        }
        // The left join keeps plan rows that have no matching bills, and updateField turns their
        // null factamt into 0.
        return ds.leftJoin(totalFactDs).on("entryid", "entryid").select(ds.getRowMeta().getFieldNames(), new String[]{"factamt"}).finish().updateField("factamt", "case when factamt is null then 0 else factamt end");
    }

    @Override
    protected String[] getFactAmtFieldArr() {
        // One actual-amount field per date interval; with three intervals the result is r_amt_1,
        // r_amt_2, r_amt_3.
        String[] bizAmtFields = new String[this.dateInterval.size()];
        for (int i = 0; i < this.dateInterval.size(); i++) {
            bizAmtFields[i] = "r_amt_" + (i + 1);
        }
        return bizAmtFields;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Each triple maps to a column as (field key, caption, field type), and the list is
        // inserted starting at index 1, after the first existing column.
        List<ReportColumn> columnList = this.columnFields.stream().map(t -> createReportColumn(t.getLeft(), t.getMiddle(), t.getRight()))
                .collect(Collectors.toList());
        columns.addAll(1, columnList);
        // move the alert column to the third position
        AbstractReportColumn alertColumn = columns.get(columns.size() - 3);
        columns.remove(alertColumn);
        columns.add(2, alertColumn);
        return columns;
    }

    private ReportColumn createReportColumn(String fieldKey, String caption, String fieldType) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType(fieldType);
        column.setZeroShow(true);
        column.setCaption(new LocaleString(caption));
        // Amount columns take their currency from statcurrency, so they display in the statistical
        // currency.
        if ("amount".equals(fieldType)) {
            column.setCurrencyField("statcurrency");
        }
        return column;
    }

    /**
     * Its schema (factamt as BigDecimal, entryid as Long) must match each per-entry fact dataset
     * so the unions line up.
     */
    public static DataSet createEmptyDS() {
        RowMeta rowMeta = new RowMeta(new String[]{"factamt", "entryid"}, new DataType[]{DataType.BigDecimalType, DataType.LongType});
        return Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
    }

    @Override
    protected boolean isNeedOrgTree() {
        // A tree layout is used only when the statistics dimension is the organization.
        return "org".equals(this.statDim);
    }

    @Override
    protected DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> map) {
        // Returns the dataset unchanged, so this report adds no sum row at this step.
        return bizDs;
    }

    @Override
    public String sumDisplayName() {
        return ResManager.loadKDString("合计", "AbstractTmcTreeReportDataPlugin_1", "tmc-fbp-report");
    }

    @Override
    protected List<String> orinalAmountField() {
        // These are the raw amount fields; sumAmountFields lists their matching "_report" fields
        // in the same order.
        return Arrays.asList("amount", "factamt");
    }

    public List<String> sumAmountFields() {
        return Arrays.asList("amount_report", "factamt_report");
    }
}
