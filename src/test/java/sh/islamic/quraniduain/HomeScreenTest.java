/*
 * Each test runs against the local web service from WithService and creates a fresh MainActivity,
 * whose start registers the device with the service. Registration answers fill the item total,
 * device reg id and banner. Browsing fetches items once, stores them, then reads the store. Work
 * done on background threads is waited for with await, which also runs the main looper.
 */
package sh.islamic.quraniduain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends WithService {

	private MainActivity home() {
		// setup takes the activity through create, start and resume, as a launch would.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void splashOpensHomeScreenAfterDelay() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash starts the home screen only after its delay, so the test waits until the
		// start is queued.
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registrationShowsBannerThatOpensItsUrl() throws Exception {
		MainActivity home = home();
		View banner = home.findViewById(R.id.promo_banner);
		// The banner stays hidden until the registration answer arrives.
		await(() -> banner.getVisibility() == View.VISIBLE);
		// 3 is total_items in the service's answer; 1 is the reg id of the first device in this
		// test's new service, whose device map starts empty.
		assertEquals(3, home.mTotalItems);
		assertEquals(1, home.mDeviceRegID);
		banner.performClick();
		assertEquals("https://islamic.sh/ramadan", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void errorAnswerToastsServiceMessage() throws Exception {
		MainActivity home = home();
		home.mAppID = "99";
		// An app id the service does not know yields an error answer, whose message the home
		// screen toasts.
		home.registerToHost();
		await(() -> "Application 99 not found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void browseFetchesOnceThenReadsStoreAndNotesOffline() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.browse).performClick();
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(ImageGridActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The first click found an empty store, so it fetched from the service and saved the items
		// before opening the grid.
		assertEquals(4, home.databaseHandler.itemsCount(0));

		home.findViewById(R.id.browse).performClick();
		// The second click opens the grid at once, with no wait, since the items are already
		// stored.
		assertEquals(ImageGridActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		JSONArray items = new JSONArray(Common.getKeyData(home, "itemsData"));
		assertEquals("Dua before sleeping", items.getJSONObject(0).getString("title"));
		// itemsData keeps the tree shape: the first top item holds its child in childs.
		assertEquals("Dua on waking up", items.getJSONObject(0).getJSONArray("childs").getJSONObject(0).getString("title"));

		home.databaseHandler.clearDb();
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.browse).performClick();
		// With the store cleared and no network, browsing needs a fetch it can't make and shows
		// the offline note instead.
		assertEquals(home.getString(R.string.note_internet_connect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gridShowsEachItemImage() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.browse).performClick();
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The grid is built from the same intent the home screen started.
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
		ListAdapter cells = ((GridView) grid.findViewById(R.id.gridview)).getAdapter();
		assertEquals(3, cells.getCount());
		// A null parent is enough here because getView does not use it.
		ImageView cell = (ImageView) cells.getView(2, null, null);
		// The third cell loads 3.png from the service's img path, as the service prefixes each src
		// with it.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(cell).startsWith(home.getString(R.string.service_url) + "img/3.png"));
	}
}
