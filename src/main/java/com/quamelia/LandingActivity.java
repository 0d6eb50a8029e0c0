/*
 * Shows one landing screen named by the landing extra. Its cached screen elements fill the list, a
 * banner image is loaded from the server, and the screen's second image becomes the background.
 * Taps go to handleEvent in the base activity. setupData must run before setupBackground, because
 * it sets bgFileName, which getBackgroundFileName returns.
 */
package com.quamelia;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.FileHandler;

import java.io.File;

public class LandingActivity extends BasicActivity {

    private static final String TAG = "LandingActivity";

    private ScreenAdapter adapter;

    private String landing;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.imageViewBanner)
    ImageView imageViewBanner;

    /**
     * Set from the screen's image2 in setupData. It stays null until then, and
     * getBackgroundFileName returns null when no screen was cached.
     */
    private String bgFileName;

    @Override
    @TargetApi(11)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ButterKnife.bind(this);


        // The launching intent must carry extras with landing and title; without extras getExtras
        // returns null and this line throws.
        landing = getIntent().getExtras().getString("landing");
        String title = getIntent().getExtras().getString("title");
        getSupportActionBar().setTitle(title);

        setupUI();

        FileHandler fileHandler = new FileHandler(this);
        // A cached file is drawn immediately and setupInitialData then gets false; otherwise
        // setupInitialData gets true.
        if (fileHandler.fileExists(landing)) {
            setupData(landing);
            setupInitialData(landing, false);
        }
        else {
            setupInitialData(landing, true);
        }


        setupBackground();
    }

    @Override
    protected boolean hasData() {
        FileHandler fileHandler = new FileHandler(this);
        return fileHandler.fileExists(landing);
    }

    private void setupUI() {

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
        FileHandler fileHandler = new FileHandler(this);
        // Reads the landing field, not the parameter, so this always shows this activity's own
        // page.
        Screen screen = fileHandler.getScreen(this.landing);
        if (screen != null && screen.getScreenElements() != null) {
            adapter = new ScreenAdapter(this, screen.getScreenElements());
            listView.setAdapter(adapter);
            setupUI();
        }
        if (screen == null) { return; }
        Picasso picasso = Picasso.with(this);
        picasso.setIndicatorsEnabled(false);
        // The banner URL is the base URL followed by clients, the site id and the screen's image3,
        // joined with the file separator.
        picasso.load(new NetUtils().getBaseURL() + "clients" + File.separator + "iuecwalocal83761" + File.separator + screen.getImage3()).into(imageViewBanner);
        bgFileName = screen.getImage2();
        tvTitle.setText(screen.getName());
    }

    @Override
    protected String getBackgroundFileName() {
        return bgFileName;
    }
}
