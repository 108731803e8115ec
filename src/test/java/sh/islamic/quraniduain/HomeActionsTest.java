/*
 * Drives the home screen's share and more buttons, back key and callbacks, then checks the intents
 * it starts and the dialogs and toasts it shows. No web service runs here, since this class does
 * not extend WithService.
 */
package sh.islamic.quraniduain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

	/**
	 * JUnit makes a new test instance per test, so each test gets its own created, started and
	 * resumed activity.
	 */
	private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void shareStartsChooserAndNotesOffline() {
		home.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=sh.islamic.quraniduain"));

		// With no active network isOnline is false, so the second click only toasts the offline
		// note.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.share).performClick();
		assertEquals(home.getString(R.string.note_internet_connect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreAppsOpensLink() {
		home.findViewById(R.id.more).performClick();
		assertEquals(home.getString(R.string.moreapps_link), shadowOf(home).getNextStartedActivity().getDataString());
	}

	private void backAndPress(int button) {
		// Back opens the rate dialog; the pressed button is clicked, then idle runs posted work
		// before checking that the activity finishes whichever button was chosen.
		home.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksToRateThenFinishes() {
		backAndPress(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=sh.islamic.quraniduain", shadowOf(home).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/details?id=sh.islamic.quraniduain";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(home.getApplication()).checkActivities(true);
		backAndPress(DialogInterface.BUTTON_POSITIVE);
		assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());

		backAndPress(DialogInterface.BUTTON_NEGATIVE);
		// The negative button finishes without starting anything.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void lowMemoryToastsCacheNote() {
		home.onLowMemory();
		// onLowMemory answers with the cache-limit note.
		assertEquals(home.getString(R.string.note_cache_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeScreenToastsAdResult() {
		// The AdView stub reports no fill at once, code 3, and the home screen's ad listener
		// toasts that result.
		assertTrue(ShadowToast.showedToast("onAdFailedToLoad(No fill)"));
	}
}
