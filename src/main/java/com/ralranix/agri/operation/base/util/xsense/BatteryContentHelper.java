/*
 * Formats battery readings as display strings, each number rounded by FloatFormat.f1 except
 * capacity, and followed by its unit: A, %, V, mAh or ℃.
 */
package com.ralranix.agri.operation.base.util.xsense;

import com.ralranix.agri.common.utils.FloatFormat;

public final class BatteryContentHelper extends BaseContentHelper {

    public static String formatCurrent(double value) {
        return FloatFormat.f1(value) + "A";
    }

    public static String formatSOC(double value) {
        return FloatFormat.f1(value) + "%";
    }

    public static String formatVoltage(double value) {
        return FloatFormat.f1(value) + "V";
    }

    public static String formatCapacity(long value) {
        return value + "mAh";
    }

    public static String formatTemperature(double value) {
        return FloatFormat.f1(value) + "℃";
    }

}
