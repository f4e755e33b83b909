/*
 * Shows the bundled terms-and-conditions page from the app's assets in a WebView, under a custom
 * action bar whose back icon closes the screen, and records a screen view each time the screen
 * resumes.
 */
package mobi.minoto.zonawifi.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;

public class SyaratKetentuanActivity extends Activity {
    WebView rootElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syk);
        rootElement = (WebView) findViewById(R.id.rootElement);
        // DOM storage and JavaScript are turned on before the page loads so its scripts can run;
        // the Chrome client handles browser-style events such as JavaScript dialogs and page
        // progress.
        rootElement.getSettings().setDomStorageEnabled(true);
        rootElement.setWebChromeClient(new WebChromeClient());
        rootElement.getSettings().setJavaScriptEnabled(true);
        rootElement.loadUrl("file:///android_asset/syaratketentuan.html");
        initToolbar();
    }

    /**
     * Uses the same custom toolbar layout as the registration screen with its own title; the back
     * icon only finishes this activity.
     */
    void initToolbar() {
        ActionBar actionBar = getActionBar();

        View mCustomView = LayoutInflater.from(SyaratKetentuanActivity.this).inflate(R.layout.regist_toolbar, null);

        Typeface icon = Typeface.createFromAsset(getAssets(), "zwapp.ttf");
        Typeface nameface = Typeface.createFromAsset(this.getAssets(), "TitilliumWeb-Regular.ttf");

        TextView iconBack = (TextView) mCustomView.findViewById(R.id.regist_toolbar_back);
        TextView regist = (TextView) mCustomView.findViewById(R.id.regist_toolbar_tv);

        regist.setText("SYARAT & KETENTUAN");

        iconBack.setTypeface(icon);
        regist.setTypeface(nameface);

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked in onResume rather than onCreate, so each return to the screen is counted.
        ResellerMainApplication.getInstance().trackScreenView("TnC Screen");


    }
}
