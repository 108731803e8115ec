/*
 * Turns each ad lifecycle callback into a short toast that names the callback, and for failures
 * also names the reason.
 */
package sh.islamic.quraniduain;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * An AdListener that displays Toast messages when AdListener callbacks
 * are triggered.
 */
public class ToastAdListener extends AdListener {
	
	/**
	 * Toasts are shown with this context; MainActivity passes itself.
	 */
	private Context context;
	
	public ToastAdListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onAdLoaded() {
		Toast.makeText(context, "onAdLoaded()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Error codes not matched below leave the reason empty, so the toast reads
		// "onAdFailedToLoad()".
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		Toast.makeText(context, String.format("onAdFailedToLoad(%s)", errorReason), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdOpened() {
		Toast.makeText(context, "onAdOpened()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdClosed() {
		Toast.makeText(context, "onAdClosed()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdLeftApplication() {
		Toast.makeText(context, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
	}
}
