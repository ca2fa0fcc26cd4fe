package com.dorravia.support.unit;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A unit of one of the groups (area, length, speed, volume). Its factor is how many of it make one
 * standard unit (m², m, m/s, L); symbol and name come from the string resources once the group is
 * initialised with a Context.
 */
public class Unit extends com.dorravia.support.unit.base.Unit {
    private static final String PREFERENCES = "units";

    private final int symbolRes;
    private final int nameRes;
    private final int fractionDigits;

    public Unit(String id, String symbol, String name, double factor) {
        this(id, symbol, name, factor, 0, 0, 2);
    }

    protected Unit(String id, String symbol, String name, double factor, int symbolRes, int nameRes, int fractionDigits) {
        super(id, symbol, name, factor);
        this.symbolRes = symbolRes;
        this.nameRes = nameRes;
        this.fractionDigits = fractionDigits;
    }

    /**
     * The same as getFactor(): multiply a standard value by it to get this unit.
     */
    public double getScaleFactor() {
        return getFactor();
    }

    /** A value in this unit, with its symbol. */
    public String format(double value) {
        return formatWithoutSymbol(value) + getSymbol();
    }

    /** Style of format(value, format, style): the number followed by the symbol. */
    public static final int STYLE_WITH_SYMBOL = 1;
    /** Style of format(value, format, style): the number alone (the screen shows the symbol apart). */
    public static final int STYLE_VALUE_ONLY = 2;

    /** A value in this unit written with the caller's number format, in one of the styles above. */
    public String format(double value, NumberFormat format, int style) {
        String text = format.format(value);
        return style == STYLE_WITH_SYMBOL ? text + getSymbol() : text;
    }

    public String formatWithoutSymbol(double value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(value);
    }

    /** A standard value shown in this unit, with its symbol. */
    public String formatFromStandard(double standardValue) {
        return format(convertFromStandard(standardValue));
    }

    public String formatFromStandardWithoutSymbol(double standardValue) {
        return formatWithoutSymbol(convertFromStandard(standardValue));
    }

    /** Reads symbol and name from the resources. */
    void loadText(Context context) {
        if (symbolRes != 0) setSymbol(context.getString(symbolRes));
        if (nameRes != 0) setName(context.getString(nameRes));
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The unit of units whose id is the one stored under key, else fallback. */
    @SafeVarargs
    static <T extends Unit> T loadDefault(Context context, String key, T fallback, T... units) {
        String id = preferences(context).getString(key, fallback.getId());
        for (T unit : units) {
            unit.loadText(context);
        }
        for (T unit : units) {
            if (unit.getId().equals(id)) return unit;
        }
        return fallback;
    }

    /** Stores id as the default of the group key; false when no unit of units has it. */
    @SafeVarargs
    static <T extends Unit> boolean saveDefault(Context context, String key, String id, T... units) {
        if (context == null || id == null) return false;
        for (T unit : units) {
            if (unit.getId().equals(id)) {
                preferences(context).edit().putString(key, id).apply();
                return true;
            }
        }
        return false;
    }
}
