/*
 * Redirects each received broadcast to GcmIntentService in the same package and starts it with
 * startWakefulService, which holds a wake lock until the service releases it; it then reports
 * RESULT_OK for ordered delivery.
 */
package jp.quaverel.anicrit.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCM のメッセージを受け取り、電源ロックを持ったまま GcmIntentService へ渡す
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
