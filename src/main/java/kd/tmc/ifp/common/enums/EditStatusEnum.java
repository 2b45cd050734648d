/*
 * Holds the single plan-editing status code, effect, which getValue returns.
 */
package kd.tmc.ifp.common.enums;

/**
 * 计划编制业务状态
 */
public enum EditStatusEnum {
    EFFECT("effect");

    private final String value;

    EditStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
