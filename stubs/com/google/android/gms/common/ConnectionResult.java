// Stand-in for play-services' ConnectionResult (the stand-in client never fails to connect, so none
// is ever made).
package com.google.android.gms.common;

public class ConnectionResult {
}
