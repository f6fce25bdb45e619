/*
 * Holds the minute step shared by the picker controllers: it validates the step, derives the item
 * count and labels from it, and leaves applying them to a TimePicker to the subclasses through
 * overrideTimePicker. setIncrementTimeUnit has to run before overrideTimePicker, because the
 * subclasses read unit only when they rebuild the picker.
 */
package jp.lanteno.android.componentlibrary.widget;

import android.widget.TimePicker;

import java.util.Calendar;

import jp.lanteno.android.componentlibrary.exception.IllegalNumberException;

/**
 * Makes a TimePicker's minute field step by unit minutes.
 */
public abstract class UITimePickerController {

    /** Minutes per step of the minute field. */
    int unit = 1;

    public void setIncrementTimeUnit(int unit) throws IllegalNumberException {
        // Only positive divisors of 60 pass, so the steps tile the hour evenly: 5 and 15 are
        // accepted, while 0, -5 and 7 (60 % 7 = 4) throw and leave unit unchanged.
        if (unit <= 0 || 60 % unit != 0) {
            throw new IllegalNumberException("unit must divide 60: " + unit);
        }
        this.unit = unit;
    }

    /** Number of items in the minute field. */
    public int getItemLength() {
        // With a validated unit the division is exact: unit 5 gives 12 items, unit 15 gives 4 and
        // the default 1 gives 60.
        return 60 / unit;
    }

    /** The minute labels "00", "05", ... for the current unit. */
    protected String[] getMinuteLabels() {
        String[] labels = new String[getItemLength()];
        for (int i = 0; i < labels.length; i++) {
            // Item i shows minute i * unit padded to two digits, so unit 15 yields "00", "15",
            // "30", "45".
            labels[i] = String.format("%02d", i * unit);
        }
        return labels;
    }

    /**
     * Sets the picker's minute field to the unit's steps and its time to the calendar's.
     */
    public abstract void overrideTimePicker(TimePicker timePicker, Calendar calendar);
}
