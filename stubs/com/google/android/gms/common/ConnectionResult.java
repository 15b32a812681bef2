// Stand-in for Google Play services' ConnectionResult (play-services-basement): a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
}
