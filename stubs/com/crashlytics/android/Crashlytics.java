/*
 * Stand-in for the crash reporting kit (not served, and no such service here): a plain kit object
 * that io.fabric.sdk.android.Fabric keeps; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
