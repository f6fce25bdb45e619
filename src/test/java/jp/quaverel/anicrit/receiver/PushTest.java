package jp.quaverel.anicrit.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.quaverel.anicrit.AppTest;
import jp.quaverel.anicrit.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    @Test
    public void gcmMessageBecomesANoticeThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String userId = newUserId();
        newCouple(userId);
        assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), server.deviceToken(userId));

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("jp.quaverel.anicrit")
                .putExtra("message", "明日は記念日です");
        app.sendOrderedBroadcast(message, null);
        waitFor("the receiver", () -> shadowOf(app).peekNextStartedService() != null);
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());

        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, work).create().get();
        service.onHandleIntent(work);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertNotNull(notice);
        assertEquals("anicrit", shadowOf(notice).getContentTitle().toString());
        assertEquals("明日は記念日です", shadowOf(notice).getContentText().toString());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
