/*
 * Stand-in for the host platform's report page, not the platform itself. It reads a report's layout,
 * creates the form plug-in with this page as its view, model and page cache, fires the events the
 * host fires, picks base data as the picker does, runs the search and prints the grid.
 */
package kd.bos.report;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

public class ReportHost implements IFormView, IDataModel, IPageCache {
    /** One search: its query parameter, the grid's columns and rows, and whether it is a tree. */
    public record Grid(ReportQueryParam param, List<AbstractReportColumn> columns, DataSet rows, boolean tree) {
    }

    private final JsonObject layout;
    private final Map<String, JsonObject> fields = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final FormShowParameter showParameter = new FormShowParameter();
    private final List<String> tips = new ArrayList<>();
    private final PrintStream out;
    private final AbstractReportFormPlugin plugin;

    /** Loads the host's and the module's schema, then the data file, into an empty database. */
    public static void load(String dataFile) throws SQLException {
        try (Statement statement = DB.getConnection().createStatement()) {
            statement.execute("drop all objects");
            statement.execute("runscript from 'classpath:/host_schema.sql' charset 'UTF-8'");
            statement.execute("runscript from 'classpath:/ifp_schema.sql' charset 'UTF-8'");
            statement.execute("runscript from '" + dataFile.replace("'", "''") + "' charset 'UTF-8'");
        }
    }

    /** Opens the report as the host does: plug-in, listeners, the default filter values. */
    public ReportHost(String formId, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        layout = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(
                getClass().getResourceAsStream("/" + formId + ".json"), "no report " + formId), StandardCharsets.UTF_8)).getAsJsonObject();
        showParameter.setAppId(layout.get("appId").getAsString());
        showParameter.setFormId(formId);
        for (JsonElement element : layout.getAsJsonArray("filters")) {
            JsonObject field = element.getAsJsonObject();
            String key = field.get("key").getAsString();
            String type = field.get("type").getAsString();
            fields.put(key, field);
            controls.put(key, "basedata".equals(type) ? new BasedataEdit() : "combo".equals(type) ? new ComboEdit() : new Control());
            if (field.has("default")) {
                values.put(key, "checkbox".equals(type) ? field.get("default").getAsBoolean() : field.get("default").getAsString());
            }
        }
        controls.put("reportfilterap", new ReportFilter(this::search));
        plugin = (AbstractReportFormPlugin) Class.forName(layout.get("formPlugin").getAsString()).getDeclaredConstructor().newInstance();
        plugin.setView(this);
        plugin.registerListener(new EventObject(this));
        plugin.afterSetModelValue(new DynamicObject());
    }

    /** Enters a value as a person would: dates yyyy-MM-dd, base data by id, check boxes true/false. */
    public void enter(String key, String text) throws ParseException {
        switch (Objects.requireNonNull(fields.get(key), "no filter field " + key).get("type").getAsString()) {
            case "basedata" -> pick(key, Long.valueOf(text));
            case "date" -> setValue(key, new SimpleDateFormat("yyyy-MM-dd").parse(text));
            case "checkbox" -> setValue(key, Boolean.valueOf(text));
            default -> setValue(key, text);
        }
    }

    /** The picker: the field's listeners narrow the list, and only a listed record can be set. */
    public void pick(String key, Long id) {
        ListShowParameter list = new ListShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(() -> key, list);
        ((BasedataEdit) controls.get(key)).getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
        String entity = fields.get(key).get("entity").getAsString();
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(entity, list.getListFilterParameter().getQFilters().toArray(new QFilter[0]), null, -1);
        // Here an id outside the listed records is refused with a tip and the value stays as it
        // was; on the platform the person picks from the list shown, so an unlisted record cannot
        // be chosen there.
        if (!ids.contains(id)) {
            showTipNotification(String.format("%s 不可选，可选：%s", id, ids));
            return;
        }
        String props = String.join(",", MetadataServiceHelper.getDataEntityType(entity).getProperties().keySet());
        setValue(key, QueryServiceHelper.queryOne(entity, props, new QFilter("id", "=", id).toArray()));
    }

    /** The search button: null when verifyQuery stops it. */
    public Grid search() {
        ReportQueryParam param = new ReportQueryParam();
        values.forEach(param.getFilter()::addFilterItem);
        if (!plugin.verifyQuery(param)) {
            return null;
        }
        plugin.beforeQuery(param);
        try {
            AbstractTmcTreeReportDataPlugin data = (AbstractTmcTreeReportDataPlugin) Class.forName(layout.get("dataPlugin").getAsString())
                    .getDeclaredConstructor().newInstance();
            DataSet rows = data.query(param, null);
            List<AbstractReportColumn> columns = new ArrayList<>();
            for (JsonElement element : layout.getAsJsonArray("columns")) {
                ReportColumn column = new ReportColumn();
                column.setFieldKey(element.getAsJsonObject().get("key").getAsString());
                column.setCaption(new LocaleString(element.getAsJsonObject().get("caption").getAsString()));
                columns.add(column);
            }
            TreeReportListEvent event = new TreeReportListEvent();
            plugin.setTreeReportList(event);
            Grid grid = new Grid(param, data.getColumns(columns), rows, event.isTreeReportList());
            // The grid goes to the given stream as tab-separated text, one line of captions and
            // then one line per row, where the platform draws it on the page.
            print(grid);
            return grid;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /** Captions, then each row's values by column key; a tree shows rowid and pid first. */
    private void print(Grid grid) {
        List<String> hidden = new ArrayList<>();
        layout.getAsJsonArray("columns").forEach(c -> {
            if (c.getAsJsonObject().has("hidden")) {
                hidden.add(c.getAsJsonObject().get("key").getAsString());
            }
        });
        Map<String, String> shown = new LinkedHashMap<>();
        if (grid.tree()) {
            shown.put("rowid", "rowid");
            shown.put("pid", "pid");
        }
        grid.columns().stream().map(c -> (ReportColumn) c).filter(c -> !hidden.contains(c.getFieldKey()))
                .forEach(c -> shown.put(c.getFieldKey(), c.getCaption().toString()));
        out.println(String.join("\t", shown.values()));
        List<String> names = Arrays.asList(grid.rows().getRowMeta().getFieldNames());
        for (Row row : grid.rows()) {
            StringJoiner line = new StringJoiner("\t");
            for (String key : shown.keySet()) {
                Object value = names.contains(key) ? row.get(key) : null;
                line.add(value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                        : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value.toString());
            }
            out.println(line);
        }
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public void showTipNotification(String tip) {
        // A tip is kept in the list that getTips returns and is printed to the stream, where the
        // platform shows it to the user on the page.
        tips.add(tip);
        out.println("提示：" + tip);
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    /** As the host does, a change of value fires propertyChanged, also when the plug-in sets it. */
    @Override
    public void setValue(String key, Object value) {
        Object old = values.put(key, value);
        if (!Objects.equals(old, value)) {
            plugin.propertyChanged(new PropertyChangedArgs(() -> key, new ChangeData[]{new ChangeData(value)}));
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public void put(String key, String value) {
        cache.put(key, value);
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }
}
