/*
 * Time picker whose minute column steps by a fixed unit instead of single minutes. The controller
 * from the factory rewrites the widget and holds that unit, and the minute getter, setter and
 * listener convert between real minutes and the selected index, where minute = index × unit. The
 * constructor sets the unit from the XML attribute before the controller takes over the picker, so
 * the unit is in place when the picker is rewritten.
 */
package jp.lanteno.android.componentlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

import jp.lanteno.android.componentlibrary.R;
import jp.lanteno.android.componentlibrary.exception.IllegalNumberException;

@SuppressWarnings("deprecation")
public class UITimePicker extends TimePicker {

    private TimePickerControllerFactory factory = new TimePickerControllerFactory();
    /**
     * Field initializers run only after the superclass constructor returns, so any override it
     * calls sees this field as null, which is why the minute methods check for null.
     */
    private UITimePickerController      timePickerController = factory.getTimePickerController();

    public UITimePicker(Context context) {
        this(context, null);
    }

    public UITimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UITimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, 
                                                                  R.styleable.UITimePicker);
            // Without the attribute the unit defaults to 1, which keeps ordinary minute steps.
            int unit = attrArray.getInt(R.styleable.UITimePicker_unit, 
                                        1);
            try {
                timePickerController.setIncrementTimeUnit(unit);
            } catch (IllegalNumberException e) {
                // A rejected unit is only logged, so the controller keeps whatever unit it already
                // had.
                e.printStackTrace();
            }
            // The styled attribute array is returned to the system once the unit has been read.
            attrArray.recycle();
        }
        
        // Runs whether or not attributes were given, seeding the picker from the current time in
        // the default locale.
        timePickerController.overrideTimePicker(this, 
                                                Calendar.getInstance(Locale.getDefault()));
    }

    @Override
    public Integer getCurrentMinute() {
        int selectIdx = super.getCurrentMinute();
        // With a unit of 5 and index 3 selected, this returns 15.
        return timePickerController == null ? selectIdx 
                                            : selectIdx * timePickerController.unit;
    }

    @Override
    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        // The superclass reports the selected index; listeners get the minute, as from
        // getCurrentMinute.
        super.setOnTimeChangedListener(listener == null ? null : new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                listener.onTimeChanged(view, hourOfDay, getCurrentMinute());
            }
        });
    }

    @Override
    public void setCurrentMinute(Integer currentMinute) {
        if (timePickerController != null) {
            // Rounds the minute up to the next step, e.g. unit 15 and minute 50 give index 3 with
            // remainder 5, so index 4.
            int selectIdx 
                = currentMinute / timePickerController.unit;
            int odd = currentMinute % timePickerController.unit;
            if (odd > 0) {
                selectIdx++;
                // Rounding past the last item wraps to index 0 of the next hour.
                if (timePickerController.getItemLength() == selectIdx) {
                    selectIdx = 0;
                    // Hour 23 wraps to 0.
                    setCurrentHour((getCurrentHour() + 1) % 24);
                }
            }
            super.setCurrentMinute(selectIdx);
        } else {
            // Before the controller exists the value is passed through unconverted.
            super.setCurrentMinute(currentMinute);
        }
    }
}
