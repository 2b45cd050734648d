/*
 * Builds the data behind a plan-compilation result report, with one row per statistic dimension
 * value and one amount column per plan period. queryDataSet runs first: it reads the filters,
 * fills the shared fields statDim, dimId, dimName, planTemp, tarCurrencyId, dateInterval and
 * columnFields, and loads audited, effective plan entries. reDealResultDataSet then turns those
 * rows into the wide table: currency conversion, pivoting rows into period columns, grouping by
 * dimension, rolling org sums up the compile-org tree, adding totals and names, and an optional
 * grand-total row. getColumns turns columnFields into grid columns, so it depends on state that
 * queryDataSet set up.
 */
package kd.tmc.ifp.report.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;
import kd.tmc.ifp.common.enums.EditStatusEnum;
import kd.tmc.ifp.common.enums.PlanCycleTypeEnum;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * 计划编制结果报表数据处理插件基类
 *
 */
public abstract class AbstractPlanRptDataPlugin extends AbstractTmcTreeReportDataPlugin {
    /**
     * 统计视角
     */
    protected String statDim;
    /**
     * 统计视角分组依据
     */
    protected String dimId;
    /**
     * Set only when statDim is a key of DIM_MAP. For custom "dim_" dimensions it stays null, so no
     * name lookup happens and the raw value is shown.
     */
    protected String dimName;
    /**
     * 统计币种
     */
    protected Long tarCurrencyId;
    /**
     * Plan template chosen in the filter. It supplies the period type, the currency unit
     * multiplier and the compile-org set used for exchange rates and for the org tree.
     */
    protected DynamicObject planTemp;
    /**
     * 用于动态生成周期字段
     */
    protected final List<Date> dateInterval = new ArrayList<>(10);
    /**
     * Currency unit value that needs no scaling of amounts.
     */
    protected static final String ONE = "1";
    protected static final Log LOG = LogFactory.getLog(AbstractPlanRptDataPlugin.class);

    /**
     * 列信息
     */
    protected final List<Triple<String, String, String>> columnFields = new ArrayList<>(10);
    /**
     * 统计视角与组织、表名 映射
     * k-dim维度 v-dim的id，dim的name,表的number
     */
    protected static final Map<String, Triple<String, String, String>> DIM_MAP = new HashMap<String, Triple<String, String, String>>() {
        {
            // Each entry gives the id alias used in the query, the alias for the looked-up name,
            // and the entity that addDimNameField reads names from.
            put("org", Triple.of("orgid", "orgname", "bos_org"));
            put("plantype", Triple.of("bizid", "bizname", "ifp_bizentitymap"));
            put("currency", Triple.of("currency", "curname", "bd_currency"));
        }
    };


    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        // All filter values below are read by key from this converted map.
        Map<String, Object> paramMap = transQueryParam(queryParam);
        statDim = (String) paramMap.get("filter_statdim");
        // Base-data dimensions group by an id alias and later get a name column. Any other value
        // gets the generic alias "dim", which loadPlanEditData fills from the entry field of the
        // same name.
        if (DIM_MAP.containsKey(statDim)) {
            //基础数据
            Triple<String, String, String> tri = DIM_MAP.get(statDim);
            dimId = tri.getLeft();
            dimName = tri.getMiddle();
        } else {
            // dimName is not set on this path, so the dimension column keeps its raw values.
            dimId = "dim";
        }
        // 编报维度模板
        planTemp = (DynamicObject) paramMap.get("filter_plantempl");
        // 统计币种
        tarCurrencyId = (Long) ((DynamicObject) paramMap.get("filter_statcurrency")).getPkValue();
        // 统计维度列
        String columnName = EmptyUtil.isEmpty(dimName) ? dimId : dimName;
        // The first report column uses the name alias when there is one, so it shows the names
        // that addDimNameField joins in later, and otherwise the raw dimension value.
        columnFields.add(Triple.of(columnName, (String) paramMap.get("statdim"), "text"));

