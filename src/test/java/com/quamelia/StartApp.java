/*
 * Runs the launcher HomeActivity once and prints its title, rows and latest toast; it sets no
 * proxy, so requests follow the run's JVM proxy properties.
 */
package com.quamelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start (README): runs the launcher activity, waits for the first fetch and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView listView = activity.listView;
        // At least 30 rounds of 100 ms even when the list is ready, and at most 150 (about 15 s)
        // when it never appears.
        for (int i = 0; i < 150 && (listView.getAdapter() == null || i < 30); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // With no adapter no rows print; with no toast, "Toast: null" prints.
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            System.out.println("Row: " + ((TextView) listView.getAdapter().getView(i, null, listView)).getText());
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
