/*
 * Shows a fixed FAQ screen. onCreateView inflates the faq layout, sets the TitilliumWeb font on
 * the views tagged "q" and "a", walks the tree to give answer texts a bottom margin, and wires the
 * exit button to the inherited onBackPressed. onResume reports a screen view, and initToolbar
 * builds a custom action bar whose back icon calls the inherited finish.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.utils.PixelUtil;

public class FAQ extends MasterFragment {
    View view;
    Button exit;
    WebView rootElement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Typeface icon = Typeface.createFromAsset(getActivity().getAssets(), "zwapp.ttf");
        Typeface nameface = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        view = inflater.inflate(R.layout.faq, container, false);
        ((TextView)view.findViewWithTag("q")).setTypeface(nameface);
        ((TextView)view.findViewWithTag("a")).setTypeface(nameface);
        exit = (Button)view.findViewById(R.id.faq_exit);
        // Runs before the view is returned and first laid out, so the edited margins are picked up
        // by that first layout pass without a separate layout request.
        addMarginTextView(view);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        return view;
    }

    // Recursively adds a bottom margin to every plain TextView tagged "a".
    void addMarginTextView(View view)
    {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                addMarginTextView(child);
            }
        }
        else if(view instanceof TextView){
            // An exact class comparison, so TextView subclasses such as Button or EditText are
            // skipped even when tagged "a". Every plain TextView reached here must carry a tag,
            // because getTag().toString() is called on it directly.
            if(view.getClass().equals(TextView.class)){
                if(view.getTag().toString().equalsIgnoreCase("a")){
                    // The cast requires the parent to supply MarginLayoutParams; the params object
                    // is edited in place and never set back on the view.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.bottomMargin = PixelUtil.dp2px(48.0F);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen from another one records a further
        // view.
        ResellerMainApplication.getInstance().trackScreenView("FAQ Screen");
    }

    void initToolbar()
    {
        ActionBar actionBar = getActivity().getActionBar();
        // Inflated with a null parent, since setCustomView below attaches the view to the action
        // bar.
        View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.regist_toolbar, null);
        Typeface icon = Typeface.createFromAsset(getActivity().getAssets(), "zwapp.ttf");
        Typeface nameface = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        TextView iconBack = (TextView) mCustomView.findViewById(R.id.regist_toolbar_back);
        TextView regist = (TextView) mCustomView.findViewById(R.id.regist_toolbar_tv);
        regist.setText("FAQ");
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
}
