/*
 * Drives the filter panel shared by the plan reports. The template picker offers only templates
 * whose top-level, enabled editing org set is assigned to an org the user may access. Picking a
 * template rebuilds the statistics-dimension combo from the template's visible columns and stores
 * a value-to-caption map in the page cache. beforeQuery later reads that map back, so a template
 * must be chosen before querying. verifyQuery checks the required fields and the date order.
 * beforeQuery snaps the chosen dates to period edges, or uses the day-shifted range, and passes
 * the range, dimension value and dimension caption to the report as filter items.
 */
package kd.tmc.ifp.report.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.enums.PlanCycleTypeEnum;

public class PlanRptCommonFormPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    public void registerListener(EventObject e) {
        // The F7 hook is attached only to the template field; beforeF7Select ignores every other
        // field.
        BasedataEdit planTpl = (BasedataEdit) getControl("filter_plantempl");
        planTpl.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterSetModelValue(DynamicObject scheme) {
        super.afterSetModelValue(scheme);
        DynamicObject planTemp = (DynamicObject) getModel().getValue("filter_plantempl");
        if (EmptyUtil.isNoEmpty(planTemp)) {
            setPlanFilterColumn(planTemp);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent event) {
        String field = event.getProperty().getName();
        // These are the list's own filter parameters, so adding to them narrows what the picker
        // shows.
        List<QFilter> qFilters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
        switch (field) {
            case "filter_plantempl":
                // only templates whose editing org set belongs to an authorized org
                FormShowParameter parameter = getView().getFormShowParameter();
                String appId = parameter.getAppId();
                List<Long> orgIdList = TmcOrgDataHelper.getNewAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId, parameter.getFormId(), "47150e89000000ac");
                // A null org list adds no restriction, and the picker shows all templates.
                if (null == orgIdList) {
                    return;
                }
                // Only root nodes (fparententryid=0) that are enabled and belong to one of the
                // authorized orgs qualify.
                String sql = "select fid from t_ifp_editorgset_tree where fparententryid=0 and feisenable='1' and feorg in (" + TmcBusinessBaseHelper.idListToString(orgIdList) + ")";
                DataSet dataSet = DB.queryDataSet("queryEditSetOrg", DBRouteConst.TMC, sql);
                Iterator<Row> iterator = dataSet.iterator();
                List<Object> orgSetIdList = new ArrayList<>(orgIdList.size());
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    orgSetIdList.add(row.getLong("fid"));
                }
                dataSet.close();
                QFilter planTplFilter = new QFilter("editorgset", "in", orgSetIdList);
                // Templates are matched on their editing org set, and their primary keys become
                // the id filter for the picker.
                List<Object> planTplIdList = QueryServiceHelper.queryPrimaryKeys("ifp_planedittpl", new QFilter[]{planTplFilter}, "", -1);
                qFilters.add(new QFilter("id", "in", planTplIdList));
                return;
            default:
                return;
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only the first change is read. A cleared value (null) exits early, so removing the
        // template does not reset the combo or the dates.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if (null == newValue) {
            return;
        }
        switch (name) {
            case "filter_plantempl":
                setPlanFilterColumn((DynamicObject) newValue);
                setDateRange();
                return;
            case "filter_statdim":
                // Changing the dimension starts a new search at once.
                ReportFilter rptFilter = (ReportFilter) getControl("reportfilterap");
                rptFilter.search();
                return;
            case "filter_startseasonmonth":
            case "filter_endseasonmonth":
                setDateRange();
                return;
            default:
                return;
        }
    }

    private void setPlanFilterColumn(DynamicObject planTemp) {
        if (EmptyUtil.isEmpty(planTemp)) {
            return;
        }
        DynamicObject editColum = planTemp.getDynamicObject("editcolumn");
        // Reloads the column set with only the dimension-entry visibility and view-name fields,
        // which are all that is read below.
        editColum = TmcDataServiceHelper.loadSingleFromCache(editColum.getPkValue(), "ifp_editcolumnset", "dimentry.unvisible,dimentry.viewname");
        DynamicObjectCollection editList = editColum.getDynamicObjectCollection("dimentry");
        List<ComboItem> itemList = new ArrayList<>(10);
        itemList.add(new ComboItem(ResManager.getLocaleString("编制组织", "PlanSummaryRptPlugin_0", "tmc-ifp-report"), "org"));
        itemList.add(new ComboItem(ResManager.getLocaleString("计划类型", "PlanSummaryRptPlugin_1", "tmc-ifp-report"), "plantype"));
        itemList.add(new ComboItem(ResManager.getLocaleString("币种", "PlanSummaryRptPlugin_2", "tmc-ifp-report"), "currency"));
        // Values are numbered by position in dimentry, hidden entries included; if the second
        // entry is hidden, entries one and three appear as dim_1 and dim_3.
        int len = editList.size();
        for (int i = 0; i < len; i++) {
            DynamicObject edit = editList.get(i);
            if (!edit.getBoolean("unvisible")) {
                itemList.add(new ComboItem(LocaleString.fromMap(edit.getLocaleString("viewname")), "dim_" + (i + 1)));
            }
        }
        ComboEdit control = (ComboEdit) getControl("filter_statdim");
        control.setComboItems(itemList);
        // Keyed by combo value; beforeQuery uses this map to turn the chosen value back into its
        // caption.
        Map<String, String> dimMap = itemList.stream().collect(Collectors.toMap(ComboItem::getValue, t -> t.getCaption().toString()));
        IPageCache pageCache = getPageCache();
        pageCache.put("statdim", SerializationUtils.toJsonString(dimMap));
        // Resets the dimension to the organization each time the template's combo is rebuilt.
        getModel().setValue("filter_statdim", "org");
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        boolean commonMustInput = TmcViewInputHelper.checkMustInput(getView(), getModel(), false, new String[]{"filter_plantempl", "filter_statdim", "filter_statcurrency", "filter_currencyunit"});
        if (!commonMustInput) {
            return false;
        }
        DynamicObject plantempl = (DynamicObject) getModel().getValue("filter_plantempl");
        // A template without a plan cycle is validated as a monthly one.
        String cycle = Optional.ofNullable(plantempl.getString("plancycle")).orElseGet(() -> PlanCycleTypeEnum.MONTH.getValue());
        boolean isPass = false;
        // Year cycles need the year fields, while all other cycles need the season/month fields;
        // only the pair that matches the cycle is checked.
        if (PlanCycleTypeEnum.isYearType(cycle)) {
            isPass = TmcViewInputHelper.checkMustInput(getView(), getModel(), false, new String[]{"filter_startyear", "filter_endyear"});
        } else {
            isPass = TmcViewInputHelper.checkMustInput(getView(), getModel(), false, new String[]{"filter_startseasonmonth", "filter_endseasonmonth"});
        }
        if (!isPass) {
            return false;
        }
        Date startDate = (Date) getModel().getValue("filter_startseasonmonth");
        Date endDate = (Date) getModel().getValue("filter_endseasonmonth");
        // The order check runs only when both dates are present and the cycle is not a year cycle;
        // equal dates pass.
        if (!PlanCycleTypeEnum.isYearType(cycle) && !EmptyUtil.isAnyoneEmpty(new Object[]{startDate, endDate}) && startDate.compareTo(endDate) > 0) {
            getView().showTipNotification(ResManager.loadKDString("“结束日期”应晚于或等于“开始日期”。", "PlanSummaryRptPlugin_3", "tmc-ifp-report"));
            return false;
        }
        Date startYearDate = (Date) getModel().getValue("filter_startyear");
        Date endYearDate = (Date) getModel().getValue("filter_endyear");
        if (PlanCycleTypeEnum.isYearType(cycle) && !EmptyUtil.isAnyoneEmpty(new Object[]{startYearDate, endYearDate}) && startYearDate.compareTo(endYearDate) > 0) {
            getView().showTipNotification(ResManager.loadKDString("“结束日期”应晚于或等于“开始日期”。", "PlanSummaryRptPlugin_3", "tmc-ifp-report"));
            return false;
        }
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
        // Assumes verifyQuery has already ensured a template is set, because planTpl is read
        // without a null check.
        super.beforeQuery(queryParam);
        DynamicObject planTpl = (DynamicObject) getModel().getValue("filter_plantempl");
        String cycle = planTpl.getString("plancycle");
        Date startDate = null;
        Date endDate = null;
        if (PlanCycleTypeEnum.isYearType(cycle)) {
            startDate = (Date) getModel().getValue("filter_startyear");
            endDate = (Date) getModel().getValue("filter_endyear");
        } else {
            startDate = (Date) getModel().getValue("filter_startseasonmonth");
            endDate = (Date) getModel().getValue("filter_endseasonmonth");
        }
        // Snaps the start back and the end forward to whole periods; for a month cycle, a start in
        // mid-March becomes the first of March and the end becomes the last day of its month.
        startDate = getEdgeDate(cycle, startDate, true);
        endDate = getEdgeDate(cycle, endDate, false);
        // month plans with a day offset use the shifted range computed in setDateRange
        if (PlanCycleTypeEnum.isMonthType(cycle) && planTpl.getInt("difdays") != 0) {
            // This replaces the edge dates computed just above with the startdate and enddate
            // values that setDateRange stored.
            startDate = (Date) getModel().getValue("startdate");
            endDate = (Date) getModel().getValue("enddate");
        }
        FilterInfo filter = queryParam.getFilter();
        filter.addFilterItem("filter_plancycle_startdate", startDate);
        filter.addFilterItem("filter_plancycle_enddate", endDate);
        String statDim = (String) getModel().getValue("filter_statdim");
        filter.addFilterItem("filter_statdim", statDim);
        IPageCache pageCache = getPageCache();
        // The map comes from setPlanFilterColumn; the caption is passed as "statdim" next to the
        // raw value under "filter_statdim".
        String dimJson = pageCache.get("statdim");
        Map<String, String> dimMap = SerializationUtils.fromJsonString(dimJson, Map.class);
        String dimName = dimMap.get(statDim);
        filter.addFilterItem("statdim", dimName);
    }

    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        // Keeps the form's tree mode in step with the data plugin's isNeedOrgTree, since both
        // depend on the org dimension.
        event.setTreeReportList("org".equals(getModel().getValue("filter_statdim")));
    }

    private void setDateRange() {
        DynamicObject planTpl = (DynamicObject) getModel().getValue("filter_plantempl");
        if (EmptyUtil.isEmpty(planTpl)) {
            return;
        }
        int difDays = planTpl.getInt("difdays");
        // Applies only to month templates with a non-zero day offset; all others leave startdate
        // and enddate untouched.
        if (PlanCycleTypeEnum.isMonthType(planTpl.getString("plancycle")) && difDays != 0) {
            Date startMonth = (Date) getModel().getValue("filter_startseasonmonth");
            if (EmptyUtil.isNoEmpty(startMonth)) {
                // The start moves by difDays and the end by difDays - 1; with difdays 5 the start
                // shifts by 5 days and the end by 4.
                getModel().setValue("startdate", DateUtils.getNextDay(startMonth, difDays));
            }
            Date endMonth = (Date) getModel().getValue("filter_endseasonmonth");
            if (EmptyUtil.isNoEmpty(endMonth)) {
                getModel().setValue("enddate", DateUtils.getNextDay(endMonth, difDays - 1));
            }
        }
    }

    private Date getEdgeDate(String cycleType, Date date, boolean isFirst) {
        // Year and season cycles use their own edge helpers, and the end date also goes through
        // getDataFormat(..., false). The default branch covers month cycles and any other cycle
        // value; a template without a cycle is taken as monthly, as verifyQuery takes it.
        switch (Optional.ofNullable(cycleType).orElse(PlanCycleTypeEnum.MONTH.getValue())) {
            case "year":
                return isFirst ? DateUtils.getFirstYearDate(date) : DateUtils.getDataFormat(DateUtils.getLastYearDate(date), false);
            case "season":
                return isFirst ? DateUtils.getFirstSeasonDate(date) : DateUtils.getDataFormat(DateUtils.getLastSeasonDate(date), false);
            default:
                return isFirst ? DateUtils.getFirstDayOfMonth(date) : DateUtils.getMaxMonthDate(date);
        }
    }
}
