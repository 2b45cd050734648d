/* Small working replacement of the maker's must-input check: a tip names the empty fields. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean isEntry, String[] fields) {
        List<String> empty = new ArrayList<>();
        for (String field : fields) {
            if (EmptyUtil.isEmpty(model.getValue(field))) {
                empty.add(field);
            }
        }
        if (!empty.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请填写：%s。", "TmcViewInputHelper_0", "tmc-fbp-common", String.join("，", empty)));
        }
        return empty.isEmpty();
    }
}
