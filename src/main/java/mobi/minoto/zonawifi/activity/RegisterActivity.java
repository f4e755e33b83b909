/*
 * Runs a four-step sign-up flow as fragments stacked in one container. Each step reports its
 * button through a callback on this activity, which adds the next step with the model or text
 * collected so far, hides the current one and pushes the new one on fragmentStack. Back navigation
 * pops the top, removes it and shows the one beneath. The stack mirrors the fragments in the
 * container, its top being the visible step, so after a recreation it is rebuilt from the fragment
 * manager. Reaching the last step swaps the toolbar for a centered thank-you title without a back
 * icon.
 */
package mobi.minoto.zonawifi.activity;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Stack;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep1;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep2;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep3;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep4;
import mobi.minoto.zonawifi.model.RegisterModel;

public class RegisterActivity extends FragmentActivity implements RegisterFragmentStep1.setOnClickRegisterFragment,
        RegisterFragmentStep2.setOnClickRegisterFragmentStep2,
        RegisterFragmentStep3.setOnClickRegisterFragmentStep3,
        RegisterFragmentStep4.setOnClickRegisterFragmentStep4
{
    FragmentManager fm;
    /**
     * The top element is the visible step; lower ones are hidden, not removed, so going back can
     * show them again with their input intact.
     */
    Stack<Fragment>fragmentStack;
    SharedPreferences mPrefs;
    /**
     * Static fields: the latest instance of each step stays referenced across activity instances
     * until the next one of that step replaces it.
     */
    static RegisterFragmentStep1 step1;
    static RegisterFragmentStep2 step2;
    static RegisterFragmentStep3 step3;
    static RegisterFragmentStep4 step4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_container);

        fm = getSupportFragmentManager();
        fragmentStack = new Stack<>();

        initToolbar();
        // A first start adds step 1; after recreation the fragment manager restores the fragments
        // itself, so adding step 1 here again would put a second copy in the container.
        if (savedInstanceState == null) {
            initFragment();
            startFragment();
        } else {
            // Recreated: the fragment manager has put the steps back in the order they were added,
            // with their data, since each step is retained. They go back on the stack and get
            // their listener again.
            for (Fragment f : fm.getFragments()) {
                if (f instanceof RegisterFragmentStep1) ((RegisterFragmentStep1) f).registerForListener(this);
                if (f instanceof RegisterFragmentStep2) ((RegisterFragmentStep2) f).registerForListener(this);
                if (f instanceof RegisterFragmentStep3) ((RegisterFragmentStep3) f).registerForListener(this);
                // A restored step 4 also needs the thank-you toolbar, since initToolbar above has
                // just put back the regular one.
                if (f instanceof RegisterFragmentStep4) toolbar4();
                fragmentStack.push(f);
            }
        }
    }

    void initToolbar(){
        ActionBar actionBar = getActionBar();

        View mCustomView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.regist_toolbar, null);

        Typeface icon = Typeface.createFromAsset(getAssets(),"zwapp.ttf");
        Typeface nameface = Typeface.createFromAsset(this.getAssets(),"TitilliumWeb-Regular.ttf");

        TextView iconBack = (TextView) mCustomView.findViewById(R.id.regist_toolbar_back);
        TextView regist = (TextView) mCustomView.findViewById(R.id.regist_toolbar_tv);

        iconBack.setTypeface(icon);
        regist.setTypeface(nameface);

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one step on the stack the icon defers to stopFragment, which
                // itself finishes the activity when only the first step is left.
                if (fragmentStack.size() > 0) {
                    stopFragment();
                } else {
                    finish();
                }
            }
        });


        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Rebuilds the action bar for the final step: the back icon is hidden and the title reads a
     * centered thank-you, so the toolbar offers no way back to the form.
     */
    void toolbar4(){

        ActionBar actionBar = getActionBar();

        View mCustomView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.regist_toolbar, null);


        Typeface nameface = Typeface.createFromAsset(RegisterActivity.this.getAssets(),"TitilliumWeb-Regular.ttf");

        TextView iconBack = (TextView) mCustomView.findViewById(R.id.regist_toolbar_back);
        TextView regist = (TextView) mCustomView.findViewById(R.id.regist_toolbar_tv);
        iconBack.setVisibility(View.GONE);
        regist.setText("TERIMA KASIH");
        regist.setGravity(Gravity.CENTER);

        regist.setTypeface(nameface);



        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    void initFragment(){
        step1 = new RegisterFragmentStep1();
        // Kept across configuration changes, so its entered data survives recreation; its listener
        // is registered again in onCreate's restore branch because the old activity is gone.
        step1.setRetainInstance(true);
        step1.registerForListener(RegisterActivity.this);
    }

    void startFragment(){

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, step1);
        fragmentStack.push(step1);
        ft.commit();
    }

    void stopFragment() {
        // Needs two or more steps: the top is removed, then the step beneath is resumed and shown.
        // Example: stack [1,2,3] becomes [1,2] with step 2 visible. With one step left, backing
        // out closes the activity.
        if (fragmentStack.size() > 1) {

            FragmentTransaction ft = fm.beginTransaction();
            // Hiding or showing does not change a fragment's lifecycle state, so onPause and
            // onResume are called here by hand around the swap.
            fragmentStack.lastElement().onPause();
            ft.remove(fragmentStack.pop());
            fragmentStack.lastElement().onResume();
            ft.show(fragmentStack.lastElement());
            ft.commit();
        } else {
            finish();
        }
    }



    @Override
    public void onClickRegisterFragment(int id, RegisterModel registerModel) {
        switch (id){
            case R.id.regist_btn_next:

                fm = getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                step2 = new RegisterFragmentStep2();
                // Step 2 receives the model filled in step 1, so later steps build on the same
                // data.
                step2.setRegisterModel(registerModel);
                step2.setRetainInstance(true);
                step2.registerForListener(this);
                ft.add(R.id.container,step2);
                // The current step is hidden rather than removed, so back can show it again with
                // its input.
                fragmentStack.lastElement().onPause();
                ft.hide(fragmentStack.lastElement());
                fragmentStack.push(step2);
                ft.commit();
                break;
        }
    }

    @Override
    public void onClickRegisterFragmentStep2(int id, RegisterModel registerModel) {
        switch (id) {
            case R.id.regist2_btn_next:


                fm = getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                step3 = new RegisterFragmentStep3();
                step3.setRegisterModel(registerModel);
                step3.setRetainInstance(true);
                step3.registerForListener(this);
                ft.add(R.id.container, step3);
                fragmentStack.lastElement().onPause();
                ft.hide(fragmentStack.lastElement());
                fragmentStack.push(step3);
                ft.commit();
                break;



        }
    }

    @Override
    public void onClickRegisterFragmentStep3(int id, String words) {
         switch (id) {
            case R.id.btnDaftar:



                fm = getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                 // Step 4 is built through newInstance from the text step 3 passes back, and the
                 // toolbar switches to the thank-you form once it is pushed.
                 step4 = RegisterFragmentStep4.newInstance(words);
                 step4.registerForListener(this);
                ft.add(R.id.container, step4);
                fragmentStack.lastElement().onPause();
                ft.hide(fragmentStack.lastElement());
                fragmentStack.push(step4);
                ft.commit();
                toolbar4();
                break;

        }
    }

    @Override
    public void onClickRegisterFragmentStep4(int id) {

    }

    @Override
    public void onBackPressed() {
        // From step 4, back leaves the whole flow instead of returning to the form. The class is
        // matched by its toString text, so renaming or moving the step class means changing this
        // string too.
        if (fragmentStack.lastElement().getClass().toString()
                .equalsIgnoreCase("class mobi.minoto.zonawifi.fragments.RegisterFragmentStep4")){
            finish();
        }else {
            // With more than one step the top is popped as in stopFragment and the regular toolbar
            // is rebuilt; on the first step the default back behaviour runs.
            if (fragmentStack.size() != 1) {

                FragmentTransaction ft = fm.beginTransaction();
                fragmentStack.lastElement().onPause();
                ft.remove(fragmentStack.pop());
                fragmentStack.lastElement().onResume();
                ft.show(fragmentStack.lastElement());
                ft.commit();

                initToolbar();
            } else {
                super.onBackPressed();
            }

        }
    }
}
