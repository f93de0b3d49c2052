/*
 * Converts between minute counts and the labels of the time_units string array, whose order
 * matches UNIT_SPINNER_VALUES. getSelectedTimeByConfigValue picks the largest unit that divides a
 * stored value, and getTimeUnitValue maps the label in a field back to its multiplier.
 */
package es.caldevel.controlacceso.util;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import es.caldevel.controlacceso.R;

public class TimeUtils {

    /**
     * Multipliers indexed like time_units; 60 and 1440 are the minutes in an hour and in a day.
     */
    private static final int[] UNIT_SPINNER_VALUES = new int[]{1, 60, 1440};

    public static String[] getTimeUnits(Context context) {
        CharSequence[] timeUnitsChars = context.getResources().getTextArray(R.array.time_units);
        String[] timeUnits = new String[timeUnitsChars.length];

        for (int i = 0; i < timeUnitsChars.length; i++) {
            timeUnits[i] = timeUnitsChars[i].toString();
        }

        return timeUnits;
    }

    public static String getSelectedTimeByConfigValue(Context context, int configValue) {
        CharSequence[] timeUnitsChars = context.getResources().getTextArray(R.array.time_units);
        String value;

        // Largest unit first: 2880 gives index 2, 120 gives index 1, 90 gives index 0, and zero
        // gives index 2; the array needs at least three entries.
        if (configValue % 1440 == 0) {
            value = timeUnitsChars[2].toString();
        } else if(configValue % 60 == 0) {
            value = timeUnitsChars[1].toString();
        } else {
            value = timeUnitsChars[0].toString();
        }

        return value;
    }

    public static int getTimeUnitValue(Context context, AutoCompleteTextView editTextTimeUnit) {
        CharSequence[] timeUnitsChars = context.getResources().getTextArray(R.array.time_units);
        int selected = -1;

        // The last matching label wins; with no match, or an index past this table, the multiplier
        // falls back to 1.
        for (int i = 0; i < timeUnitsChars.length; i++) {
            if (timeUnitsChars[i].toString().equals(editTextTimeUnit.getText().toString())) {
                selected = i;
            }
        }

        if (selected != -1 && selected < UNIT_SPINNER_VALUES.length) {
            return UNIT_SPINNER_VALUES[selected];
        } else {
            return UNIT_SPINNER_VALUES[0];
        }
    }

}
