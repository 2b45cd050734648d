/*
 * Small working replacement of the maker's tree report data plug-in base. The host calls query:
 * queryDataSet, then reDealResultDataSet, then addSumRowDataSet with the filter items by name.
 */
package kd.tmc.fbp.report.data;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;

public abstract class AbstractTmcTreeReportDataPlugin {
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        DataSet dataSet = reDealResultDataSet(queryDataSet(queryParam), queryParam);
        return addSumRowDataSet(dataSet, transQueryParam(queryParam));
    }

    public abstract DataSet queryDataSet(ReportQueryParam queryParam) throws Throwable;

    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
        return dataSet;
    }

    protected abstract DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> paramMap);

    protected Map<String, Object> transQueryParam(ReportQueryParam queryParam) {
        return queryParam.getFilter().getFilterItems();
    }

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    protected String getCurrencyField() {
        return "currency";
    }

    protected List<String> orinalAmountField() {
        return Collections.singletonList("amount");
    }

    protected String getReportField(String field) {
        return field + "_report";
    }

    public abstract String sumDisplayName();

    protected abstract boolean isNeedDimCurrency();
}
