/*
 * Shows a confirmation screen from the regist_step4 layout, with a single OK button that closes
 * the activity. The action bar is replaced by a custom view whose back and menu icons are hidden.
 */
package mobi.minoto.zonawifi.activity;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fragmentmaster.app.MasterActivity;

import mobi.minoto.zonawifi.R;

public class EditSuccess extends MasterActivity {
    TextView tv;
    Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_step4);

        initActionBar();

        tv = (TextView) findViewById(R.id.regist4_tv);
        ok = (Button) findViewById(R.id.regist4_btn);

        Typeface text = Typeface.createFromAsset(getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface btn = Typeface.createFromAsset(getAssets(), "TitilliumWeb-Regular.ttf");
        tv.setTypeface(text);
        ok.setTypeface(btn);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the previous activity in the task.
                finish();
            }
        });
    }

    void initActionBar() {
        // The custom view takes the place of the framework action bar's title, logo and home icon,
        // since the flags below turn those off.
        ActionBar actionBar = getActionBar();
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.gen_action_bar, null);
        Typeface icon = Typeface.createFromAsset(getAssets(), "zwapp.ttf");

        TextView iconBack = (TextView) mCustomView.findViewById(R.id.action_bar_tv_back);
        TextView iconMenu = (TextView) mCustomView.findViewById(R.id.action_bar_tv_menu);

        // INVISIBLE rather than GONE keeps the icons' space in the layout, so the bar's alignment
        // matches screens where they show.
        iconBack.setVisibility(View.INVISIBLE);
        iconMenu.setVisibility(View.INVISIBLE);

        iconBack.setTypeface(icon);
        iconMenu.setTypeface(icon);

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSuccess.this.onBackPressed();
            }
        });

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }
}
