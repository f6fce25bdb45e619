/*
 * End-to-end account tests against the test server: sign-up with a fresh, a duplicate and an empty
 * ID, the password field's input type, refusal of an unknown inquiry type, failed and successful
 * login, and automatic login on a second launch. Each test makes its own user ID so that accounts
 * never clash between tests.
 */
package jp.quaverel.anicrit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.quaverel.anicrit.layout.TopLayout;
import jp.quaverel.anicrit.tools.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void signUp() throws Exception {
        String userId = newUserId();
        assertEquals("登録完了しました。", signUp(userId, "pass1234", ""));
        assertEquals("このユーザーIDは既に使われています", signUp(userId, "other", ""));
        assertEquals("ユーザーIDを入力してください", signUp("", "pass1234", ""));
        AddAccountActivity form = launch(AddAccountActivity.class, new Intent());
        // The second EditText on the form is the password field, so its input must be masked.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                views(form.getWindow().getDecorView(), EditText.class).get(1).getInputType());
        // a request that the inquiry screen does not know is refused without being sent
        InquiryActivity unknown = launch(InquiryActivity.class, new Intent().putExtra("type", Config.INQUIRY_RELOGIN));
        assertTrue(unknown.isFinishing());
        // Waits a second in real time and idles the main looper so that anything still pending has
        // run before the result code is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
    }

    @Test
    public void logInOpensTheTopScreenWithThisMonth() {
        String userId = newUserId();
        signUp(userId, "pass1234", "");

        submitLogin(0, userId, "wrong");
        waitForToast("ユーザーIDまたはパスワードが違います");
        // An empty password is rejected on the device: its toast is already there, with no wait
        // for a request.
        submitLogin(0, userId, "");
        assertEquals("パスワードを入力してください", ShadowToast.getTextOfLatestToast());

        TopActivity top = login(userId, "pass1234");
        View screen = top.getWindow().getDecorView();
        String shown = texts(screen);
        // The header shows the current month with the same yyyy年MM月 pattern, so the month is
        // always two digits.
        assertTrue(shown, shown.contains(new SimpleDateFormat("yyyy年MM月").format(new Date())));
        assertTrue(shown, shown.contains("記念日"));
        TopLayout layout = views(screen, TopLayout.class).get(0);
        // The banners load in the background, so the test waits until the second banner has a
        // drawable before it counts both.
        waitFor("the banners", () -> layout.getBanner()[1] != null && layout.getBanner()[1].getDrawable() != null);
        assertEquals(2, views(screen, ImageView.class).stream().filter(v -> v.getId() == R.id.top_banner).count());
    }

    @Test
    public void secondLaunchLogsInWithoutTheForm() {
        String userId = newUserId();
        newCouple(userId);
        // newCouple has already logged this user in, so the second launch finishes by itself once
        // its sync is done and goes straight to the top screen.
        LoginActivity second = launch(LoginActivity.class, new Intent());
        waitFor("the sync", second::isFinishing);
        follow(second, TopActivity.class);
    }
}
