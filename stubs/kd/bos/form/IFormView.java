/* Stand-in for the host platform's form view. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    Control getControl(String key);

    IPageCache getPageCache();

    void showTipNotification(String tip);
}