        // These bounds drive both the period columns built below and the date filter in
        // loadPlanEditData.
        Date startDate = (Date) paramMap.get("filter_plancycle_startdate");
        Date endDate = (Date) paramMap.get("filter_plancycle_enddate");
        //计划期间类型
        PlanCycleTypeEnum cycleTypeEnum = Optional.ofNullable(PlanCycleTypeEnum
                        .getPlanCycleTypeEnum(planTemp.getString("plancycle")))
                .orElse(PlanCycleTypeEnum.MONTH);
        //计划期间的年份一样不一样
        boolean isSameYear = DateUtils.getYear(startDate) == DateUtils.getYear(endDate);
        // curDate walks forward one cycle step at a time, and each step becomes one period column
        // group.
        Date curDate = startDate;
        //期间类型为季，起始日期取整季的日期
        if (PlanCycleTypeEnum.isSeasonType(cycleTypeEnum.getValue())) {
            // For season cycles the start is snapped forward to a season boundary. A start after
            // the season's first day moves ahead one step and then back to that season's first
            // day. With a three-month step, a start in a season's second month lands on the first
            // day of the next season.
            Date firstSeasonDate = DateUtils.getFirstSeasonDate(curDate);
            if (curDate.compareTo(firstSeasonDate) > 0) {
                curDate = DateUtils.getFirstSeasonDate(DateUtils.getNextMonth(curDate, cycleTypeEnum.getMonth()));
            }
        }
        // The range is half-open: a period that starts exactly on endDate gets no column. With a
        // one-month step, from the first day of month 1 to a day inside month 3, it yields periods
        // 1, 2 and 3.
        while (curDate.before(endDate)) {
            //用于循环生成计划字段和字段名
            dateInterval.add(curDate);
            // Each period gets every key/caption pair from the subclass. The key is suffixed with
            // the 1-based period number, so a key of amt_ gives amt_1, amt_2 and so on, matching
            // getPlanAmtFieldArr.
            List<Pair<String, String>> fieldPair = getColumnFieldPair();
            for (Pair<String, String> pair : fieldPair) {
                // isSameYear is passed as withYear. When the whole range lies in one year, the
                // captions leave out the year.
                columnFields.add(Triple.of(pair.getLeft() + dateInterval.size(), getCycleName(curDate, cycleTypeEnum, isSameYear) + pair.getRight(), "amount"));
            }
            // Steps by the cycle's month count taken from the enum, so year, season and month
            // cycles share this loop.
            curDate = DateUtils.getNextMonth(curDate, cycleTypeEnum.getMonth());
        }

        //所有计划金额
        DataSet dataSet = loadPlanEditData(startDate, endDate);

        //特殊处理
        dataSet = dealSpecailOperate(dataSet, queryParam);

