/* Small working replacement of the maker's business helpers: exchange rates and id lists. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.tmc.fbp.common.constant.DBRouteConst;

public class TmcBusinessBaseHelper {
    /** Each source currency's rate into the target in force at the date; none where the tables have none. */
    public static Map<Long, BigDecimal> getExchageRateBatchByTable(List<Long> tableIds, List<Long> sourceCurrencyIds, Long targetCurrencyId, Date date) {
        Map<Long, BigDecimal> rates = new HashMap<>();
        String sql = "select rate from bd_exrate where exratetable in (" + String.join(",", Collections.nCopies(tableIds.size(), "?"))
                + ") and fromcurrency = ? and tocurrency = ? and effectdate <= ? order by effectdate desc limit 1";
        for (Long sourceId : sourceCurrencyIds) {
            if (sourceId.equals(targetCurrencyId)) {
                rates.put(sourceId, BigDecimal.ONE);
                continue;
            }
            List<Object> params = new ArrayList<>(tableIds);
            Collections.addAll(params, sourceId, targetCurrencyId, date);
            for (Row row : DB.queryDataSet("getExchageRate", DBRouteConst.TMC, sql, params.toArray())) {
                rates.put(sourceId, (BigDecimal) row.get("rate"));
            }
        }
        return rates;
    }

    public static String idListToString(List<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
