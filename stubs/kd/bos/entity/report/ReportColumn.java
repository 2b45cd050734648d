/* Stand-in for the host platform's report column: key, type, caption and display settings. */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {
    private String fieldKey;
    /**
     * This stub stores fieldType, zeroShow and currencyField without getters; the platform's
     * column offers getters.
     */
    private String fieldType;
    private boolean zeroShow;
    private LocaleString caption;
    private String currencyField;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }
}