        // The rows are still one per plan entry here. Pivoting into period columns happens in
        // reDealResultDataSet.
        return dataSet;
    }

    /**
     * 获取列字段的key和名称
     *
     * @return
     */
    protected abstract List<Pair<String, String>> getColumnFieldPair();

    /**
     * 生成周期名
     *
     * @param startDate 周期起始日期
     * @param cycleType 周期类型
     * @param withYear  是否包含年
     * @return String
     */
    protected String getCycleName(Date startDate, PlanCycleTypeEnum cycleType, boolean withYear) {
        // All three parts are computed up front, and the switch picks which ones go into the
        // caption.
        String year = String.valueOf(DateUtils.getYear(startDate));
        String season = String.valueOf(DateUtils.getSeason(startDate));
        String month = String.valueOf(DateUtils.getMonth(startDate));
        switch (cycleType) {
            case YEAR:
                return ResManager.loadKDString("%s年", "PlanSummaryListDataPlugin_0", "tmc-ifp-report", year);
            case SEASON:
                // The naming is inverted: a true withYear (same-year range) gives the short "%s季"
                // form, and false gives year plus season.
                return withYear ?
                        ResManager.loadKDString("%s季", "PlanSummaryListDataPlugin_1", "tmc-ifp-report", season) : ResManager.loadKDString("%1$s年%2$s季", "PlanSummaryListDataPlugin_3", "tmc-ifp-report", year, season);
            default:
                // A month cycle in a single-year range gives "3月" for month 3. Across years it
                // gives the year and month form.
                return withYear ?
                        ResManager.loadKDString("%s月", "PlanSummaryListDataPlugin_2", "tmc-ifp-report", month) : ResManager.loadKDString("%1$s年%2$s月", "PlanSummaryListDataPlugin_4", "tmc-ifp-report", year, month);

        }
    }

    /**
     * 加载计划编制数据，返回的ds，数量字段名为 amount
     *
     * @param startDate 计划周期起始日期
     * @param endDate   计划周期结束日期
     * @return
     */
    private DataSet loadPlanEditData(Date startDate, Date endDate) {
        // Selects one row per plan entry, with aliases that match DIM_MAP: orgid, bizid, currency.
        // The entry's first amount column becomes amount.
        String selectProp = "id,company orgid,entryentity.bizentity bizid," +
                "entryentity.bizentity.bizentity.number as bizform," +
                "entryentity.ecurrency currency,entryentity.amt_1 amount,startdate,thisenddate,entryentity.id as entryid";
        // For custom dimensions the entry field named by statDim is aliased to dim, which is the
        // dimId set in queryDataSet.
        if (statDim.startsWith("dim_")) {
            selectProp += ",entryentity." + statDim + " dim";
        }
        // Only audited, effective plans of the chosen template whose whole period lies inside the
        // filter range are included.
        QFilter[] filters = new QFilter[]{
                new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()),
                new QFilter("bizstatus", "=", EditStatusEnum.EFFECT.getValue()),
                new QFilter("plantpl", "=", planTemp.getPkValue()),
                new QFilter("startdate", ">=", startDate),
                new QFilter("thisenddate", "<=", endDate)
        };
        DataSet editData = QueryServiceHelper.queryDataSet("loadPlanEditData", "ifp_planedit", selectProp, filters, null);
        //如果为空
        if (editData.isEmpty()) {
            // Returned as is so that an empty query skips the unit scaling.
            return editData;
        }

        // 单位
        if (!ONE.equals(planTemp.getString("currencyunit"))) {
            // Amounts are scaled by the template's currency unit, so a unit of 10000 turns an
            // entered 5 into 50000. The unit string is placed straight into the expression.
            editData = editData.updateField("amount", "amount * " + planTemp.getString("currencyunit"));
        }
        return editData;
    }

    /**
     * 行转列
     *
     * @param dataSet       源数据集
     * @param amtFields     金额字段
     * @param bizAmtFields  业务量字段
     * @return
     */
    protected DataSet transferRowsToCols(DataSet dataSet, String[] amtFields, String[] bizAmtFields) {
        // Collects one conditional-sum expression per period, and a second set for business
        // amounts when a subclass supplies them.
        StringJoiner strJoin = new StringJoiner(",");
        //第一组计划金额字段
        for (int i = 0; i < dateInterval.size(); i++) {
            // A row counts toward period i only when its startdate, formatted as yyyyMMdd, equals
            // the i-th period start. With two periods, a row whose startdate is the second start
            // and whose amount_report is 100 gives amt_1 = 0 and amt_2 = 100. amtFields must have
            // at least as many entries as dateInterval.
            String selectProp = "sum(case when to_char(startdate,'yyyyMMdd')='" + DateUtils.formatString
                    (dateInterval.get(i), "yyyyMMdd") + "' then amount_report else 0 end) as " + amtFields[i];
            strJoin.add(selectProp);
        }
        //第二组业务量字段(如果需要对比)
        if(EmptyUtil.isNoEmpty(bizAmtFields)) {
            for (int i = 0; i < dateInterval.size(); i++) {
                String factSelectProp = "sum(case when to_char(startdate,'yyyyMMdd')='" + DateUtils.formatString
                        (dateInterval.get(i), "yyyyMMdd") + "' then factamt_report else 0 end) as " + bizAmtFields[i];
                strJoin.add(factSelectProp);
            }
        }
        // Every field except startdate becomes a group key, so rows that differ only in period
        // merge into one wide row.
        String[] fieldNameArr = dataSet.copy().removeFields(new String[]{"startdate"}).getRowMeta().getFieldNames();
        String baseProps = String.join(",", fieldNameArr);
        // copy() is used so the input data set stays readable for the caller.
        return dataSet.copy().executeSql("select " + baseProps + "," + strJoin + " group by " + baseProps);
    }

    // 计划金额字段
    protected String[] getPlanAmtFieldArr() {
        // Plan amount columns are named amt_1 to amt_n in period order. These names match the
        // pivot aliases and the column keys built in queryDataSet.
        String[] amtFields = new String[dateInterval.size()];
        for (int i = 0; i < dateInterval.size(); i++) {
            amtFields[i] = "amt_" + (i + 1);
        }
        return amtFields;
    }

    // 业务量字段(默认为空)
    protected String[] getFactAmtFieldArr() {
        // Returns null, meaning no business-amount comparison. Subclasses return one name per
        // period to turn on the comparison columns and the alert flag.
        return null;
    }

    @Override
    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
        // Null or empty input is passed back untouched, before any query is made for rates or the
        // org tree.
        if (null == dataSet || dataSet.isEmpty()) {
            return dataSet;
        }
        //1.外币汇率转换
        dataSet = doExchange(dataSet);
        // 计划金额字段
        String[] amtFields = getPlanAmtFieldArr();
        // 业务量字段
        String[] bizAmtFields = getFactAmtFieldArr();
        //2.行转列
        dataSet = transferRowsToCols(dataSet, amtFields, bizAmtFields);

        //对应的字段parse
        String[] allAmtFields = ArrayUtils.addAll(amtFields, bizAmtFields);
        // 宽表(一组金额字段、一组业务量字段)
        DataSet wideDataSet = groupBySumFiled(dataSet, allAmtFields);
        // The roll-up only happens for the org dimension, because it needs orgid as the group key
        // in order to match rows against the org tree.
        if (isNeedOrgTree()) {
            // 向上合计
            wideDataSet = pushUpSum(wideDataSet, allAmtFields);
        }
        //宽表合计字段
        if (EmptyUtil.isEmpty(bizAmtFields)) {
            // With no business fields, sumamt is the plain sum of all periods, for example
            // amt_1+amt_2+amt_3.
            wideDataSet = wideDataSet.addField(String.join("+", amtFields), "sumamt");
        } else {
            // With business fields, sumamt is total plan minus total business amount, and alert is
            // 'Y' when the plan covers the business amount. For example, plan 100 against business
            // 80 gives sumamt 20 and alert Y.
            wideDataSet = wideDataSet.addField(String.join("+", amtFields) + "-" +
                    String.join("-", bizAmtFields), "sumamt").addField("case when sumamt >= 0 then 'Y' else 'N' end", "alert");
        }
        //基础数据维度
        if (EmptyUtil.isNotBlank(dimName)) {
            // Names are joined only for base-data dimensions, because custom dimensions have no
            // entity in DIM_MAP.
            wideDataSet = addDimNameField(wideDataSet);
        }
        // The flag is unboxed directly, so it must be present in the filters.
        Map<String, Object> paramMap = transQueryParam(queryParam);
        Boolean isShowTotal = (Boolean) paramMap.get("filter_isshowtotal");
        if (isShowTotal) {
            // In tree mode the grand total reuses the top-level group rows (pid 0), which already
            // hold rolled-up sums. Each one gets a fresh rowid, is turned into a non-group leaf,
            // and is relabelled with the total caption.
            if (isNeedOrgTree()) {
                //union 一条全表合计
                DataSet totalDs = wideDataSet.copy().filter("isgroupnode = true and pid = 0")
                        .updateFields(new String[]{"rowid", "pid", "isgroupnode", dimName},
                                new String[]{String.valueOf(DBServiceHelper.genGlobalLongId()), "0", "false", "'" + sumDisplayName() + "' as " + dimName})
                        .addField("2", "sumlevel");
                // sumlevel 0 marks normal rows, and the total rows carry 2. Both sides need the
                // field before union, because union requires matching columns.
                wideDataSet = wideDataSet.addField("0", "sumlevel");
                wideDataSet = wideDataSet.union(totalDs);
            } else {
                // The dimension value is blanked, or replaced by the caption when there is no name
                // field, so that grouping collapses everything into one row per statistic
                // currency.
                DataSet totalDs = wideDataSet.copy().updateField(dimId,
                        EmptyUtil.isNotBlank(dimName) ? "NULL" : "'" + sumDisplayName() + "' as " + dimId);
                GroupbyDataSet groupSet = totalDs.groupBy(new String[]{dimId, "statcurrency"});
                List<String> amtFieldsList = new ArrayList<>(Arrays.asList(amtFields));
                if(EmptyUtil.isNoEmpty(bizAmtFields)) {
                    for (String bizAmtField : bizAmtFields) {
                        amtFieldsList.add(bizAmtField);
                    }
                }
                // sumamt is summed instead of recomputed. For plan minus business this gives the
                // same result, because the formula is linear.
                amtFieldsList.add("sumamt");
                amtFieldsList.stream().forEach(groupSet::sum);
                totalDs = groupSet.finish();
                wideDataSet = wideDataSet.addField("0", "sumlevel");
                if(EmptyUtil.isNoEmpty(bizAmtFields)) {
                    // alert has to be recomputed from the summed sumamt, because it is dropped by
                    // the groupBy.
                    totalDs = totalDs.addField("case when sumamt >= 0 then 'Y' else 'N' end", "alert");
                }
                if (EmptyUtil.isNotBlank(dimName)) {
                    // Adds the caption as the name column, so the total row lines up with the
                    // named rows it is unioned with.
                    totalDs = totalDs.addField("'" + sumDisplayName() + "' as " + dimName, dimName);
                }
                // The added fields must end in the same order as wideDataSet for the union to line
                // up.
                totalDs = totalDs.addField("2", "sumlevel");
                wideDataSet = wideDataSet.union(totalDs);
            }
        }
        return wideDataSet;
    }

    /**
     * 特殊算子，用于子类重写
     *
     * @param dataSet 数据
     * @return 结果
     */
    protected DataSet dealSpecailOperate(DataSet dataSet, ReportQueryParam queryParam) {
        // Hook that runs on the raw entry rows before they are returned from queryDataSet. By
        // default it changes nothing.
        return dataSet;
    }

    //汇率转换
    private DataSet doExchange(DataSet dataSet) {
        //原币转换间币
        DataSet currencySet = dataSet.copy().groupBy(new String[]{getCurrencyField()}).finish();
        // Distinct source currencies taken from the data, which are the only rates that need
        // fetching.
        List<Long> currencyIdList = new ArrayList<>(10);
        currencySet.iterator().forEachRemaining(v -> currencyIdList.add(v.getLong(getCurrencyField())));

        //查询汇率表的id
        List<Long> exChangeTableIds = new ArrayList<>(8);
        // The rate table comes from the template's compile-org set. queryOne must find that
        // record, or the next line fails.
        long orgSetId = planTemp.getLong("editorgset.id");
        DynamicObject orgSetDyn = QueryServiceHelper.queryOne("ifp_editorgset", "exratetable", new QFilter[]{new QFilter("id", "=", orgSetId)});
        exChangeTableIds.add(orgSetDyn.getLong("exratetable"));

        //货币id为源币种，取当前日期汇率
        Map<Long, BigDecimal> rateMap = TmcBusinessBaseHelper.getExchageRateBatchByTable(exChangeTableIds, currencyIdList, tarCurrencyId, new Date());
        //汇率信息转成dataset
        List<Field> field = new ArrayList<>(10);
        field.add(new Field("tarcurrency", DataType.LongType));
        field.add(new Field("rate", DataType.BigDecimalType));
        RowMeta rowMeta = new RowMeta(field.toArray(new Field[0]));
        // Rates become an in-memory data set so they can be joined. The column called tarcurrency
        // holds the map key, which is the source currency id, and is matched against the row
        // currency.
        Algo algo = Algo.create("tmc_getExChangeDataSet");
        DataSetBuilder dsBuilder = algo.createDataSetBuilder(rowMeta);

        // One row per currency that has a rate. Currencies missing from rateMap get no row.
        for (Map.Entry<Long, BigDecimal> entry : rateMap.entrySet()) {
            Long key = entry.getKey();
            BigDecimal value = entry.getValue();
            Object[] obj = new Object[]{key, value};
            dsBuilder.append(obj);
        }
        DataSet exchangeRateSet = dsBuilder.build();

        // A left join keeps rows whose currency has no rate, with a null rate, and their converted
        // amounts follow from that null.
        return dataSet.leftJoin(exchangeRateSet).on(getCurrencyField(), "tarcurrency").select(getSelectFieldsForExchange(dataSet)).finish();
    }


    /**
     * 添加统计维度的名称字段
     *
     * @param dataSet 结果集
     * @return DataSet
     */
    private DataSet addDimNameField(DataSet dataSet) {
        // The ids are collected from a copy, so the data set itself can still be joined below.
        Iterator<Row> iterator = dataSet.copy().iterator();
        List<Object> dimIdList = new ArrayList<>(10);
        while (iterator.hasNext()) {
            Row next = iterator.next();
            dimIdList.add(next.get(dimId));
        }
        //用于查询的字段
        List<String> wideMeta = Arrays.stream(dataSet.getRowMeta().getFieldNames()).collect(Collectors.toList());
        // Output keeps every existing column plus the looked-up name.
        wideMeta.add(dimName);

        Triple<String, String, String> tri = DIM_MAP.get(statDim);
        // The base-data entity from DIM_MAP is queried with its id aliased as dimId and its name
        // as dimName, restricted to the ids present, and joined on dimId.
        return dataSet.join(QueryServiceHelper.queryDataSet("addDimNameField", tri.getRight(),
                "id " + dimId + ",name " + dimName, new QFilter("id", "in", dimIdList).toArray(), null))
                .on(dimId, dimId).select(wideMeta.toArray(new String[0])).finish();
    }

    /**
     * Groups by dimId plus statcurrency and sums the given fields. Every other column is dropped,
     * so the output is dimId, statcurrency, then the sums in that order. pushUpSum relies on this
     * order.
     */
    private DataSet groupBySumFiled(DataSet wideDataSet, String[] amtFields) {
        GroupbyDataSet groupSet = wideDataSet.groupBy(new String[]{dimId, "statcurrency"});
        Arrays.stream(amtFields).forEach(groupSet::sum);
        return groupSet.finish();
    }

    /**
     * Works bottom-up over the tree levels. Each level's rows are merged with the already-summed
     * rows of the level below before moving up. mergeSet collects every level, so a parent can
     * always read its children's totals.
     */
    private DataSet pushUpSum(DataSet wideDataSet, String[] amtFields) {
        //所有字段（明细行）的组织
        Set<Long> allDataOrg = new HashSet<>(16);
        // Orgs that have data. A parent is added once it receives a roll-up, so its own parent can
        // see it.
        for (Row row : wideDataSet.copy()) {
            allDataOrg.add(row.getLong("orgid"));
        }

        DataSet mergeSet = null;
        //得到组织树
        DataSet planEditOrgSet = QueryServiceHelper.queryDataSet("getPlanEditOrgSet", "ifp_editorgset",
                "treeentry.id rowid,treeentry.pid pid,treeentry.eorg.id orgid,treeentry.eisgather gather",
                new QFilter("id", "=", planTemp.getLong("editorgset.id")).toArray(), null);

        //列表结构样式，从最底层开始，倒序处理
        List<Map<Long, Triple<Set<Long>, Long, Boolean>>> orgTreeList = getPlanOrgTree(planEditOrgSet.copy());

        //所有节点默认标记为非分组节点
        Map<Long, Boolean> groupNodeMap = orgTreeList.stream()
                .flatMap(t -> t.keySet().stream())
                .collect(Collectors.toMap(Function.identity(), t -> Boolean.FALSE));

        for (Map<Long, Triple<Set<Long>, Long, Boolean>> level : orgTreeList) {
            //1.当前节点的明细行
            DataSet rowSet = wideDataSet.copy().filter(new FilterFunction() {
                @Override
                public boolean test(Row row) {
                    return level.containsKey(row.getLong("orgid"));
                }
            });
            List<DataSet> rowMergeSet = new ArrayList<>(10);
            //2.遍历当前节点child(中间的明细行)
            for (Map.Entry<Long, Triple<Set<Long>, Long, Boolean>> entry : level.entrySet()) {
                Triple<Set<Long>, Long, Boolean> entryValue = entry.getValue();
                Set<Long> child = entryValue.getLeft();
                //取交集
                child.retainAll(allDataOrg);
                // On the bottom level mergeSet is still null, so leaves are never rolled into.
                if (!EmptyUtil.isEmpty(child) && null != mergeSet) {
                    allDataOrg.add(entry.getKey());
                    groupNodeMap.put(entry.getKey(), Boolean.TRUE);
                    DataSet temp = null;
                    //是否是汇总节点（汇总节点则需要找下一级）
                    if (entryValue.getRight()) {
                        temp = mergeSet.copy().filter(new FilterFunction() {
                            @Override
                            public boolean test(Row row) {
                                return child.contains(row.getLong("orgid"));
                            }
                        }).updateField("orgid", String.valueOf(entry.getKey()));

                    }
                    // A non-gather node, or a gather node whose children produced nothing, still
                    // gets a zero row. This keeps it present as a group node.
                    if (null != temp && !temp.isEmpty()) {
                        rowMergeSet.add(temp);
                    } else {
                        //无汇总数据时补一条金额为零的行
                        List<Object> rowObjList = new ArrayList<>(10);
                        // The row values are orgid, currency, then zeros. This matches the column
                        // order that groupBySumFiled produces.
                        rowObjList.addAll(Arrays.asList(entry.getKey(), tarCurrencyId));
                        Arrays.stream(amtFields).forEach(t -> rowObjList.add(BigDecimal.ZERO));
                        rowMergeSet.add(Algo.create("EmptyDataPlanOrg")
                                .createDataSet(Collections.singletonList(rowObjList.toArray()), wideDataSet.getRowMeta()));
                    }
                }
            }
            // The node's own rows and the rolled-in rows are grouped together, so a parent with
            // its own data shows its own amount plus its children's.
            if (!rowMergeSet.isEmpty()) {
                rowSet = rowSet.union(rowMergeSet.toArray(new DataSet[0]));
                rowSet = groupBySumFiled(rowSet, amtFields);
            }
            //3.加到合并list中
            mergeSet = null == mergeSet ? rowSet : mergeSet.union(rowSet);
        }
        // A tree with no levels leaves mergeSet null, and null is returned.
        if (null != mergeSet) {
            List<String> wideMeta = Arrays.stream(mergeSet.getRowMeta().getFieldNames()).collect(Collectors.toList());
            wideMeta.addAll(Arrays.asList("rowid", "pid"));
            // Joining on orgid brings in rowid and pid from the tree, so the report can nest rows.
            // Orgs that are not in the tree are not matched.
            mergeSet = mergeSet.join(planEditOrgSet).on("orgid", "orgid").select(wideMeta.toArray(new String[0])).finish();
            List<Object[]> groupSetData = groupNodeMap.entrySet().stream().
                    map(t -> new Object[]{t.getKey(), t.getValue()}).collect(Collectors.toList());
            // The group flag is joined in per org from the flags set during the roll-up.
            DataSet groupNodeSet = Algo.create("findGroupNode")
                    .createDataSet(groupSetData,
                            new RowMeta(new String[]{"orgid", "isgroupnode"}, new DataType[]{DataType.LongType, DataType.BooleanType}));
            wideMeta.add("isgroupnode");
            mergeSet = mergeSet.join(groupNodeSet).on("orgid", "orgid").select(wideMeta.toArray(new String[0])).finish();
        }
        return mergeSet;
    }

    //逐层的树，由最底层到最上层
    private List<Map<Long, Triple<Set<Long>, Long, Boolean>>> getPlanOrgTree(DataSet dataSet) {
        //rowid和orgid映射
        Map<String, Long> orgMap = new HashMap<>(16);
        // Maps the virtual root "0" to org 0, so top-level nodes get 0 as their parent org id.
        orgMap.put("0", 0L);
        //rowid and children id
        Map<String, Set<String>> treeMap = new HashMap<>(16);
        //pid
        Map<String, String> pidMap = new HashMap<>(16);
        Map<Long, Boolean> gatherMap = new HashMap<>(16);
        // Builds rowid-to-org, parent-to-children and child-to-parent maps, plus the gather flag
        // for each org.
        for (Row next : dataSet) {
            Long orgid = next.getLong("orgid");
            String id = next.getString("rowid");
            String pid = next.getString("pid");
            // A blank pid means a top-level node, which is attached under the virtual root.
            pid = EmptyUtil.isBlank(pid) ? "0" : pid;
            Boolean gather = next.getBoolean("gather");
            orgMap.put(id, orgid);
            treeMap.computeIfAbsent(pid, t -> new HashSet<>(16)).add(id);
            pidMap.put(id, pid);
            gatherMap.put(orgid, gather);
        }
        List<Set<String>> idArr = new ArrayList<>(10);
        // Walks breadth-first from the root. Each pass replaces curLevel with all children of the
        // current level, and the loop ends when no children remain.
        Set<String> curLevel = Collections.singleton("0");
        while (!curLevel.isEmpty()) {
            curLevel = curLevel.stream()
                    .flatMap(t -> Optional.ofNullable(treeMap.get(t)).orElseGet(Collections::emptySet).stream())
                    .collect(Collectors.toSet());
            if (!curLevel.isEmpty()) {
                idArr.add(curLevel);
            }
        }
        // The list is reversed so the deepest level comes first, which is the order pushUpSum
        // needs.
        Collections.reverse(idArr);

        // Each level becomes orgid mapped to (child orgids, parent orgid, gather flag). Entries r1
        // (org P, no pid), r2 (org A, pid r1) and r3 (org B, pid r1) give [{A, B}, {P → ({A, B},
        // 0, gather of P)}]. Two rows with the same org on one level make toMap throw.
        return idArr.stream()
                .map(t ->
                        t.stream()
                                .map(w -> Triple.of(orgMap.get(w), Optional.ofNullable(treeMap.get(w)).orElseGet(Collections::emptySet)
                                        .stream().map(orgMap::get).collect(Collectors.toSet()), orgMap.get(pidMap.get(w))))
                                .collect(Collectors.toMap(Triple::getLeft, w -> Triple.of(w.getMiddle(), w.getRight(), gatherMap.get(w.getLeft())))))
                .collect(Collectors.toList());
    }

    /**
     * 获取报表列
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // The dimension column comes first, then the period columns in the order queryDataSet
        // added them.
        List<ReportColumn> columnList = columnFields.stream().map(t -> createReportColumn(t.getLeft(), t.getMiddle(), t.getRight()))
                .collect(Collectors.toList());
        // Inserts after the first existing column, so that column keeps its place ahead of the
        // generated ones.
        columns.addAll(1, columnList);
        return super.getColumns(columns);
    }

    /**
     * 创建具体的表格列
     */
    private ReportColumn createReportColumn(String fieldKey, String caption, String fieldType) {
        ReportColumn column = new ReportColumn();
        column.setFieldKey(fieldKey);
        column.setFieldType(fieldType);
        // Zero amounts are shown instead of blanks.
        column.setZeroShow(true);
        column.setCaption(new LocaleString(caption));
        // Amount columns read their currency from statcurrency, the field kept by groupBySumFiled.
        if ("amount".equals(fieldType)) {
            column.setCurrencyField("statcurrency");
        }
        return column;
    }

    /**
     * The org tree roll-up and the tree-style total only apply when the statistic dimension is
     * org.
     */
    protected boolean isNeedOrgTree() {
        return "org".equals(statDim);
    }

    @Override
    protected DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        // Returns the data unchanged, because total rows are already built in reDealResultDataSet.
        return bizDs;
    }

    @Override
    public String sumDisplayName() {
        // Caption used for the grand-total rows and their dimension label.
        return ResManager.loadKDString("合计", "AbstractTmcTreeReportDataPlugin_1", "tmc-fbp-report");
    }

    @Override
    protected boolean isNeedDimCurrency() {
        // Returns false, so the inherited dimension-currency handling is turned off.
        return false;
    }

    /**
     * Builds the select list for the exchange join. Each non-amount field is kept once, and each
     * amount field is replaced by its rate-converted value under its report name.
     */
    private String[] getSelectFieldsForExchange(DataSet bizDataSet) {
        List<String> amountFields = orinalAmountField();
        String[] oralfields = bizDataSet.getRowMeta().getFieldNames();
        List<String> fieldList = new ArrayList<>(oralfields.length);
        for (String field : oralfields) {
            // Skips duplicates and the original amount fields, so only the converted amounts
            // remain.
            if (!fieldList.contains(field) && !amountFields.contains(field)) {
                fieldList.add(field);
            }
        }
        for (String field : amountFields) {
            // An amount of 100 with rate 0.5 is selected as 50 under the name returned by
            // getReportField.
            fieldList.add("(" + field + " * rate) " + getReportField(field));
        }
        // The rate columns are carried along in the result.
        fieldList.add("tarcurrency");
        fieldList.add("rate");
        // Every converted row is in the statistic currency.
        fieldList.add(tarCurrencyId + " statcurrency");
        return fieldList.toArray(new String[0]);
    }


}
