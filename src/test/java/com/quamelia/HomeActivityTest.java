package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTest {

    static String rowText(ListView listView, int position) {
        return ((TextView) listView.getAdapter().getView(position, null, listView)).getText().toString();
    }

    @Test
    public void firstStartFetchesSavesAndListsHomeAndCachesLandingPages() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        waitFor(() -> requested(CLIENT + "benefits.plist") && activity.listView.getAdapter() != null);
        assertEquals(4, activity.listView.getAdapter().getCount());
        assertEquals("Local News", rowText(activity.listView, 0));
        assertTrue(new AppPreferences(activity).isSetupDone());
        assertTrue(new FileHandler(activity).fileExists("home.plist"));
        assertTrue(requested(CLIENT + "DefaultBG.png"));
        assertTrue(requested(CLIENT + "news.plist"));
    }
}
