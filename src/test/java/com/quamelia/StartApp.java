package com.quamelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app's launcher activity under Robolectric, waits for the first fetch and prints what the
 * screen shows. Run only when named, with the proxy setting pointing at the backend stand-in (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        for (int i = 0; i < 150 && (listView.getAdapter() == null || i < 25); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            System.out.println("Row: " + ((TextView) listView.getAdapter().getView(i, null, listView)).getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
