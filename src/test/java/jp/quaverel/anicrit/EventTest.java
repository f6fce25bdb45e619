/*
 * End-to-end tests of the event screens: the month calendar and event list on the top screen,
 * adding, editing one-off and repeating events, deleting, the time dialog, sharing a past event,
 * photos and the switch between home and calendar. Events are put straight on the test server for
 * the user and the top screen is refreshed. The test then acts through real views and checks both
 * what the screen shows and what the server stored. Screens started for a result are launched from
 * the recorded intent, and returnTo hands their results back to the top screen.
 */
package jp.quaverel.anicrit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import jp.quaverel.anicrit.layout.EventAddLayout;
import jp.quaverel.anicrit.layout.EventDetailLayout;
import jp.quaverel.anicrit.layout.EventEditLayout;
import jp.quaverel.anicrit.layout.TopLayout;
import jp.lanteno.android.componentlibrary.widget.UITimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class EventTest extends AppTest {

    /**
     * Day 10 exists in every month, and NEXT_MONTH.plusDays(10) is day 20, so every date the tests
     * derive from it stays in the same month.
     */
    private static final LocalDate NEXT_MONTH = LocalDate.now().plusMonths(1).withDayOfMonth(10);

    private static TopLayout layout(TopActivity top) {
        return views(top.getWindow().getDecorView(), TopLayout.class).get(0);
    }

    /** Moves the calendar one month on (+1) or back (-1) and waits for its events. */
    private static void turnMonth(TopActivity top, int step) {
        TopLayout layout = layout(top);
        // Year * 12 + month turns the shown month into a single counter, so a step across a year
        // boundary still matches: the month after December has exactly this value plus one.
        int month = layout.getDispYear(layout.getCurrentPage()) * 12 + layout.getDispMonth(layout.getCurrentPage()) + step;
        (step > 0 ? layout.getNextMonthBtn() : layout.getPrevMonthBtn()).performClick();
        // the page slides in as frames are drawn
        waitFor("the month's events", () -> {
            // Scrolling is driven by hand so the page transition advances; the month counts as
            // loaded once the current page shows the target month and the event list is enabled.
            layout.getViewPager().computeScroll();
            return layout.getDispYear(layout.getCurrentPage()) * 12
                + layout.getDispMonth(layout.getCurrentPage()) == month && layout.getEventList().isEnabled();
        });
        // Forty more frames let the slide settle before the test reads or taps the page.
        for (int i = 0; i < 40; i++) {
            layout.getViewPager().computeScroll();
            waitFor("a frame", () -> true);
        }
    }

    private static String calendarText(TopActivity top) {
        TopLayout layout = layout(top);
        // Text of the current page only, so months loaded on other pages cannot satisfy an
        // assertion.
        return texts(layout.getCalendarView(layout.getCurrentPage()));
    }

    private static String listText(TopActivity top) {
        return texts(layout(top).getEventList());
    }

    /** Taps an in-month day cell of the shown calendar. */
    private static void tapDay(TopActivity top, int day) {
        tapDay(top, 0, day);
    }

    /** Taps a day cell of the previous (-1), shown (0) or next (1) month. */
    private static void tapDay(TopActivity top, int month, int day) {
        TopLayout layout = layout(top);
        for (LinearLayout week : layout.getWeeks(layout.getCurrentPage())) {
            for (int i = 0; i < week.getChildCount(); i++) {
                LinearLayout cell = (LinearLayout) week.getChildAt(i);
                TextView number = (TextView) cell.getChildAt(0);
                // The day number's view id holds the cell's month, -1, 0 or 1, so the same number
                // in a neighbouring month's cells is not matched.
                if (number.getId() == month && number.getText().toString().equals(Integer.toString(day))) {
                    long now = SystemClock.uptimeMillis();
                    // A down and an up event 50 ms apart at (5, 5) inside the cell make a tap.
                    cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                    cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
                    return;
                }
            }
        }
        // Fails when no cell of the requested month shows that day.
        throw new AssertionError("no day " + day);
    }

    /** Hands the result of the screen that top started for a result back to it. */
    private static void returnTo(TopActivity top, Activity finished) {
        waitFor("the screen to finish", finished::isFinishing);
        // Pops the for-result start that openEvent or the caller only peeked, so the queue is
        // empty for the next step.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        shadowOf(top).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        waitForIdleTasks();
    }

    /** Taps a day with one event and opens the screen that its fetched event starts. */
    private static EventEditActivity openEvent(TopActivity top, int day) {
        tapDay(top, day);
        // The start comes after background work, hence the wait; peek leaves the intent in place
        // for returnTo.
        waitFor("the event", () -> shadowOf(top).peekNextStartedActivityForResult() != null);
        return launch(EventEditActivity.class, shadowOf(top).peekNextStartedActivityForResult().intent);
    }

    private static void chooseInDialog(int which) {
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item at index which of the latest AlertDialog; in editAnEventOfADay, 0
        // changes only this occurrence and 1 changes this and later ones.
        shadowOf(chooser).clickOnItem(which);
    }

    @Test
    public void topScreenShowsTheMonthsAndTheirEvents() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        server.addEvent(userId, NEXT_MONTH, "来月の予定", "n", null);
        server.addEvent(userId, LocalDate.now().minusMonths(1).withDayOfMonth(5), "先月の予定", "n", null);
        // The events were added on the server after the top screen had loaded, so onResume is
        // called to fetch them again.
        top.onResume();
        waitForIdleTasks();
        assertTrue(calendarText(top).contains("記念日"));
        assertTrue(listText(top).contains("記念日"));
        // The anniversary shows in the calendar, in the list and in a sentence ending in は記念日
        // elsewhere on the screen.
        assertTrue(texts(top.getWindow().getDecorView()).contains("は記念日"));

        turnMonth(top, 1);
        assertTrue(calendarText(top).contains("来月の予定"));
        assertTrue(listText(top).contains("来月の予定"));
        // The next month's list holds only that month's events, without this month's anniversary.
        assertFalse(listText(top).contains("記念日"));
        turnMonth(top, -1);
        // Two steps back from next month reach last month.
        turnMonth(top, -1);
        assertTrue(calendarText(top).contains("先月の予定"));
        assertTrue(listText(top).contains("先月の予定"));
    }

    @Test
    public void addEvent() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        turnMonth(top, 1);
        layout(top).getEventEditBtn().performClick();
        // The edit button starts the add screen for a result; peek keeps the intent so that
        // returnTo can pop it.
        EventAddActivity add = launch(EventAddActivity.class, shadowOf(top).peekNextStartedActivityForResult().intent);
        EventAddLayout form = views(add.getWindow().getDecorView(), EventAddLayout.class).get(0);
        List<EditText> fields = views(form, EditText.class);
        fields.get(0).setText("映画");
        fields.get(1).setText("新宿");
        fields.get(2).setText("チケット購入済み");
        // Dates are typed as ISO yyyy-MM-dd strings and times as HH:mm.
        form.getDateText().setText(NEXT_MONTH.toString());
        form.getTimeFromText().setText("18:30");
        form.getTimeToText().setText("21:00");
        form.getSelectEventIcons().check(3);
        form.getAlertBtn().setChecked(true);
        // The repeat option at index 2 is chosen, with an end date 7 days later.
        form.getRepeat().setSelection(2);
        form.getRepeatEndDateText().setText(NEXT_MONTH.plusDays(7).toString());
        // the fields' dates are read alike whatever the device's language
        Locale.setDefault(Locale.US);
        form.getEntryBtn().performClick();
        // The default locale is JVM-wide, so it is set back to Japanese right after the save is
        // requested.
        Locale.setDefault(Locale.JAPAN);
        returnTo(top, add);

        // The event is stored on its own date and on the repeat's end date, which is therefore
        // inclusive, and nothing is stored 14 days on.
        assertEquals(List.of("映画"), server.titlesOn(userId, NEXT_MONTH));
        assertEquals(List.of("映画"), server.titlesOn(userId, NEXT_MONTH.plusDays(7)));
        assertTrue(server.titlesOn(userId, NEXT_MONTH.plusDays(14)).isEmpty());
        assertTrue(calendarText(top).contains("映画"));
        assertTrue(listText(top).contains("映画"));
    }

    @Test
    public void editAnEventOfADay() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        // A one-off dinner on day 10 and a repeating gym event from day 11 to day 20.
        server.addEvent(userId, NEXT_MONTH, "食事", "n", null);
        server.addEvent(userId, NEXT_MONTH.plusDays(1), "ジム", "d", NEXT_MONTH.plusDays(10));
        turnMonth(top, 1);

        EventEditActivity edit = openEvent(top, NEXT_MONTH.getDayOfMonth());
        EventEditLayout form = views(edit.getWindow().getDecorView(), EventEditLayout.class).get(0);
        // A future event opens the editable form rather than the detail view.
        assertTrue(form.isShown());
        assertEquals("食事", form.getPlanText());
        assertEquals(NEXT_MONTH.toString(), form.getDate());
        views(form, EditText.class).get(0).setText("ディナー");
        form.getEntryBtn().performClick();
        returnTo(top, edit);
        assertEquals(List.of("ディナー"), server.titlesOn(userId, NEXT_MONTH));
        assertTrue(calendarText(top).contains("ディナー"));

        // a repeating event: this one only, then this and later
        int gymDay = NEXT_MONTH.getDayOfMonth() + 2;
        // gymDay is day 12, the second occurrence of the repeat; choice 0 then changes day 12
        // only.
        edit = openEvent(top, gymDay);
        form = views(edit.getWindow().getDecorView(), EventEditLayout.class).get(0);
        views(form, EditText.class).get(0).setText("ヨガ");
        form.getEntryBtn().performClick();
        chooseInDialog(0);
        returnTo(top, edit);
        // Days 11 and 13 keep the original title, so only the tapped occurrence changed.
        assertEquals(List.of("ジム"), server.titlesOn(userId, NEXT_MONTH.plusDays(1)));
        assertEquals(List.of("ヨガ"), server.titlesOn(userId, NEXT_MONTH.plusDays(2)));
        assertEquals(List.of("ジム"), server.titlesOn(userId, NEXT_MONTH.plusDays(3)));

        // Day 13 with choice 1 changes it and every later occurrence: day 11 keeps the old title,
        // while days 13 and 19 show the new one.
        edit = openEvent(top, gymDay + 1);
        form = views(edit.getWindow().getDecorView(), EventEditLayout.class).get(0);
        views(form, EditText.class).get(0).setText("ラン");
        form.getEntryBtn().performClick();
        chooseInDialog(1);
        returnTo(top, edit);
        assertEquals(List.of("ジム"), server.titlesOn(userId, NEXT_MONTH.plusDays(1)));
        assertEquals(List.of("ラン"), server.titlesOn(userId, NEXT_MONTH.plusDays(3)));
        assertEquals(List.of("ラン"), server.titlesOn(userId, NEXT_MONTH.plusDays(9)));
    }

    @Test
    public void deleteAnEvent() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        server.addEvent(userId, NEXT_MONTH, "歯医者", "n", null);
        turnMonth(top, 1);
        EventEditActivity edit = openEvent(top, NEXT_MONTH.getDayOfMonth());
        edit.findViewById(10050).performClick();
        returnTo(top, edit);
        assertTrue(server.titlesOn(userId, NEXT_MONTH).isEmpty());
        assertFalse(calendarText(top).contains("歯医者"));
        // With no events left, the event list collapses to height 0.
        assertEquals(0, layout(top).getEventList().getLayoutParams().height);
    }

    @Test
    public void tapOnAnEmptyDayOpensTheAddScreenOnThatDate() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        // One event on day 1 gives the month an event while day 10 stays empty.
        server.addEvent(userId, NEXT_MONTH.withDayOfMonth(1), "月初", "n", null);
        turnMonth(top, 1);
        tapDay(top, NEXT_MONTH.getDayOfMonth());
        Intent started = shadowOf(top).getNextStartedActivityForResult().intent;
        EventAddActivity add = launch(EventAddActivity.class, started);
        // The add screen is pre-filled with the tapped day's date.
        assertEquals(NEXT_MONTH.toString(), views(add.getWindow().getDecorView(), EventAddLayout.class).get(0).getDate());
        View back = add.findViewById(10014);
        assertTrue(back.isShown());
        back.performClick();
        // Clicking that view finishes the add screen.
        assertTrue(add.isFinishing());

        // a cell of the following month is that month's day, not the shown month's
        tapDay(top, 1, 1);
        started = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(EventAddActivity.class.getName(), started.getComponent().getClassName());
        add = launch(EventAddActivity.class, started);
        // The cell belongs to the following month, so the date is day 1 of the month after
        // NEXT_MONTH, not day 1 of the shown month.
        assertEquals(NEXT_MONTH.plusMonths(1).withDayOfMonth(1).toString(),
                views(add.getWindow().getDecorView(), EventAddLayout.class).get(0).getDate());
    }

    @Test
    public void timeFieldsOpenTheTimeDialogThatWritesOnlyWhenSet() {
        EventAddActivity screen = launch(EventAddActivity.class, new Intent());
        // For each field the dialog is first cancelled, which must leave 08:20, and then confirmed
        // with 19:50, which must overwrite it.
        for (int id : new int[] {10044, 10045, 10046}) {
            TextView field = screen.findViewById(id);
            field.setText("08:20");
            for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                field.performClick();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                UITimePicker picker = dialog.findViewById(R.id.uITimePicker1);
                // The dialog opens on the field's current time, read back unpadded as 8:20.
                assertEquals("8:20", picker.getCurrentHour() + ":" + picker.getCurrentMinute());
                picker.setCurrentHour(19);
                picker.setCurrentMinute(50);
                dialog.getButton(button).performClick();
                // Idles the main looper so that anything the click posted has run before the field
                // is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? "08:20" : "19:50", field.getText().toString());
            }
        }
    }

    @Test
    public void pastEventOpensItsDetailAndSharesIt() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        LocalDate past = LocalDate.now().minusMonths(1).withDayOfMonth(5);
        server.addEvent(userId, past, "花火", "n", null);
        turnMonth(top, -1);
        // A past event is opened from the list's first row and shows the detail view instead of
        // the edit form.
        layout(top).getEventList().performItemClick(null, 0, 0);
        waitFor("the event", () -> shadowOf(top).peekNextStartedActivityForResult() != null);
        EventEditActivity edit = launch(EventEditActivity.class, shadowOf(top).getNextStartedActivityForResult().intent);
        EventDetailLayout detail = views(edit.getWindow().getDecorView(), EventDetailLayout.class).get(0);
        assertTrue(detail.isShown());
        assertEquals("花火", detail.getEventTitle().getText().toString());

        detail.getMailBtn().performClick();
        Intent mail = shadowOf(edit).getNextStartedActivity();
        // Mail sharing uses ACTION_SENDTO with the title as the subject; the comment button's
        // intent puts the title at the start of sms_body.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("花火", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        detail.getCommentBtn().performClick();
        assertTrue(shadowOf(edit).getNextStartedActivity().getStringExtra("sms_body").startsWith("花火"));
    }

    @Test
    public void photoPickedOnTheAddScreenIsSavedWithTheEvent() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        int photo = server.addPhoto(userId, "海", PhotoFixture.jpeg());
        top.findViewById(10005).performClick();
        EventAddActivity add = launch(EventAddActivity.class, shadowOf(top).peekNextStartedActivityForResult().intent);
        EventAddLayout form = views(add.getWindow().getDecorView(), EventAddLayout.class).get(0);
        // the image list that PhotoSelectActivity shows comes from the start-up sync
        form.getImage().performClick();
        ShadowActivity.IntentForResult select = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        views(form, EditText.class).get(0).setText("海水浴");
        form.getDateText().setText(NEXT_MONTH.toString());
        // The selection screen is not run; its result is delivered directly as RESULT_OK carrying
        // the photo's id under image_id.
        shadowOf(add).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("image_id", photo));
        form.getEntryBtn().performClick();
        waitFor("the save", add::isFinishing);
        // The server keeps the image id as a string against the saved event's title.
        assertEquals(Integer.toString(photo), server.imageOf(userId, "海水浴"));
    }

    @Test
    public void scheduleButtonAndBackSwitchHomeAndCalendar() {
        String userId = newUserId();
        newCouple(userId);
        // after the wedding (topType 2) the top screen opens on the home, without the calendar
        server.setTopType(userId, "2");
        TopActivity top = login(userId, "pass1234");
        TopLayout layout = layout(top);
        // When the top screen opens on the home, the calendar pager is hidden.
        assertFalse(layout.getViewPager().isShown());
        layout.getNaviSchedule().performClick();
        assertTrue(layout.getViewPager().isShown());
        // The first back returns from the calendar to the home without finishing; only the second
        // back closes the screen.
        top.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(layout.getViewPager().isShown());
        assertFalse(top.isFinishing());
        top.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(top.isFinishing());
    }
}
