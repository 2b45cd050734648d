/*
 * Maps the plan cycle codes year, season and month to their period length in months: 12, 3 and 1.
 * The lookup returns null for an unknown or null code. Each is-check compares the code with one
 * constant and does not fail on null.
 */
package kd.tmc.ifp.common.enums;

import java.util.Arrays;

/**
 * 计划期间类型：值与每期的月数
 */
public enum PlanCycleTypeEnum {
    YEAR("year", 12), SEASON("season", 3), MONTH("month", 1);

    private final String value;
    private final int month;

    PlanCycleTypeEnum(String value, int month) {
        this.value = value;
        this.month = month;
    }

    public String getValue() {
        return value;
    }

    public int getMonth() {
        return month;
    }

    public static PlanCycleTypeEnum getPlanCycleTypeEnum(String value) {
        return Arrays.stream(values()).filter(t -> t.value.equals(value)).findFirst().orElse(null);
    }

    public static boolean isYearType(String value) {
        return YEAR.value.equals(value);
    }

    public static boolean isSeasonType(String value) {
        return SEASON.value.equals(value);
    }

    public static boolean isMonthType(String value) {
        return MONTH.value.equals(value);
    }
}
