/*
 * Robolectric tests of the stepped minute field. Each test builds a spinner-mode, 24-hour
 * UITimePicker from XML attributes that carry the unit. They check that minutes snap to the steps,
 * and that a step which does not divide 60 is refused and then ignored.
 */
package jp.lanteno.android.componentlibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import jp.lanteno.android.componentlibrary.R;
import jp.lanteno.android.componentlibrary.exception.IllegalNumberException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UITimePickerTest {

    private UITimePicker picker(String unit) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.timePickerMode, "spinner")
                .addAttribute(R.attr.unit, unit).build();
        UITimePicker picker = new UITimePicker(RuntimeEnvironment.getApplication(), attrs);
        picker.setIs24HourView(true);
        return picker;
    }

    @Test
    public void minutesStepByTheUnit() {
        UITimePicker picker = picker("5");
        picker.setCurrentMinute(52);
        // With unit 5, minute 52 reads back as 55: the value moves up to the next step.
        assertEquals(Integer.valueOf(55), picker.getCurrentMinute());
        NumberPicker minute = (NumberPicker) picker.findViewById(
                Resources.getSystem().getIdentifier("minute", "id", "android"));
        // 60 / 5 = 12 items, indices 0..11, and the selected index shows the label "55".
        assertEquals(11, minute.getMaxValue());
        assertEquals("55", minute.getDisplayedValues()[minute.getValue()]);

        UITimePicker quarters = picker("15");
        quarters.setCurrentHour(10);
        quarters.setCurrentMinute(58);
        // With unit 15, 10:58 moves up past 45 to 60, which rolls over into 11:00; the minute
        // prints as 0.
        assertEquals("11:0", quarters.getCurrentHour() + ":" + quarters.getCurrentMinute());
    }

    @Test
    public void aUnitThatDoesNotDivideAnHourIsRefused() {
        try {
            new TimePickerControllerFactory().getTimePickerController().setIncrementTimeUnit(7);
            fail("unit 7 accepted");
        } catch (IllegalNumberException expected) {
        }
        UITimePicker picker = picker("7");
        picker.setCurrentMinute(52);
        // A picker built with unit 7 keeps minute 52 as it was set, so the refused unit leaves the
        // minutes unstepped.
        assertEquals(Integer.valueOf(52), picker.getCurrentMinute());
    }
}
