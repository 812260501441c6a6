// Stand-in for Google Cloud Messaging (not served here): registration gives this device one id per
// sender, kept in its preferences; messages arrive as intents whose message_type extra tells their
// type.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = mContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String key = String.join(",", senderIds);
        String regId = prefs.getString(key, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString(key, regId).commit();
        }
        return regId;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
