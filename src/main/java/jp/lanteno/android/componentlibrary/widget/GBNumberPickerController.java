/*
 * Controller that leaves the minute field as it is: the unit set on the base class has no effect
 * here, and only the calendar's hour of day and minute are copied into the picker.
 */
package jp.lanteno.android.componentlibrary.widget;

import android.widget.TimePicker;

import java.util.Calendar;

/**
 * For API 10 and below, whose TimePicker has no NumberPicker to step: only the time is set.
 */
public class GBNumberPickerController extends UITimePickerController {

    @Override
    public void overrideTimePicker(TimePicker timePicker, Calendar calendar) {
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }
}
