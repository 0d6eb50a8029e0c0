// Stand-in for the OneSignal push service, whose SDK no registry serves and whose server can't be reached: it logs the id.
package com.onesignal;

import android.util.Log;

public class OneSignal {

    public static void setExternalUserId(String externalUserId) {
        Log.i("OneSignal", "External user id: " + externalUserId);
    }
}
