/* Small working replacement of the maker's org permission helper: the host's grant table. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.tmc.fbp.common.constant.DBRouteConst;

public class TmcOrgDataHelper {
    public static List<Long> getNewAuthorizedBankOrgIdList(Long userId, String appId, String formId, String permItem) {
        List<Long> orgIds = new ArrayList<>();
        for (Row row : DB.queryDataSet("getAuthorizedOrg", DBRouteConst.TMC,
                "select orgid from perm_userorg where userid = ?", new Object[]{userId})) {
            orgIds.add(row.getLong("orgid"));
        }
        return orgIds;
    }
}
