/*
 * Rebuilds the TimePicker's internal minute NumberPicker so it has one item per step, labelled by
 * the base class, and then loads the calendar's time. The minute spinner is looked up through the
 * platform's "minute" view id; when no such view is found, the labels are skipped and only the
 * time is set.
 */
package jp.lanteno.android.componentlibrary.widget;

import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Works on the TimePicker's own minute NumberPicker (API 11 and later, spinner mode).
 */
public class ICSNumberPickerController extends UITimePickerController {

    @Override
    public void overrideTimePicker(TimePicker timePicker, Calendar calendar) {
        // The id is resolved at run time from the framework's resources because it is not public
        // API; an unknown name gives 0, and findViewById then returns null.
        int id = Resources.getSystem().getIdentifier("minute", "id", "android");
        NumberPicker minute = (NumberPicker) timePicker.findViewById(id);
        if (minute != null) {
            // Labels are cleared before the range changes so that no range is drawn against a
            // label array of the wrong length; the new labels go on only once min and max match
            // their count, e.g. unit 15 gives range 0..3 and four labels.
            minute.setDisplayedValues(null);
            minute.setMinValue(0);
            minute.setMaxValue(getItemLength() - 1);
            minute.setDisplayedValues(getMinuteLabels());
        }
        // The hour comes from HOUR_OF_DAY, 0–23, whatever the picker's 12- or 24-hour display.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }
}
