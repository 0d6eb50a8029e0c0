// Stand-in for Fabric, the SDK that starts Crashlytics; no registry serves it and its server can't be reached: it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing here; the real with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
