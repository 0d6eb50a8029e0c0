/*
 * Base for the app's screens: it fetches a page file in the background, saves it and, when asked,
 * has the subclass show it and then loads the subclass's background image. Subclasses report
 * whether they already show data, render a saved page by name and name their background file, and
 * handleEvent turns a tapped ScreenElement into the next activity.
 */
package com.quamelia;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.File;

public abstract class BasicActivity extends AppCompatActivity {

    protected abstract boolean hasData();

    protected abstract void setupData(String landing);

    protected abstract String getBackgroundFileName();

    /**
     * Joins the base URL, "clients", the client folder and fileName; File.separator is "/" on
     * Android, giving the path the tests call CLIENT plus the file name.
     */
    private static String getClientUrl(String fileName) {
        return new NetUtils().getBaseURL() + "clients" + File.separator + "iuecwalocal83761" + File.separator + fileName;
    }

    // Fetch the page and save it; show it once loaded when asked to
    protected void setupInitialData(final String page, final boolean showWhenLoaded) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // A null response, from an error status or an exception, skips saving, so a failed
                // refresh keeps the old file; only a saved home.plist marks setup done.
                String response = NetUtils.executeGetRequest(getClientUrl(page));
                if (response != null) {
                    new FileHandler(getApplicationContext()).saveFile(page, response);
                    if (page.equals("home.plist")) {
                        new AppPreferences(getApplicationContext()).setSetupDone(true);
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result == null) {
                    // The error shows only when the subclass has nothing to show, so a failed
                    // refresh behind saved data stays silent.
                    if (!hasData()) {
                        Toast.makeText(BasicActivity.this, "Could not load data. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
                else if (showWhenLoaded) {
                    // setupData gets the page name, not the text, which is saved under that name
                    // by now; setupBackground comes second so getBackgroundFileName is asked once
                    // the new page is in place.
                    setupData(page);
                    setupBackground();
                }
            }
        }.execute();
    }

    protected void setupBackground() {
        String fileName = getBackgroundFileName();
        if (fileName != null) {
            Picasso.with(this).load(getClientUrl(fileName)).into((ImageView) findViewById(R.id.imageViewBackground));
        }
    }

    protected void handleEvent(ScreenElement screenElement) {
        String type = screenElement.getType();
        // Types other than "landing", "web" and "browser" do nothing; only "browser" opens the URL
        // outside the app.
        if (type.equals("landing")) {
            startActivity(new Intent(this, LandingActivity.class)
                    .putExtra("landing", screenElement.getTypeExtra())
                    .putExtra("title", screenElement.getName()));
        }
        else if (type.equals("web") || type.equals("browser")) {
            launchWebViewWithUrl(screenElement.getTypeExtra(), screenElement.getName(), type.equals("browser"));
        }
    }

    protected boolean isCredentialAvailable() {
        AppPreferences preferences = new AppPreferences(this);
        // TextUtils.isEmpty treats null and "" alike, so both values must be set and non-empty.
        return !TextUtils.isEmpty(preferences.getUsername()) && !TextUtils.isEmpty(preferences.getPassword());
    }

    protected void launchWebViewWithUrl(String url, String title, boolean external) {
        startActivity(external ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : new Intent(this, WebViewActivity.class).putExtra("url", url).putExtra("title", title));
    }
}
