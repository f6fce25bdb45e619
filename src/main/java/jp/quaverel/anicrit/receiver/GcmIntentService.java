/*
 * Turns incoming push messages into a status-bar notification, working on the IntentService worker
 * thread. onHandleIntent reads the GCM message type and builds the text for send-error, deleted
 * and ordinary messages. It passes that text to sendNotification, which posts it under one fixed
 * id with a tap action that opens LoginActivity. Each intent ends with
 * GcmBroadcastReceiver.completeWakefulIntent, which releases the wake lock held while the work
 * ran.
 */
package jp.quaverel.anicrit.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.quaverel.anicrit.LoginActivity;
import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.tools.Logger;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this one id, so a new message replaces the one still on
     * screen instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private static final String TAG = "TechBoosterSample";

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Logger.LOG("onHandleIntent start");
        // バックグラウンド通信
        // Google Cloud Messagingのインスタンス取得
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // GCMのメッセージ種類を取得
        String messageType = gcm.getMessageType(intent);
        Logger.LOG("onHandleIntent 1");

        // Intents with empty extras, and message types other than the three handled below, post
        // nothing but still reach the wake-lock release.
        if (!extras.isEmpty()) {
            Logger.LOG("onHandleIntent 2");
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // 送信エラーメッセージ
                Logger.LOG("onHandleIntent 3");
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // メッセージ削除タイプ
                Logger.LOG("onHandleIntent 4");
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // 通常のメッセージ
                Logger.LOG("onHandleIntent 5");
                // Five rounds of a 5000 ms sleep hold back the notification by about 25 seconds;
                // an interrupt only ends the current round early and the loop goes on.
                for (int i = 0; i < 5; i++) {
                    Log.i(TAG, "Working... " + (i + 1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // メッセージをプッシュ通知する
                sendNotification(extras.getString("message"));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Reached after every branch, so the wake lock is released whether or not a notification
        // was posted.
        Logger.LOG("onHandleIntent 6");
        // WakefulBroadcastReceiverが持つ電源ロックを解除する
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        Logger.LOG("onHandleIntent 7");
    }

    private void sendNotification(String msg) {
        Logger.LOG("sendNotification 1");
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // With request code 0 and flags 0, tapping the notification starts LoginActivity rather
        // than a screen tied to the message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LoginActivity.class), 0);
        Logger.LOG("sendNotification 3");

        // BigTextStyle lets the expanded notification show the whole msg, while setContentText
        // gives the one-line collapsed view; DEFAULT_VIBRATE adds only the default vibration, with
        // no sound or light.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setContentTitle("anicrit")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        Logger.LOG("sendNotification 4");
        mBuilder.setContentIntent(contentIntent);
        Logger.LOG("sendNotification 5");
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        Logger.LOG("sendNotification 6");
    }
}
