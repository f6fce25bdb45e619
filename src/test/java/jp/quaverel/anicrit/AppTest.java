/*
 * Base class for the app's end-to-end tests: before each test it starts the test server and a
 * media content provider, and it offers helpers that drive real screens. Screens are launched from
 * the intents Robolectric records, screens started for a result are run and their results handed
 * back by hand, and wait loops advance the main looper while real background requests complete. A
 * typical flow is signUp, then login, which follows LoginActivity to TopActivity and drains the
 * started-activity queues so that later checks see only new intents.
 */
package jp.quaverel.anicrit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jp.quaverel.anicrit.layout.LoginLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.AnicritServer;

/**
 * Drives the app's screens as a user would, against the replacement server in stubs/.
 * Robolectric only records startActivity, so each step launches the recorded intent itself.
 */
@RunWith(ServerRunner.class)
public abstract class AppTest {
    /**
     * The counter is shared by every test in the JVM, so user IDs made in one run never repeat.
     */
    private static final AtomicInteger USERS = new AtomicInteger();
    protected AnicritServer server;

    @Before
    public void startServer() throws Exception {
        Robolectric.setupContentProvider(PhotoTest.MediaScanner.class, MediaStore.AUTHORITY);
        server = AnicritServer.start();
    }

    protected static String newUserId() {
        // The nanoTime part varies between runs and the counter between calls, giving IDs shaped
        // like user482913_1, then user482977_2.
        return "user" + System.nanoTime() % 1000000 + "_" + USERS.incrementAndGet();
    }

    /** Runs the main looper until the condition holds (background requests are real). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds of real time; each round idles the looper for 20 ms of
        // simulated time and sleeps the thread for 10 ms so background threads get real time to
        // finish.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The last toast is added to the failure message because the screens report errors
                // through toasts.
                fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever was still queued when the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist and are attached when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity that was started last, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric hands the most recent one first
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // Only the target class is checked; the intent's extras go to the launched activity
        // unchanged.
        assertEquals(type.getName(), next.getComponent().getClassName());
        clearStarted(from);
        return launch(type, next);
    }

    /** Forgets the activities that were started so far. */
    protected static void clearStarted(Activity from) {
        // The non-short-circuit | pops from both queues every round, so the loop ends only when
        // the application's started intents and the activity's for-result starts are both empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                | shadowOf(from).getNextStartedActivityForResult() != null) {
            // done with
        }
    }

    /** Runs the InquiryActivity that 'caller' started for a result and hands its result back. */
    protected static void answerInquiry(Activity caller) {
        ShadowActivity shadow = shadowOf(caller);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("no inquiry started", started);
        InquiryActivity inquiry = launch(InquiryActivity.class, started.intent);
        waitFor("the inquiry", inquiry::isFinishing);
        // receiveResult calls the caller's onActivityResult with the inquiry's own result code and
        // data, as the system would once the inquiry finished.
        shadow.receiveResult(started.intent, shadowOf(inquiry).getResultCode(),
                shadowOf(inquiry).getResultIntent());
    }

    /** Signs up through AddAccountActivity and returns its last toast. */
    protected static String signUp(String userId, String password, String invite) {
        AddAccountActivity add = launch(AddAccountActivity.class, new Intent());
        List<EditText> fields = views(add.getWindow().getDecorView(), EditText.class);
        // Fields are found in layout order: user ID, password, invite code.
        fields.get(0).setText(userId);
        fields.get(1).setText(password);
        fields.get(2).setText(invite);
        add.findViewById(10027).performClick();
        // No for-result start means the form rejected the input on the device, so its toast is the
        // answer; otherwise the inquiry runs and the toast it leaves is returned.
        if (shadowOf(add).peekNextStartedActivityForResult() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        answerInquiry(add);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills in and submits the login form (sex 0 or 1). */
    protected static LoginActivity submitLogin(int sex, String userId, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        LoginLayout layout = (LoginLayout) views(login.getWindow().getDecorView(), LoginLayout.class).get(0);
        layout.getSelectSex().check(sex);
        layout.getLoginIDEditor().setText(userId);
        layout.getLoginPasswordEditor().setText(password);
        layout.getLoginBtn().performClick();
        return login;
    }

    /** Logs in through the login screen and the start-up sync; returns the top screen. */
    protected static TopActivity login(String userId, String password) {
        LoginActivity login = submitLogin(0, userId, password);
        // The login screen finishes only after its start-up sync, so its finishing marks the point
        // where TopActivity has been requested.
        waitFor("the start-up sync", login::isFinishing);
        TopActivity top = follow(login, TopActivity.class);
        waitForIdleTasks();
        // Intents the top screen started while settling are dropped so that a test sees only those
        // its own actions start.
        clearStarted(top);
        return top;
    }

    /** Signs up a new account and logs it in. */
    protected TopActivity newCouple(String userId) {
        assertEquals("登録完了しました。", signUp(userId, "pass1234", ""));
        return login(userId, "pass1234");
    }

    /** Lets the background tasks that the screens started finish, and their results show. */
    protected static void waitForIdleTasks() {
        // A marker queued on the serial executor runs only after every task queued before it, so
        // its flag shows those tasks are done; the 200 ms idle then delivers their results. Three
        // rounds cover tasks whose results start further tasks.
        for (int round = 0; round < 3; round++) {
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor("the background tasks", done::get);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    protected static <V> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        // Depth-first walk in pre-order that includes the root, so list indices follow layout
        // order; the tests rely on this to pick fields by position.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** All texts shown below a view, one per line. */
    protected static String texts(View root) {
        StringBuilder b = new StringBuilder();
        for (TextView t : views(root, TextView.class)) {
            // Only shown views count, so hidden pages and panels add no text; EditTexts and
            // Buttons are TextViews and are included.
            if (t.isShown()) {
                b.append(t.getText()).append('\n');
            }
        }
        return b.toString();
    }
}
