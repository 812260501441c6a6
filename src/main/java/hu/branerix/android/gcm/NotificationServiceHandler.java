/*
 * Turns an incoming push message into a status-bar notification whose look is configured per
 * message type. The constructor reads optional keys of the form "<msgType>:<setting>" from a
 * metadata Bundle into fields and keeps the field defaults where a key is absent. handle then
 * builds the notification from those fields and from the intent extra named by msgKey, and posts
 * it. Every call posts under the same fixed id, so a newer message replaces the one already shown
 * instead of adding another.
 */
package hu.branerix.android.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import hu.branerix.android.util.ClassUtil;

public class NotificationServiceHandler implements Service.Handler {

    /**
     * Fixed id passed to notify; reusing it keeps at most one notification from this handler on
     * screen.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNM;
    private Class<? extends Activity> mActivityClass;
    private int mIconDrawable;
    private String mMsgKey;
    private String mContentTitle;
    /**
     * -1 is DEFAULT_ALL, so sound, vibration and lights are all on unless metadata supplies
     * another value.
     */
    private int mDefaults=-1;
    /**
     * Only the auto-cancel bit of this value is read later, in handle.
     */
    private int mFlags=Notification.FLAG_AUTO_CANCEL;

    /**
     * Every setting is optional. With msgType "news", for example, the icon comes from
     * "news:iconDrawable". Without an activityClass key the target class stays null, and
     * ClassNotFoundException is declared for the class lookup.
     */
    public NotificationServiceHandler(String msgType, Bundle metaData) throws ClassNotFoundException {
        String meta;
        meta = msgType+":activityClass";
        if(metaData.containsKey(meta))
            mActivityClass = ClassUtil.getClassByName(metaData.getString(meta));
        meta = msgType+":iconDrawable";
        if(metaData.containsKey(meta))
            mIconDrawable = metaData.getInt(meta);
        meta = msgType+":contentTitle";
        if(metaData.containsKey(meta))
            mContentTitle = metaData.getString(meta);
        meta = msgType+":msgKey";
        if(metaData.containsKey(meta))
            mMsgKey = metaData.getString(meta);
        meta = msgType+":defaults";
        if(metaData.containsKey(meta))
            mDefaults = metaData.getInt(meta);
        meta = msgType+":flags";
        if(metaData.containsKey(meta))
            mFlags = metaData.getInt(meta);
    }

    @Override
    public void handle(Context ctx, Intent intent) {
        // A SecurityException from this block is swallowed, so a missing permission drops the
        // notification silently.
        try {
            // Create a notification manager to send the notification
            mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create an intent that opens the configured activity
            Intent actionIntent = new Intent(ctx, mActivityClass);

            // Create the PendingIntent
            PendingIntent contentIntent = PendingIntent.getActivity(
                ctx, 0, actionIntent, 0
            );

            // May be null if the extra is absent or msgKey was never configured, which leaves the
            // text empty.
            String msg = intent.getStringExtra(mMsgKey);
            // Auto-cancel is tested bitwise. Flags 0x10 (FLAG_AUTO_CANCEL) dismiss the
            // notification on tap, while flags 0 keep it.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(mIconDrawable)
                .setContentTitle(mContentTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel((mFlags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL)
                .setDefaults(mDefaults);
            mBuilder.setContentIntent(contentIntent);
            mNM.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (SecurityException ex) {
            //no permission
        }
    }
}
