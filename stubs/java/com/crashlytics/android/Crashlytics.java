// Stand-in for the Crashlytics crash-reporting kit, whose SDK no registry serves: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
