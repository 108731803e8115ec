// Stand-in for Google Play services' availability check (a device service, not on this host): the stand-in GCM below is always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
}
