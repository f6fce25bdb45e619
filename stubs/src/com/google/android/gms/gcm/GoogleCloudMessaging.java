/*
 * Stand-in for Google Cloud Messaging (not served by any registry): register gives this install
 * a registration id of its own, getMessageType tells the type of a received message intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** One registration id per install and sender. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        // Later sender ids are ignored, unlike the library, which registers them all.
        String key = "regid_" + senderIds[0];
        String regid = store.getString(key, "");
        if (regid.isEmpty()) {
            // Made locally from a random UUID, unlike the library, which gets it from the GCM
            // server.
            regid = "APA91" + UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, regid).commit();
        }
        return regid;
    }

    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
