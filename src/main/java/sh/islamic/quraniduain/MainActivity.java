/*
 * Serves as the app's home screen. On creation it records the screen size, marks the window
 * secure, loads a banner ad and, when online, registers the device with the remote service; the
 * JSON reply in createCb sets the item count, the device id and an optional promo banner. Browsing
 * reads items from the local database, or fetches and saves them when it is empty. It then passes
 * them as a string under the "itemsData" key and opens ImageGridActivity. A pending notification
 * held in key data is shown once at creation and then cleared, while lifecycle callbacks trim
 * caches and register again on each resume.
 */
package sh.islamic.quraniduain;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Common {
	
	/**
	 * Created in onCreate only when the device is online, and kept for the activity's lifetime.
	 */
	private SilentAutoUpdate autoUpdater;
	
	@Override
	public void onStart() {
	    super.onStart();	   
	    // Paired with activityStop in onStop so analytics sees each visible period of this
	    // activity.
	    EasyTracker.getInstance().activityStart(this);	    
	}
	
	@Override
	public void onStop() {
	    super.onStop();	    
	    EasyTracker.getInstance().activityStop(this);	    
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screen size in pixels is stored into inherited fields for use by other screens of the
		// app.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		
	    // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);  			
		} else {
			getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		}
	    
		// The layout must be set before findViewById, otherwise adView would be null.
		setContentView(R.layout.activity_main);
		
		AdView adView = findViewById(R.id.adView);
		// Each ad event is reported as a toast through ToastAdListener.
		adView.setAdListener(new ToastAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());
		
		// mAq has to exist before registerToHost runs, because the request and createCb both go
		// through it.
		mAq = new  AQuery(this);
		
		// notify_alert, called at the end of onCreate, may call clearDb, so the handler is created
		// first.
		databaseHandler = new DatabaseHandler(this);
		
		if(isOnline()){
		    
			// The stored GCM key is sent as device_id in the registration URL.
			mGcmRegKey = getKeyData(this, "gcmregkey");
			
			autoUpdater = new SilentAutoUpdate(getApplicationContext());
			
			checkPlayServices();
			registerToHost(); 
		}   
		
		
		
		//universal imageloader config start
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);		
		//universal imageloader config end
		
		AjaxCallback.setNetworkLimit(8);
		// The handler body is empty, so exceptions that AQuery passes to it are discarded.
		AQUtility.setExceptionHandler(new Thread.UncaughtExceptionHandler() { //androidquery exception handler
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {}
		});
		
		//device notification
		if (getKeyData(this, "notify") != null) {
			notify_alert();
		}
		//device notification
	}

	//service registration intialisation start
	public void createCb(String url, JSONObject jo,AjaxStatus status) {
		// AQuery calls this with the parsed reply to registerToHost. A null jo changes nothing, so
		// mTotalItems and mDeviceRegID keep their previous values.
		if(jo != null)
		{		
			try{
				
				if(jo.getString("response").equals("error")){
					// invalidate marks the result so AQuery does not cache it.
					status.invalidate();
					Toast.makeText(mAq.getContext(), jo.getString("message"),Toast.LENGTH_LONG).show();
				}else{
					JSONObject json = jo.getJSONObject("data");
					
					// total_items is a string inside "data" and is parsed, while device_reg_id is
					// an int at the top level of the reply.
					mTotalItems = Integer.parseInt(json.getString("total_items"));
					mDeviceRegID = jo.getInt("device_reg_id");
					
					
					//app promos start
					if(json.has("banner")) // if has promo banner
			    	{
			    		// The banner image is loaded into promo_banner and shown, and a click is
			    		// routed by name to promoClicked, which opens the URL stored here as the
			    		// view's tag.
			    		JSONObject banner = json.getJSONObject("banner");
			    		mAq.id(R.id.promo_banner).image(banner.getString("image")).visible().clicked(this, "promoClicked");
			    		findViewById(R.id.promo_banner).setTag(banner.getString("url"));
			    	}
					//app promos end
				}
								
			}catch(JSONException e){
				// A missing key in the reply lands here, and the toast includes the HTTP status
				// code.
				status.invalidate();
				e.printStackTrace();
				Toast.makeText(mAq.getContext(), status.getCode() + ": App data not found. Try again later.", Toast.LENGTH_LONG).show();
			}
	    }
	}
	//service registration intialisation end
	
	//browse data setup start
	public void browseCat() {
		
		// ORDER and SORT are set first because both the database query and the request URL use
		// them.
		databaseHandler.ORDER = "order";
		databaseHandler.SORT = getResources().getString(R.string.sorting);
		
		// The local copy wins whenever it holds any rows, so the network is used only when the
		// database is empty, for example after notify_alert's clearDb.
		if(databaseHandler.itemsCount(0) > 0){ // if database has data
			mItemsData = databaseHandler.fetchItems("",0,0);
			Intent mIntent = new Intent(this, ImageGridActivity.class);
			// ImageGridActivity receives the items through key data rather than intent extras, so
			// the old value is cleared before the new one is written.
			clearKeyData(this, "itemsData");
			setKeyData(this, mItemsData.toString(), "itemsData");
			startActivity(mIntent);
		}else{
		
			// mDeviceRegID is whatever createCb last stored in it.
			String url = mService_url + "app/items/?app_id="+ mAppID +"&device_reg_id="+ mDeviceRegID +"&order="+ databaseHandler.ORDER +"&sort="+databaseHandler.SORT;
			
			if(!isOnline()){
				noteInternetConnection();
			}else{	    		
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		    
			    cb.header("api_email", mApiEmail);
			    cb.header("api_password" , mApiPassword);
			    cb.url(url).type(JSONObject.class).weakHandler(this, "browseCatCallback");
				// File caching is off and expiry is zero, so each call fetches fresh data.
				cb.fileCache(false).expire(0);
				mAq.progress(mProgress).ajax(cb);
			}
		}
		
	}
	
	/**
	 * On success the items are saved, so the next browseCat takes the local path without a
	 * request.
	 */
	public void browseCatCallback(String url, JSONObject jo,AjaxStatus status) {
		if(jo != null)
		{		
			try{
				
				if(jo.getString("response").equals("error") ){
					status.invalidate();
					Toast.makeText(mAq.getContext(), jo.getString("message"),Toast.LENGTH_LONG).show();    		    		 
				 }else{
					 mItemsData = jo.getJSONArray("data");
					 
					 databaseHandler.saveItems(mItemsData);					 
					 
					 Intent mIntent = new Intent(this, ImageGridActivity.class);
					 clearKeyData(this, "itemsData");
					 setKeyData(this, mItemsData.toString(), "itemsData");
					 startActivity(mIntent);
				 }
				
				
			}catch(JSONException e){
				status.invalidate();
				e.printStackTrace();
				Toast.makeText(this, status.getCode() + ": Items data not found. Try again later.", Toast.LENGTH_LONG).show();
			}
		}else{
			// A null jo means the request or JSON parse failed, and status.getError() describes
			// the failure.
			Toast.makeText(this, "Error : " + status.getError(), Toast.LENGTH_LONG).show();
		}
	}
	//browse data setup end
	
	//button handler start
	
	public void tab1(View v){
		// Takes a View so it can serve as a click handler.
		browseCat();
	}
	
	//share to friend start
	public void shareapp(View v){
		if(isOnline()){
			Intent share = new Intent(Intent.ACTION_SEND);  	   
		    // The share intent carries the app name as subject and a Play Store link built from
		    // the package name.
		    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      
		    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		    share.putExtra(Intent.EXTRA_TEXT, "Share and Download application at : http://play.google.com/store/apps/details?id=" + getPackageName());
		    share.setType("text/plain");    
		    startActivity(Intent.createChooser(share, "Share using : "));
		}else{
			Toast.makeText(this, mNoteInternetConnect, Toast.LENGTH_SHORT).show();    		
		}
	}
	//share to friend end
	
	public void moreapps(View v){
		// The link comes from a string resource and opens in whichever app handles ACTION_VIEW.
		String url = getResources().getString(R.string.moreapps_link);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}

	//rate for 5 start
	@Override
	public void onBackPressed() {
		// Back press does not finish the activity by itself. Both buttons finish it, but
		// cancelling the dialog leaves the activity open.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please rate us five 5 to improve more");
		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				final Uri uri = Uri.parse("market://details?id=" + getPackageName());
	            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
	            try{
	            	startActivity(rateAppIntent);
	            }catch(ActivityNotFoundException e){
	            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
	            }				
				dialog.dismiss();
				finish();
			}
		});

		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
			}
		});

		builder.create();
		builder.show();
	}
	//rate for 5 end
	
	//device notification
	public void notify_alert(){		
		
		// Values are read before the keys are cleared below, and clearing "notify" keeps the
		// dialog from showing again on the next onCreate.
		final String notify_title = getKeyData(this, "notify_title");
    	String notify_message = getKeyData(this, "notify_message");
    	final String send_to_link = getKeyData(this, "send_to_link");
    	final String remove_cache = getKeyData(this,"remove_cache");
    	
    	//clear value
    	setKeyData(this, null, "notify_title");
    	setKeyData(this, null, "notify_message");
    	setKeyData(this, null, "send_to_link");
    	setKeyData(this, null, "remove_cache");
    	setKeyData(this, null, "notify");
    	//clear value
    	
    	//clear data
    	if(remove_cache != null){
    		BitmapAjaxCallback.clearCache();
			AQUtility.cleanCacheAsync(this, 0, 0);
			databaseHandler.clearDb();
    	}
    	//clear data
    	
		final AlertDialog.Builder builder = new AlertDialog.Builder(this); 		
        builder.setTitle(notify_title);
		builder.setMessage(notify_message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(remove_cache != null){
					Toast.makeText(getApplicationContext(), "Browse to update new data", Toast.LENGTH_LONG).show();
				}
				// The link opens only after OK is pressed.
				if(send_to_link != null){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(send_to_link)));
				}
				dialog.dismiss();				
			}
		});
		
		builder.create();
		builder.show();
	}
	
	public void promoClicked(View v){
    	// The tag is the URL that createCb stored on promo_banner.
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString())));
    }
	
	public void registerToHost(){

		// weakHandler lets AQuery skip createCb if this activity is no longer referenced.
		String url = mService_url + "app/get/?app_id="+ mAppID +"&device_type=android&company="+ getResources().getString(R.string.company) +"&device_id="+ mGcmRegKey;
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(); 
		cb.header("api_email", mApiEmail);
		cb.header("api_password" , mApiPassword);
		cb.url(url).type(JSONObject.class).weakHandler(this, "createCb");
		cb.fileCache(false).expire(0);
		mAq.ajax(cb);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//clear cache
		if (isTaskRoot()) {
			AQUtility.cleanCacheAsync(this, maxCacheSize, targetCacheSize);
		}
	}	

	public void remove_cache(){
		AQUtility.cleanCacheAsync(this);

		BitmapAjaxCallback.clearCache();
		AQUtility.cleanCache(this.getCacheDir(), 1, 2);
	}

	@Override
	public void onLowMemory() {
		//clean memory caches
		BitmapAjaxCallback.clearCache();
		// The cache is trimmed down to targetCacheSize once it exceeds maxCacheSize.
		AQUtility.cleanCacheAsync(this, maxCacheSize, targetCacheSize);
		Toast.makeText(this, getString(R.string.note_cache_limit), Toast.LENGTH_SHORT).show();
	}
		
	//cache limits
	private long maxCacheSize = 1000000000;  // 1 GB
	private long targetCacheSize = 50000000; // 50 MB
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground sends a new registration, which refreshes the item count,
		// the device id and the banner.
		checkPlayServices();
		registerToHost(); 
	}
	
}
