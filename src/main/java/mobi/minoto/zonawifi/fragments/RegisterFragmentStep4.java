/*
 * Shows the final registration screen: it displays the thanks text passed through newInstance, and
 * its button closes the hosting activity and opens LandingActivity. The text travels in the
 * fragment's arguments, so onCreate reads it back before onCreateView puts it into the TextView.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.activity.LandingActivity;

public class RegisterFragmentStep4 extends Fragment {
    View view;
    setOnClickRegisterFragmentStep4 listener;
    TextView tv;
    Button ok;
    String words;

    public void registerForListener(setOnClickRegisterFragmentStep4 listener) {
        this.listener = listener;
    }

    /**
     * Keeping the text in arguments rather than only in a field lets it survive when the system
     * recreates the fragment.
     */
    public static RegisterFragmentStep4 newInstance(String words){
        RegisterFragmentStep4 registerFragmentStep4 = new RegisterFragmentStep4();
        Bundle bundle = new Bundle();
        bundle.putString("words",words);
        registerFragmentStep4.setArguments(bundle);
        return registerFragmentStep4;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, for example when the no-argument constructor is used directly, the
        // text becomes empty rather than null.
        if (args != null)
            words = args.getString("words");
        else
            words = "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.regist_step4,container,false);
        tv = (TextView)view.findViewById(R.id.regist4_tv);
        ok = (Button)view.findViewById(R.id.regist4_btn);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        tv.setTypeface(font);
        tv.setText(words);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),LandingActivity.class);
                // Finishes the registration activity so that Back does not return to it, then
                // opens the landing screen.
                getActivity().finish();
                startActivity(intent);
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes any keyboard left open from the previous step.
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResellerMainApplication.getInstance().trackScreenView("Register Page 4 Screen");
    }

    public interface setOnClickRegisterFragmentStep4{
        void onClickRegisterFragmentStep4(int idView);
    }
}
