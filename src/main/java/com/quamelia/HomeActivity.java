/*
 * Drives the home screen: it shows the cached home.plist screen as a list, walks and caches every
 * landing page reachable from it, and shows push-message alerts that arrive in the title extra. In
 * the background it may fetch a member number, compare the installed versionCode with a remote
 * one, and register the push token with OneSignal and the app's API. Credential checks run on a
 * plain thread that posts code 1, 2 or 3 to the main-thread handler. The failure branches reopen
 * the credential dialog until a login is accepted or the user cancels and the activity finishes.
 * Preferences are reached through fresh AppPreferences objects each time instead of being held in
 * fields.
 */
package com.quamelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.OneSignal;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiService;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;
import com.quamelia.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BasicActivity {

    private static final String TAG = "HomeActivity";

    private ScreenAdapter adapter;

    /**
     * Names of pages already passed to cachePage. The set is created lazily there and kept for the
     * activity's life, so the recursive caching stops at repeats and cycles.
     */
    private Set<String> pages;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.bannerWebView)
    WebView bannerWebView;

    private String url;

    /**
     * The handler is created while the activity is constructed, so it is tied to the main looper
     * and handleMessage runs on the UI thread. The checkForAuthentication thread sends 1 for
     * accepted credentials, 2 for rejected ones and 3 when no response came back; other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3){
                couldNotAuthenticate();
            }else if (msg.what == 2) {
                authenticationFailed();
            }else if (msg.what == 1) {
                authenticationOK();
            }
        }
    };

    /**
     * Logs in with the stored username and the MD5 of the stored password, then keeps the text
     * after the last comma of the reply. For example, "ok,12345" gives "12345"; with no comma
     * lastIndexOf is -1, so the whole reply is kept. A null reply passes null on to
     * updateMemberNumber. As a single field instance, this task can be executed only once per
     * activity.
     */
    private AsyncTask<Void, Void, String> memberNumberFetch = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... voids) {

            AppPreferences preferences = new AppPreferences(getApplicationContext());
            String response = NetUtils.executeGetRequest(String.format("http://www.member-portal.example/app/user.cfm?action=applogin&username=%s&password=%s", encodeParam(preferences.getUsername()), StringUtils.getMD5(preferences.getPassword())));
            if (response != null) {
                return response.substring(response.lastIndexOf(',') + 1);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            updateMemberNumber(result);
        }
    };

    /**
     * Returns "Y" only when the remote Android version parsed from the reply is positive and
     * greater than the installed versionCode. Every other case returns "N", including a missing
     * marker, an empty or non-numeric value, and a failed request.
     */
    private AsyncTask<Void, Void, String> versionNumberFetch = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... voids) {

            String _returnValue = "N";
             String response = NetUtils.executeGetRequest(String.format("http://apps.vendor.example/getversion.php?siteid=%s", "iuecwalocal83761"));
              if (response != null) {

                 // The marker is 15 characters long, so a missing marker gives -1 + 15 = 14 and
                 // the next line returns "N". For a reply ending in "androidversion: 42", the rest
                 // trims to "42", and an installed versionCode of 40 then yields "Y".
                 int versionStart = response.lastIndexOf("androidversion:") + 15;
                 if (versionStart < 15) { return "N"; }
                 response = response.substring(versionStart).trim();
                 if (response =="" || response.isEmpty()){ return "N"; }
                 int _remoteVersion;
                 try { _remoteVersion = Integer.parseInt(response); } catch (NumberFormatException e) { return "N"; }

                 int _localVersion = 0;
                  try {
                      _localVersion =  getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                  } catch (PackageManager.NameNotFoundException e) {
                      e.printStackTrace();
                  }
                  // A zero here means the package lookup failed or a side reported no usable
                  // version, and in that case no update is suggested.
                  if(_localVersion <= 0 || _remoteVersion <=0) {return  _returnValue;}

                 if(_localVersion < _remoteVersion){
                     _returnValue = "Y";
                     Log.i(TAG, "Need to Update App");
                 }

              }

            return _returnValue;
            }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            handleVersionCheck(result);
        }
    };


    /**
     * Written by sendRegistrationIdToBackend just before setOneSignalExternalID is executed, which
     * reads it on its worker thread.
     */
    public String externalRegistrationId;

    private AsyncTask<Void, Void, String> setOneSignalExternalID = new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... voids) {

            OneSignal.setExternalUserId(externalRegistrationId);
            return externalRegistrationId;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    };

    private int nbrAttempts;

    /**
     * Fetches the SID from the URL passed as the first argument, stores the whole response body in
     * preferences and shows it as the subtitle. Any exception is swallowed, and the task returns
     * null either way.
     */
    private AsyncTask<String, Void, String> SIDFetch = new AsyncTask<String, Void, String>() {

        @Override
        protected String doInBackground(String... urls) {
            AppPreferences preferences = new AppPreferences(getApplicationContext());

            OkHttpClient client = new OkHttpClient();
            try {
                Request request = new Request.Builder()
                        .url(urls[0])
                        .build();

                okhttp3.Response response = client.newCall(request)
                        .execute();

                String _sid = response.body().string();
                preferences.setSID(_sid);
                getSupportActionBar().setSubtitle("SID: " + _sid);

                return null;
            } catch (Exception e) {
                return null;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init All Monitoring software
        Fabric.with(this, new Crashlytics());
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        AppPreferences preferences = new AppPreferences(this);
        // When setup is done, the cached home screen is drawn at once and setupInitialData gets
        // false. Otherwise only the background is drawn and setupInitialData gets true.
        if (preferences.isSetupDone()) {
            setupData("home.plist");
            setupInitialData("home.plist", false);
        }
        else {
            setupInitialData("home.plist", true);
            // The background still has to be set
            setupBackground();
        }

        // A push notification that launched the activity carries its text in the title extra;
        // onNewIntent handles the same extra when the activity is already running.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
            String message = getIntent().getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + message);

            promptAlert(message);
        }

        checkForMemberNumber();

        String appType = Screen.getAppType();
        // The version check runs only when the screen data marks the app type as private.
        if (appType != null && appType.equals("private")) {
            versionNumberFetch.execute();
        }

        // These sites always ask for credentials if none are stored
        if ("iuecwalocal83761".equalsIgnoreCase("gojetibt618") || "iuecwalocal83761".equalsIgnoreCase("dcsea")
                || "iuecwalocal83761".equalsIgnoreCase("ibewlocal531") || "iuecwalocal83761".equalsIgnoreCase("testsite016")) {
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }

        // check if app login is required, and if login credentials are not available, prompt for it
        String loginPage = Screen.getLoginPage();
        // When the homepage requires a login, the credential dialog opens at start-up whenever no
        // credentials are stored.
        if( loginPage != null && loginPage.equals("login=homepage")){
            if (!isCredentialAvailable()) {
                promptForCredentials();
            }
        }


        // The token arrives asynchronously. getResult throws if the task failed, and that
        // exception is only printed.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    try {
                        sendRegistrationIdToBackend(task.getResult().getToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        bannerWebView.getSettings().setJavaScriptEnabled(true);
   }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            String message = intent.getExtras().getString("title");
            Log.d(getClass().getName(), "Push message: " + message);

            promptAlert(message);
        }
    }

    @Override
    protected boolean hasData() {
        AppPreferences prefs = new AppPreferences(this);
        return prefs.isSetupDone();
    }

    private void setupUI() {
        FileHandler fileHandler = new FileHandler(this);
        Screen screen = fileHandler.getScreen("home.plist");
        if (screen == null) { return; }
        adapter = new ScreenAdapter(this, screen.getScreenElements());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ScreenElement screenElement = adapter.getItem(i);
                handleEvent(screenElement);
            }
        });
    }

    @Override
    protected void setupData(String landing) {
        setupBackground();
        if (landing.equals("home.plist")) {
            setupUI();
        }
        cachePage(landing);

    }

    /**
     * Cache the given page and all landing pages reachable from it.
     * Page names already handled are kept in memory and skipped.
     */
    private void cachePage(String pageName) {
        // Cache the element
        if (pages == null) {
            pages = new HashSet<>();
        }

        // add returns false for a name already seen, which ends the recursion, so pages that link
        // to each other are visited once each.
        if (pages.add(pageName)) {
            FileHandler fileHandler = new FileHandler(this);
            Screen screen = fileHandler.getScreen(pageName);
            if (screen == null) {
                // A page with no stored screen is handed to setupInitialData, and its own links
                // are not followed in this pass.
                setupInitialData(pageName, false);
            }
            else {
                for (ScreenElement element: screen.getScreenElements()) {
                    // Only elements of type landing name further pages, and getTypeExtra supplies
                    // that page name.
                    if (element.getType().equals("landing")) {
                        // And then cache other pages too
                        cachePage(element.getTypeExtra());
                    }

                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info item opens a web view but still falls through to the superclass handler.
        if (id == R.id.action_info) {
            showInfoScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showInfoScreen() {

        launchWebViewWithUrl("http://apps.vendor.example/info/mobile_info.html", "Info", false);
    }

    /**
     * Call AsyncTask to ensure we have member number for the user
     */
    private void checkForMemberNumber() {
        AppPreferences prefs = new AppPreferences(this);
        // The member number is looked up only for a user with a stored username. It comes from
        // preferences when already known and is fetched over the network otherwise.
        if ("iuecwalocal83761".equalsIgnoreCase("AMFA") && prefs.getUsername() != null && !prefs.getUsername().isEmpty()) {
            String memberNumber = prefs.getMemberNumber();
            if (memberNumber != null && !memberNumber.isEmpty()) {
                getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
            }
            else {
                memberNumberFetch.execute();
            }
        }
    }

    /**
     * Show the popup for entering username and password. Ensure they are verified
     */
    private void promptForCredentials() {
        final AppPreferences preferences = new AppPreferences(this);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Members Only Area");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_credentials, null);
        alertDialog.setView(view);

        final EditText etUsername = view.findViewById(R.id.etUsername);
        final EditText etPassword = view.findViewById(R.id.etPassword);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            String regId = preferences.getRegId();
            // The registration id stored in preferences is sent as the device id.
            checkForAuthentication(etUsername.getText().toString(), etPassword.getText().toString(),regId);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the activity. setCancelable(false) below stops Back or an outside
                // tap from dismissing the dialog without a choice.
                finish();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    /**
     * URL-encodes a value used as a query parameter.
     */
    private static String encodeParam(String value) {
        // Java guarantees UTF-8 support, so the fallback of returning the raw value is not reached
        // in practice.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Runs the login request on a new thread because network calls are not allowed on the main
     * thread. It reports the outcome only through handler messages, so the dialog and toast code
     * runs on the main thread.
     */
    private void checkForAuthentication(final String username, final String password, final String deviceID) {

        final AppPreferences preferences = new AppPreferences(this);

        new Thread() {
            @Override
            public void run() {
                super.run();

                String _loginUrl = Screen.getLoginUrl();
                String _pwdToSend = password;
                // The password is sent as its MD5 hash, except for one site id, which sends it as
                // typed.
                if (!"iuecwalocal83761".equalsIgnoreCase("ibewlocal531")){_pwdToSend =  StringUtils.getMD5(_pwdToSend);}
                _loginUrl = _loginUrl + "&action=applogin&username=" + encodeParam(username.trim()) + "&password=" + encodeParam(_pwdToSend.trim()) + "&deviceID=" + deviceID;
                if ("iuecwalocal83761".equalsIgnoreCase("ibewlocal531")) {
                    String _authURL = "https://www.sid-login.example/index_blank.cfm?zone=app/sid.cfm&action=applogin&username=" + encodeParam(username.trim()) + "&password=" + encodeParam(password.trim());
                    SIDFetch.execute(_authURL);
                    // When the login URL contains SID=, the SID stored in preferences is appended.
                    // SIDFetch runs on its own thread and is not awaited here.
                    if (_loginUrl.contains("SID=")) {_loginUrl = _loginUrl + preferences.getSID(); }
                }
                String stringReturned = NetUtils.executeGetRequest(_loginUrl);

                String _failtext = Screen.getIncorrectText();
                // An empty configured failure text falls back to "Incorrect" for two site ids and
                // to "<b>Incorrect" for all others.
                if (_failtext.length() < 1) { if ("iuecwalocal83761".equalsIgnoreCase("dcsea") || "iuecwalocal83761".equalsIgnoreCase("tcslea") ) { _failtext = "Incorrect"; } else { _failtext = "<b>Incorrect"; } }
                if (stringReturned != null) {
                    // A reply counts as a rejection only when it contains both the errortext
                    // marker and the failure text. Any other non-null reply is taken as success,
                    // and the username and typed password, not the hash, are saved.
                    if (stringReturned.contains("errortext") && stringReturned.contains(_failtext)){
                            HomeActivity.this.handler.sendEmptyMessage(2);
                    } else {
                        // Save these credentials so we can use it later
                        AppPreferences preferences = new AppPreferences(getApplicationContext());
                        preferences.updateUsernamePassword(username, password);

                        HomeActivity.this.handler.sendEmptyMessage(1);
                    }
                } else {

                    // A null reply means the request itself produced no result.
                    HomeActivity.this.handler.sendEmptyMessage(3);

                }


            }
        }.start();
    }



    private void authenticationOK() {
    }

    /**
     * Both failure paths reopen the dialog, so the user stays prompted until a login is accepted
     * or Cancel ends the activity.
     */
    private void authenticationFailed() {
        Toast.makeText(this, "Wrong Credentials. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }

    private void couldNotAuthenticate() {
        Toast.makeText(this, "Could not authenticate. Please try again.", Toast.LENGTH_LONG).show();
        promptForCredentials();
    }


    /**
     * Stores the fetched value, which is null when the request failed, and shows whatever
     * preferences then return in the subtitle.
     */
    private void updateMemberNumber(final String memberNumber) {
        AppPreferences prefs = new AppPreferences(getApplicationContext());
        prefs.setMemberNumber(memberNumber);
        getSupportActionBar().setSubtitle("Member#: " + prefs.getMemberNumber());
    }

    private void handleVersionCheck(final String result) {
        // On "Y", the install page for this site id opens through ACTION_VIEW, and a toast
        // explains why.
        if (result == "Y"){
            String url = String.format("http://apps.vendor.example/install_android.php?siteid=%s", "iuecwalocal83761");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            Toast.makeText(this, "Your version of this app is not current with the latest version available. Please click the link to update.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Show the alert from push notification
     * @param message the message text
     */
    private void promptAlert(String message) {
        // The dialog can be closed only with OK, which has no listener and only dismisses it.
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }



    private void sendRegistrationIdToBackend(String regId) {
        Log.i(TAG, "Token received");
        // The field must be set before the OneSignal task executes, because the task reads it
        // instead of taking an argument.
        externalRegistrationId = regId;
        setOneSignalExternalID.execute();

        AppPreferences prefs = new AppPreferences(this);
        // Registration is skipped only when the device is marked registered and the stored id
        // equals the new token, so a changed token registers again.
        if (prefs.isDeviceRegistered() && prefs.getRegId().equals(regId)) {
            Log.i(TAG, "Device already registered");
            return;
        }

        Log.i(TAG, "Need to register device");
        ApiService apiService = ApiServiceAdapter.getInstanceWithoutClient();

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored regId is updated only on success and failures are ignored, so the next token
        // that arrives still differs from the stored id and is registered again.
        apiService.registerDevice(regId, getPackageName(), info.versionName, prefs.getDeviceId(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                prefs.setRegId(regId);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    public void onLogout(View view) {
        // Only the stored credentials are cleared; the screen stays as it is.
        new AppPreferences(this).removeLoginCredential();
        Toast.makeText(this, "Logged Out.", Toast.LENGTH_LONG).show();
    }

    public void onCalendar(View view) {
        launchWebViewWithUrl("https://www.calendar-site.example/index_app.cfm?zone=/app/calendar.cfm&usecalsection=main", "Calendar", false);
    }

    public void onFacebook(View view) {
        launchWebViewWithUrl("https://www.facebook.com/exampleunion/", "Facebook", false);
    }

    public void onTwitter(View view) {
        launchWebViewWithUrl("https://twitter.com/exampleunion/", "Twitter", false);
    }

    public void onInstgram(View view) {
        launchWebViewWithUrl("https://www.instagram.com/exampleunion/", "Instagram", false);
    }

    /**
     * The home screen always uses the bundled default background file name.
     */
    @Override
    protected String getBackgroundFileName() {
        return "DefaultBG.png";
    }
}
