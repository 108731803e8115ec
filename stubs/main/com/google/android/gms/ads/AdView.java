// Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt here): no ad network is reached, so every request ends in no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

	public void setAdListener(AdListener adListener) { this.adListener = adListener; }

	public void loadAd(AdRequest request) {
		// Reported synchronously inside loadAd here, whereas the real AdView calls back later.
		if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}
}
