/*
 * Tests the app end to end under Robolectric, with real storage and networking, while the JVM's
 * HTTP proxy points at a MockWebServer. A test seeds answers, starts an activity, then polls with
 * waitFor until the background work shows in requests, the screen, a toast or storage. The
 * dispatcher runs on the server's threads while the test thread idles the main looper, hence the
 * concurrent collections.
 */
package com.quamelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelia.entity.Screen;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The app's jobs; a MockWebServer as the HTTP proxy answers from stubs/server, or answers ("" is 404)
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Path under which getClientUrl puts page and image files, as the server sees it.
     */
    static final String CLIENT = "/clients/iuecwalocal83761/";

    /**
     * As a JUnit rule the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Keyed by path with the query cut off.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * One entry per request: target, a space, then the body, so form fields can be matched by
     * prefix.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void useServerAsProxy() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String target = request.getRequestLine().split(" ")[1].replaceFirst("^http://[^/]+", "");
                requests.add(target + " " + request.getBody().readUtf8());
                // The answers lookup drops the query, so "/login.php?x=1" finds the "/login.php"
                // entry; the file fallback keeps the full target.
                String body = answers.getOrDefault(target.replaceFirst("\\?.*", ""), read("stubs/server" + target));
                // NetUtils turns the 404 into null, so a missing file and an answer of "" both
                // look like a failed fetch.
                return body.isEmpty() ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // The JVM's default ProxySelector, which OkHttp uses, honours these for http URLs, so
        // every plain-http request reaches the server; the rule has already started it, so its
        // port is known.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    static String read(String path) {
        try {
            // Any IOException, a missing file included, gives "".
            return new String(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            return "";
        }
    }

    boolean requested(String prefix) {
        return requests.stream().anyMatch(request -> request.startsWith(prefix));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each running queued main-looper work such as onPostExecute and then
        // sleeping 20 ms: about ten seconds before "timed out".
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts HomeActivity: a later start when a saved home page is given. */
    static HomeActivity start(String savedHome, Intent intent) {
        // Leaves what a successful first fetch leaves; with null the start finds no saved page.
        if (savedHome != null) {
            new FileHandler(RuntimeEnvironment.getApplication()).saveFile("home.plist", savedHome);
            new AppPreferences(RuntimeEnvironment.getApplication()).setSetupDone(true);
        }
        // setup runs create through resume, so only background fetches still need waitFor.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    static String home() {
        return read("stubs/server" + CLIENT + "home.plist");
    }

    static String row(ListView listView, int position) {
        return ((TextView) listView.getAdapter().getView(position, null, listView)).getText().toString();
    }

    static Intent click(HomeActivity activity, Object rowOrButton) {
        // An Integer clicks that list position, a String the first view whose text contains it;
        // the Intent of the activity that the click started is returned, or null.
        if (rowOrButton instanceof Integer) {
            activity.listView.performItemClick(null, (Integer) rowOrButton, 0);
        } else {
            ArrayList<View> views = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(views, (String) rowOrButton, View.FIND_VIEWS_WITH_TEXT);
            views.get(0).performClick();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static AlertDialog login(String username, String password) {
        // The latest dialog must be the members login; it is returned so callers can wait for a
        // newer one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Members Only Area", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void firstStartFetchesSavesAndListsHomeAndCachesLandingPages() throws Exception {
        HomeActivity activity = start(null, null);

        ImageView background = activity.findViewById(R.id.imageViewBackground);
        // The list, the background image and the benefits.plist fetch arrive separately, so all
        // three are awaited.
        waitFor(() -> requested(CLIENT + "benefits.plist") && activity.listView.getAdapter() != null && background.getDrawable() != null);
        assertEquals(4, activity.listView.getAdapter().getCount());
        assertEquals("Local News", row(activity.listView, 0));
        assertTrue(new AppPreferences(activity).isSetupDone());
        assertTrue(requested(CLIENT + "news.plist"));
    }

    @Test
    public void failedFirstFetchShowsErrorAndSavesNothing() throws Exception {
        // The 404 makes the fetch return null, so nothing is saved and the error toast shows.
        answers.put(CLIENT + "home.plist", "");
        HomeActivity activity = start(null, null);

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load"));
        assertFalse(new FileHandler(activity).fileExists("home.plist"));
    }

    @Test
    public void laterStartShowsSavedHomeAtOnceAndRefreshesIt() throws Exception {
        HomeActivity activity = start(home().replace("Local News", "Old News"), null);

        // Read with no waiting, so this row comes from the saved file; the refresh then rewrites
        // the file with the server's name.
        assertEquals("Old News", row(activity.listView, 0));
        waitFor(() -> read(activity.getFilesDir() + "/home.plist").contains("Local News"));
    }

    @Test
    public void landingElementOpensItsPage() throws Exception {
        Intent intent = click(start(home(), null), 0);
        // Row 0 is a landing element; its Intent starts this LandingActivity.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();

        waitFor(() -> landing.listView.getAdapter() != null && requested(CLIENT + "LandingBG.png"));
        assertEquals("Local News", landing.getSupportActionBar().getTitle());
        assertEquals("News and Events", landing.tvTitle.getText().toString());
        assertEquals("Newsletter", row(landing.listView, 0));
        assertTrue(requested(CLIENT + "Banner.png"));
        assertEquals("login=homepage", Screen.getLoginPage());
    }

    @Test
    public void webElementOpensWebViewAndBrowserElementTheBrowser() throws Exception {
        HomeActivity activity = start(home(), null);

        // Row 2 is a web element, row 3 a browser one whose ACTION_VIEW Intent leaves the app.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, click(activity, 2)).setup().get();
        assertEquals("Union Website", web.getSupportActionBar().getTitle());
        assertEquals("http://www.union.example/", shadowOf(web.webView).getLastLoadedUrl());
        Intent browser = click(activity, 3);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://maps.union.example/jobs", browser.getDataString());
    }

    @Test
    public void membersLoginSendsMd5PasswordAndSavesRightCredentials() throws Exception {
        answers.put("/login.php", "success");
        AppPreferences preferences = new AppPreferences(start(home(), null));

        login("jsmith", "union123");
        waitFor(() -> "jsmith".equals(preferences.getUsername()));
        // The password goes as the MD5 hex from StringUtils.
        assertTrue(requested("/login.php?siteid=iuecwalocal83761&action=applogin&username=jsmith&password=92de4bf245e9c2d555cde90dc0f0f8d2"));
    }

    @Test
    public void loginAsksAgainOnWrongOrNoAnswerAndCancelCloses() throws Exception {
        answers.put("/login.php", "errortext: <b>Incorrect password");
        HomeActivity activity = start(home(), null);

        AlertDialog first = login("jsmith", "wrong");
        // A newer dialog means the login was asked for again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());
        // A 404 now, giving the other message.
        answers.put("/login.php", "");
        AlertDialog second = login("jsmith", "union123");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != second);
        assertEquals("Could not authenticate. Please try again.", ShadowToast.getTextOfLatestToast());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void logoutRemovesCredentialsAndInfoAndCalendarOpenWebView() throws Exception {
        HomeActivity activity = start(null, null);
        AppPreferences preferences = new AppPreferences(activity);
        preferences.updateUsernamePassword("jsmith", "union123");

        click(activity, "Logout");
        assertNull(preferences.getUsername());
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
        // Only the Intents are checked; no WebViewActivity is built.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://apps.vendor.example/info/mobile_info.html", info.getStringExtra("url"));
        assertEquals("Info", info.getStringExtra("title"));
        Intent calendar = click(activity, "Calendar");
        assertEquals(WebViewActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("Calendar", calendar.getStringExtra("title"));
    }

    @Test
    public void newerVersionOpensInstallPageAndCurrentOrUnreadableOneNothing() throws Exception {
        Throwable[] crash = {null};
        // Records any exception escaping a thread, so the final assertNull shows the unreadable
        // "No such site" reply caused no crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        answers.put("/getversion.php", "No such site");
        start(home(), null);
        waitFor(() -> requested("/getversion.php"));
        // Cleared so the next wait sees the second start's check.
        requests.clear();
        // Per the assertions below, 1 counts as current and 2 as newer: only the third activity
        // opens the install page.
        answers.put("/getversion.php", "androidversion:1");
        HomeActivity current = start(home(), null);
        waitFor(() -> requested("/getversion.php"));
        answers.put("/getversion.php", "androidversion:2");
        HomeActivity older = start(null, null);

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
        assertEquals("http://apps.vendor.example/install_android.php?siteid=iuecwalocal83761", shadowOf(older).getNextStartedActivity().getDataString());
        assertNull(shadowOf(current).getNextStartedActivity());
        assertNull(crash[0]);
    }

    @Test
    public void unreadableSavedPagesAreFetchedAgain() throws Exception {
        // Empty saved pages cannot be parsed, so LandingActivity must fetch news.plist again, as
        // the file's new content shows.
        HomeActivity activity = start("", null);
        new FileHandler(activity).saveFile("news.plist", "");
        Robolectric.buildActivity(LandingActivity.class, new Intent().putExtra("landing", "news.plist")).setup();
        waitFor(() -> read(activity.getFilesDir() + "/news.plist").contains("News"));
    }

    @Test
    public void pushMessageShowsAlertOnStartAndOnNewIntent() throws Exception {
        // The "title" extra becomes the alert message both on start and when newIntent reaches a
        // running activity; putExtra changes the same Intent.
        Intent push = new Intent().putExtra("title", "Meeting tonight");
        start(home().replace("login=homepage", "none"), push);
        assertEquals("Meeting tonight", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Robolectric.buildActivity(HomeActivity.class).setup().newIntent(push.putExtra("title", "Vote today"));
        assertEquals("Vote today", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void tokenIsRegisteredOnceAndHandedToOneSignal() throws Exception {
        answers.put("/register_device.php", "OK");
        AppPreferences preferences = new AppPreferences(start(null, null));
        waitFor(preferences::isDeviceRegistered);
        String token = preferences.getRegId();
        assertTrue(requested("/register_device.php regid=" + token + "&appid=com.quamelia&version=1.0&deviceid=" + preferences.getDeviceId()));

        // FirebaseInstanceId here makes one token per process, so this start gets the same token,
        // logs it to OneSignal again and must not register it again.
        start(null, null);
        waitFor(() -> ShadowLog.getLogsForTag("OneSignal").size() == 2);
        assertTrue(ShadowLog.getLogsForTag("OneSignal").get(1).msg.endsWith(token));
        // Gives a late second registration time to arrive before counting.
        Thread.sleep(500);
        assertEquals(1, requests.stream().filter(request -> request.startsWith("/register_device.php")).count());
    }
}
