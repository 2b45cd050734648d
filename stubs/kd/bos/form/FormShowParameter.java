/* Stand-in for the host platform's form show parameter: which app and form. */
package kd.bos.form;

public class FormShowParameter {
    private String appId;
    private String formId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
