/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread. Send-error
 * and deleted-message events only show a notification containing the raw extras. A regular message
 * has its fields passed to Common.setKeyData and, if it carries a message key, is shown as a
 * notification that opens MainActivity. Every intent ends by being passed to
 * GcmBroadcastReceiver.completeWakefulIntent, whatever its type.
 */
package sh.islamic.quraniduain;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    /**
     * A single fixed id, so each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;
    public static final String TAG = "GCM Demo";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean remove_cache=false;
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An intent with empty extras is not inspected further, but it still reaches
        // completeWakefulIntent.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                showNotification("Send error", extras.toString(),false);

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                showNotification("Deleted messages on server", extras.toString(),false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Wait about 25 seconds before handling the message
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                // The flag is recorded through Common.setKeyData and is also passed to
                // showNotification, which puts it into the extras of the intent that opens
                // MainActivity.
                if(extras.containsKey("remove_cache")){
                    remove_cache=true;
                    Common.setKeyData(this,"true","remove_cache");
                }
                if(extras.containsKey("link")){
                     Common.setKeyData(this,extras.getString("link"),"send_to_link");
                }
                // The notification appears only when a message key is present, but the three
                // values below are stored for every regular message, as null when the title or
                // message key is missing.
                if(extras.containsKey("message"))
                    showNotification(extras.getString("title"), extras.getString("message"), remove_cache);

                Common.setKeyData(this,"true","notify");
                Common.setKeyData(this,extras.getString("title"),"notify_title");
                Common.setKeyData(this,extras.getString("message"),"notify_message");
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Builds a notification that cancels itself when tapped and reopens MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, carrying remove_cache as an extra.
     */
    private void showNotification(String title, String message, boolean remove_cache) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("remove_cache", remove_cache);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the low 28 bits of the current time, which is always a non-negative
        // int. Successive PendingIntents therefore get different request codes and are not matched
        // to an earlier one whose extras differ.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff),
                intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);
        builder.setAutoCancel(true);
        builder.setTicker(message);
        builder.setContentTitle(title);
        builder.setContentIntent(contentIntent);
        Notification myNotification = builder.build();
        // Adds the default sound on top of the builder's settings.
        myNotification.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(NOTIFICATION_ID, myNotification);
    }
}
