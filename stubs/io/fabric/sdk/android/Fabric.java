/*
 * Stand-in for the crash reporting service's SDK (not served, and no such service here): with()
 * keeps the kits it is given and returns; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;
    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Each call replaces the instance; Fabric keeps the first one.
        singleton = new Fabric(Arrays.asList(kits));
        return singleton;
    }
}
