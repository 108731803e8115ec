/*
 * Follows a push message from registration to display. The GCM id is stored under gcmregkey, and a
 * received broadcast goes through the receiver to GcmIntentService under a wake lock. The service
 * posts a notification and writes key data, which the next MainActivity shows as a dialog. The
 * last test covers the notification titles of GCM error message types.
 */
package sh.islamic.quraniduain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithService {
	private final Application app = RuntimeEnvironment.getApplication();

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void handle(Intent intent) {
		// Creates the service, then calls onHandleIntent directly on this thread, so its results
		// can be checked right away.
		Robolectric.buildIntentService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void registrationIdIsStoredAndSentAsDeviceId() throws Exception {
		// The first start only stores the registration id in the background; the second start
		// sends it as device_id.
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> Common.getKeyData(app, "gcmregkey") != null);
		String id = Common.getKeyData(app, "gcmregkey");
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> service.devices.containsKey(id));
	}

	@Test
	public void messageIsNotifiedAndShownOnceOnNextStart() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.browse).performClick();
		// Browsing first fills the store, so the remove_cache flag has something to empty later.
		await(() -> home.databaseHandler.itemsCount(0) > 0);

		// The GCM receive action with the app's package as category, which reaches
		// GcmBroadcastReceiver, as the next lines check.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", "Jumuah").putExtra("message", "New duas added")
				.putExtra("link", "https://islamic.sh/new").putExtra("remove_cache", "1"));
		// Delivers the queued broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver's startWakefulService left this intent queued; handle then runs it.
		Intent wakeful = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), wakeful.getComponent().getClassName());
		handle(wakeful);
		// The wake lock taken by the receiver is released once handling ends.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("New duas added", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		// The title is also kept in key data for the next start.
		assertEquals("Jumuah", Common.getKeyData(app, "notify_title"));

		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Jumuah", shadowOf(dialog).getTitle().toString());
		assertEquals("New duas added", shadowOf(dialog).getMessage().toString());
		// Showing the dialog clears the notify key, so the message is shown only once.
		assertNull(Common.getKeyData(app, "notify"));
		// remove_cache "1" emptied the stored items on this start.
		assertEquals(0, next.databaseHandler.itemsCount(0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the message's link.
		assertEquals("https://islamic.sh/new", shadowOf(next).getNextStartedActivity().getDataString());
	}

	@Test
	public void errorTypesNotifyAndEmptyExtrasPostNothing() {
		// Empty extras post nothing.
		handle(new Intent().putExtras(new Bundle()));
		assertEquals(0, notifications().size());
		handle(new Intent().putExtra("message_type", "send_error"));
		// A send_error message type gives a notification with this title.
		assertEquals("Send error", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		handle(new Intent().putExtra("message_type", "deleted_messages"));
		assertEquals("Deleted messages on server", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}
}
