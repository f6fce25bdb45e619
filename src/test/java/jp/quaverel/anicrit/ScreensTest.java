/*
 * Checks the screens around the photos under Robolectric: the settings' toggles and logout, the
 * bug report and review forms, the invitation's sharing paths, the web pages and their PDF
 * downloads, the FacebookSubmitActivity post and the way into the password reminder. A test
 * reaches a screen either by clicking a view id on its parent and following the started intent, or
 * by launching it directly. It then asserts on the next started intent, the latest dialog or
 * toast, or what the test server recorded. Robolectric's activity checking is turned on only
 * around the steps that need a missing app and turned off after them, because it applies to the
 * whole application.
 */
package jp.quaverel.anicrit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ToggleButton;

import java.net.URLDecoder;

import jp.quaverel.anicrit.layout.InvitationLayout;
import jp.quaverel.anicrit.layout.LoginLayout;
import jp.quaverel.anicrit.layout.TopLayout;
import jp.quaverel.anicrit.tools.AnicritWebClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    /**
     * Reads the URL that the first WebView in the screen last loaded, as recorded by Robolectric's
     * shadow without any network.
     */
    private static String lastLoadedUrl(android.app.Activity screen) {
        return shadowOf(views(screen.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
    }

    @Test
    public void settingsSwitchTheTopScreenAndLogOut() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        TopLayout layout = views(top.getWindow().getDecorView(), TopLayout.class).get(0);
        // View 10011 on the top screen leads to SettingActivity.
        top.findViewById(10011).performClick();
        SettingActivity settings = follow(top, SettingActivity.class);

        // Toggle 10031 starts checked for a new couple and controls whether the top screen's pager
        // shows.
        ToggleButton calendar = (ToggleButton) settings.findViewById(10031);
        assertTrue(calendar.isChecked());
        calendar.performClick();
        // The top screen applies the setting in onStart and is not restarted while the settings
        // screen is open, so the test calls onStart itself after each toggle.
        top.onStart();
        assertFalse(layout.getViewPager().isShown());
        calendar.performClick();
        top.onStart();
        assertTrue(layout.getViewPager().isShown());

        // View 10033 opens a dialog and view 10039 opens one whose message carries the version
        // text; each is dismissed before the next click so that the latest dialog is the intended
        // one.
        settings.findViewById(10033).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        settings.findViewById(10039).performClick();
        assertEquals("Anicirt for Android VER.1.0", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Logout asks for confirmation; after the positive button the settings screen finishes,
        // and a fresh LoginActivity stays open showing its ID field instead of moving on.
        settings.findViewById(10053).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the logout", settings::isFinishing);
        LoginActivity next = launch(LoginActivity.class, new Intent());
        assertFalse(next.isFinishing());
        assertTrue(views(next.getWindow().getDecorView(), LoginLayout.class).get(0).getLoginIDEditor().isShown());

        // View 10014 finishes a freshly launched settings screen.
        settings = launch(SettingActivity.class, new Intent());
        settings.findViewById(10014).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void bugReportAndReviewReachTheServer() {
        String userId = newUserId();
        newCouple(userId);
        BugReportsActivity bug = launch(BugReportsActivity.class, new Intent());
        // The first field takes the title and the second the body; the server records both, joined
        // by spaces, after the script path and user id.
        java.util.List<EditText> fields = views(bug.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("写真が出ない");
        fields.get(1).setText("アルバムで表示されません");
        bug.findViewById(10028).performClick();
        waitForToast("報告が完了しました。ご報告ありがとうございました。");
        assertTrue(server.reports.contains("/bug.php " + userId + " 写真が出ない アルバムで表示されません"));

        // a password changed on another device: the relogin and the stored token are refused
        bug.getSharedPreferences("anicrit", Context.MODE_PRIVATE).edit().putString("user_pass", "changed")
                .putString("token", "expired").commit();
        // With the wrong stored password and token set above, the send fails and shows the retry
        // toast instead of reporting.
        bug = launch(BugReportsActivity.class, new Intent());
        bug.findViewById(10028).performClick();
        waitForToast("送信に失敗しました。電波状況を確認し、再度送信をお願い致します。");
        // Restoring the password lets the review below get through.
        bug.getSharedPreferences("anicrit", Context.MODE_PRIVATE).edit().putString("user_pass", "pass1234").commit();

        ReviewActivity review = launch(ReviewActivity.class, new Intent());
        // A rating of 4 is recorded as a plain number between the user id and the review text.
        views(review.getWindow().getDecorView(), RatingBar.class).get(0).setRating(4);
        views(review.getWindow().getDecorView(), EditText.class).get(0).setText("便利です");
        review.findViewById(10028).performClick();
        waitForToast("レビュー投稿が完了しました。ご投稿ありがとうございました。");
        assertTrue(server.reports.contains("/review.php " + userId + " 4 便利です"));
    }

    @Test
    public void invitationHandsOnTheInviteUrlOrToken() throws Exception {
        String userId = newUserId();
        newCouple(userId);
        // The same intent is launched again after the wedding, and ptn 0 is tried at the end.
        Intent open = new Intent().putExtra("ptn", "1");
        InvitationActivity invite = launch(InvitationActivity.class, open);

        // With no matching app installed, the first click shows a dialog instead of starting
        // anything.
        invite.findViewById(10041).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Builds a launcher entry under the messaging app's package so the package manager reports
        // it as installed; the second click then starts an intent whose data carries the invite
        // text.
        ResolveInfo line = new ResolveInfo();
        line.nonLocalizedLabel = "LINE";
        line.activityInfo = new ActivityInfo();
        line.activityInfo.packageName = "jp.naver.line.android";
        line.activityInfo.name = "jp.naver.line.android.activity.SplashActivity";
        line.activityInfo.applicationInfo = new ApplicationInfo();
        line.activityInfo.applicationInfo.packageName = line.activityInfo.packageName;
        shadowOf(invite.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), line);
        invite.findViewById(10041).performClick();
        waitFor("LINE", () -> shadowOf(invite).peekNextStartedActivity() != null);
        // The data is URL-encoded, so it is decoded before the test checks for the app's message
        // scheme and the invite URL.
        String lineText = URLDecoder.decode(shadowOf(invite).getNextStartedActivity().getDataString(), "UTF-8");
        assertTrue(lineText, lineText.startsWith("line://msg/text/") && lineText.contains("https://app.example/invite.php?inviteToken="));
        // (?s) lets . cross line breaks, so the whole text is replaced by just the invite URL with
        // its numeric token, which is reused to check the SMS and mail texts.
        String url = lineText.replaceAll("(?s).*(https://app.example/invite.php\\?inviteToken=\\d+).*", "$1");

        invite.findViewById(10042).performClick();
        waitFor("SMS", () -> shadowOf(invite).peekNextStartedActivity() != null);
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body").contains(url));
        invite.findViewById(10043).performClick();
        waitFor("mail", () -> shadowOf(invite).peekNextStartedActivity() != null);
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(url));
        // the after-party invitation sends the URL alone by SMS
        InvitationLayout page = views(invite.getWindow().getDecorView(), InvitationLayout.class).get(0);
        // Selecting id 1 in the mail-type group switches to the invitation whose SMS body is only
        // the URL.
        page.getSelectMail().check(1);
        invite.findViewById(10042).performClick();
        waitFor("SMS", () -> shadowOf(invite).peekNextStartedActivity() != null);
        assertEquals(url, shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body"));
        // without a mail app the screen stays usable
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        invite.findViewById(10043).performClick();
        waitFor("the mail step", () -> page.getEMailBtn().isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // after the wedding (topType 2) the mail carries the invite token, which joins a partner
        server.setTopType(userId, "2");
        // The fresh login picks up topType 2, and the event added after it is the one the partner
        // must later see.
        login(userId, "pass1234");
        server.addEvent(userId, java.time.LocalDate.now(), "二人の予定", "n", null);
        InvitationActivity married = launch(InvitationActivity.class, open);
        married.findViewById(10043).performClick();
        waitFor("mail", () -> shadowOf(married).peekNextStartedActivity() != null);
        String mail = shadowOf(married).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Pulls the digits out of the brackets after the code label; they must equal the token at
        // the end of the invite URL.
        String token = mail.replaceAll("(?s).*招待コード \\[(\\d+)\\].*", "$1");
        assertEquals(url.substring(url.indexOf('=') + 1), token);
        // Again with no mail app, the mail button comes back enabled after the failed start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        married.findViewById(10043).performClick();
        waitFor("the mail step", () -> married.findViewById(10043).isEnabled());
        // With ptn 0, view 10042 shows a dialog rather than starting SMS, and the mail button
        // reports by toast that no mail app is installed.
        InvitationActivity plain = launch(InvitationActivity.class, new Intent().putExtra("ptn", "0"));
        plain.findViewById(10042).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(plain.findViewById(10043).isEnabled());
        plain.findViewById(10043).performClick();
        assertEquals("メールアプリがインストールされていません。", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        String partner = newUserId();
        // Signing up with the token joins the partner to this couple, so the partner's top screen
        // lists the event the first user added.
        assertEquals("登録完了しました。", signUp(partner, "pass5678", token));
        TopActivity partnerTop = login(partner, "pass5678");
        assertTrue(texts(views(partnerTop.getWindow().getDecorView(), TopLayout.class).get(0).getEventList()).contains("二人の予定"));
    }

    @Test
    public void webPagesLoadTheirUrlsAndPdfLinksDownload() {
        String userId = newUserId();
        TopActivity top = newCouple(userId);
        // Views 10009 and 10040 each start a web screen only after some background work, hence the
        // waits; each page's URL ends with the user's id as the user parameter.
        top.findViewById(10009).performClick();
        waitFor("the coupon page", () -> shadowOf(top).peekNextStartedActivity() != null);
        PrivilegeActivity privilege = follow(top, PrivilegeActivity.class);
        assertEquals("https://app.example/coupon.php?user=" + userId, lastLoadedUrl(privilege));

        top.findViewById(10040).performClick();
        waitFor("the homework page", () -> shadowOf(top).peekNextStartedActivity() != null);
        HomeWorkActivity homework = follow(top, HomeWorkActivity.class);
        assertEquals("https://app.example/homework.php?user=" + userId, lastLoadedUrl(homework));

        // The policy and terms screens load fixed URLs that carry no user id.
        assertEquals("http://www.app-maker.example/privacypolicy/",
                lastLoadedUrl(launch(PrivacyPolicyActivity.class, new Intent())));
        assertEquals("https://www.app-site.example/terms.php",
                lastLoadedUrl(launch(UserAgreementActivity.class, new Intent())));

        WebView page = views(privilege.getWindow().getDecorView(), WebView.class).get(0);
        // A link ending in .pdf is handed to DownloadManager as one request for that URI, while
        // any other link is loaded in the same WebView.
        new AnicritWebClient(privilege).shouldOverrideUrlLoading(page, "https://app.example/docs/guide.pdf");
        DownloadManager downloads = (DownloadManager) privilege.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse("https://app.example/docs/guide.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        new AnicritWebClient(privilege).shouldOverrideUrlLoading(page, "https://app.example/next.php");
        assertEquals("https://app.example/next.php", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void facebookPostShowsAndHandsOnThePhotoAndText() {
        String userId = newUserId();
        newCouple(userId);
        int photo = server.addPhoto(userId, "空", PhotoFixture.jpeg());
        // The subject and text extras are joined by a newline into the editable body, and image_id
        // names the photo to show.
        Intent open = new Intent().putExtra(Intent.EXTRA_SUBJECT, "記念日").putExtra(Intent.EXTRA_TEXT, "一周年")
                .putExtra("image_id", photo);
        FacebookSubmitActivity post = launch(FacebookSubmitActivity.class, open);
        EditText body = views(post.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("記念日\n一周年", body.getText().toString());
        assertTrue((body.getInputType() & android.text.InputType.TYPE_CLASS_TEXT) != 0);
        // The photo view takes the photo's id and only gets its drawable after loading, so the
        // test waits for both.
        waitFor("the photo", () -> post.findViewById(photo) != null
                && ((android.widget.ImageView) post.findViewById(photo)).getDrawable() != null);
        body.append("!");
        // The post button is found by its label among the screen's buttons.
        views(post.getWindow().getDecorView(), android.widget.Button.class).stream()
                .filter(b -> "投稿".contentEquals(b.getText())).findFirst().get().performClick();
        Intent sent = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The sent text is the edited body, so the appended mark shows that the post takes the
        // field's current text rather than the extras.
        assertEquals("記念日\n一周年!", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(post.isFinishing());
    }

    @Test
    public void passwordReminderIsReachedFromTheLoginScreen() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // View 10003 leads to PasswordRemainderActivity, whose view 10004 sends the reminder and
        // shows the sent toast.
        login.findViewById(10003).performClick();
        PasswordRemainderActivity reminder = follow(login, PasswordRemainderActivity.class);
        reminder.findViewById(10004).performClick();
        assertEquals("メールを送信しました", ShadowToast.getTextOfLatestToast());
    }
}
