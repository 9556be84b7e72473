/*
 * Stand-in for Google Play services, which no registry serves: the result code that the app
 * compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
