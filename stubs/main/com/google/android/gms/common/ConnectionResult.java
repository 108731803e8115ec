// Stand-in for Google Play services' ConnectionResult (a device service, not on this host).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
