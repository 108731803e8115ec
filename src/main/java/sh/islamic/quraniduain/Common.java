/*
 * Reads the service address, app id, API credentials and offline note from string resources in
 * onCreate, so subclasses must call super.onCreate before using any of them. Key data is one
 * private SharedPreferences file, keydata, mapping string keys to string values. Its static
 * accessors take any Context, so services and tests use it as well as activities.
 * checkPlayServices writes the GCM registration id into that store from a background thread, so
 * callers only see the id on a later read.
 */
package sh.islamic.quraniduain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;

import java.io.IOException;

/**
 * Base activity: app settings, shared state of the home screen and the key data store.
 */
public class Common extends Activity {

	protected int splashDelay = 2000;
	protected int mScreenWidth, mScreenHeight;
	protected AQuery mAq;
	protected DatabaseHandler databaseHandler;
	protected String mGcmRegKey;
	/**
	 * Filled by the home screen from the registration answer; HomeScreenTest expects 3 items and
	 * device reg id 1 after a first registration.
	 */
	protected int mTotalItems;
	protected int mDeviceRegID;
	/**
	 * ImageGridActivity parses this from the itemsData key and its adapter reads it by position.
	 */
	protected JSONArray mItemsData;
	protected String mService_url, mAppID, mNoteInternetConnect, mApiEmail, mApiPassword;
	protected ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getString needs the activity's resources, which are attached only after construction, so
		// these are read here and not in field initializers.
		mService_url = getString(R.string.service_url);
		mAppID = getString(R.string.app_id);
		mNoteInternetConnect = getString(R.string.note_internet_connect);
		mApiEmail = getString(R.string.api_email);
		mApiPassword = getString(R.string.api_password);
		// Created once per activity but not shown here; subclasses show and dismiss it.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Loading...");
	}

	public boolean isOnline() {
		// getActiveNetworkInfo gives null when no network is active, which counts as offline;
		// HomeActionsTest sets it to null to trigger the offline note.
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void noteInternetConnection() {
		Toast.makeText(this, mNoteInternetConnect, Toast.LENGTH_LONG).show();
	}

	//key data start
	public static String getKeyData(Context context, String key) {
		// A key that was never set, or was cleared, reads as null.
		return context.getSharedPreferences("keydata", Context.MODE_PRIVATE).getString(key, null);
	}

	/** A null value clears the key. */
	public static void setKeyData(Context context, String value, String key) {
		// Takes value before key, the reverse of getKeyData's order; commit writes before
		// returning, so a read straight afterwards, from any thread, sees the new value.
		context.getSharedPreferences("keydata", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clearKeyData(Context context, String key) {
		setKeyData(context, null, key);
	}
	//key data end

	/**
	 * Registers with GCM off the main thread when Play services are there and no id is stored yet;
	 * the id, stored as "gcmregkey", goes to the service as device_id on the next start.
	 */
	public boolean checkPlayServices() {
		// Without Play services nothing is registered and the caller gets false after the toast.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
			Toast.makeText(this, "This device does not support Google Play services.", Toast.LENGTH_LONG).show();
			return false;
		}
		// Registration runs only while no id is stored, so once it succeeds it does not repeat
		// unless the key is cleared.
		if (getKeyData(this, "gcmregkey") == null) {
			// The thread keeps the application context rather than the activity, which it may
			// outlive.
			final Context context = getApplicationContext();
			// register blocks on the network, so it runs off the main thread and its result is
			// only written to the store.
			new Thread() {
				@Override
				public void run() {
					try {
						setKeyData(context, GoogleCloudMessaging.getInstance(context).register(getString(R.string.gcm_sender_id)), "gcmregkey");
					} catch (IOException e) {
						// On failure the key stays unset, so the next call tries again.
						e.printStackTrace();
					}
				}
			}.start();
		}
		// True means Play services are present, even while registration is still running.
		return true;
	}
}
