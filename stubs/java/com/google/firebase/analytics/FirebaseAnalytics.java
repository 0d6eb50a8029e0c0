// Stand-in for Firebase Analytics, whose SDK no registry serves and whose server can't be reached: it records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        // Ignores the context and makes a new object per call; the real getInstance returns one
        // shared instance.
        return new FirebaseAnalytics();
    }
}
