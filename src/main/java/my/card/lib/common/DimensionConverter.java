/*
 * Turns text such as "6dp" or "12px" into pixels. The unit suffix is matched against UNITS, and
 * the same index in TYPES gives the TypedValue unit. For example, "6dp" on a screen of density 2
 * gives 12, and "12px" gives 12.
 */
package my.card.lib.common;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Turns a dimension written as text, such as "6dp" or "12px", into pixels.
 */
public class DimensionConverter {

    static final String[] UNITS = {"dip", "dp", "sp", "px", "pt", "in", "mm"};
    static final int[] TYPES = {TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP,
            TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_PT, TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM};

    /**
     * Leading and trailing spaces are ignored, including between the number and the unit, as in "
     * 6 dp ". Text with no known unit, or a number that does not parse, throws
     * NumberFormatException.
     */
    public static float stringToDimension(String dimension, DisplayMetrics metrics) {
        String dim = dimension.trim();
        for (int i = 0; i < UNITS.length; i++) {
            if (dim.endsWith(UNITS[i])) {
                float value = Float.parseFloat(dim.substring(0, dim.length() - UNITS[i].length()).trim());
                return TypedValue.applyDimension(TYPES[i], value, metrics);
            }
        }
        throw new NumberFormatException("Unknown dimension: " + dimension);
    }
}
