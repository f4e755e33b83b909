/*
 * Runs the login screen: the login button checks connectivity and that both fields are filled,
 * then posts phone number and password to the login endpoint. A successful reply stores the
 * session fields in the user-credit preferences and sends any saved push token to the server. It
 * then reports the login button's id to the host through the listener, while the register button
 * reports its own id straight away. Error code 451 opens an inactive-account dialog, any other
 * failure shows the server's message in the warning bar, and the forgot-password area starts the
 * ResetPasword activity.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.activity.ResetPasword;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.gcm.GcmService;

import org.json.JSONObject;

public class LandingFragment extends Fragment implements View.OnClickListener{
    /**
     * Host callback set by registerForListener; it must be registered before a login succeeds or
     * the register button is tapped, since both paths call it without a check.
     */
    setOnClickLandingFragment listener;
    View view;
    ScrollView scrollView;
    Button masuk,daftar;
    EditText telp,pass;
    LinearLayout warning;
    TextView warnText;
    private SharedPreferences oneTimePrefs;
    private SharedPreferences mPrefs;

    public void registerForListener(setOnClickLandingFragment activ){
        listener = activ;
    }

    /**
     * The host receives a view id and branches on it: R.id.landing_btn_masuk after a successful
     * login, R.id.landing_btn_daftar when registration is requested.
     */
    public interface setOnClickLandingFragment{
        public void onClickLandingFragment(int click);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session values written after login go into this file, the same one NotifikasiPage
        // opens to read "userid".
        mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
        oneTimePrefs = getActivity().getSharedPreferences(SERVICEConstant._ONE_TIME, Context.MODE_PRIVATE);
        // Together with the hideSoftKeyboard call below, this keeps the keyboard closed when the
        // screen first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        view = inflater.inflate(R.layout.activity_landing, null);
        scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
        masuk = (Button) view.findViewById(R.id.landing_btn_masuk);
        daftar = (Button) view.findViewById(R.id.landing_btn_daftar);
        telp = (EditText) view.findViewById(R.id.landing_ed_no_telp);
        pass = (EditText) view.findViewById(R.id.landing_ed_pwd);
        warning = (LinearLayout) view.findViewById(R.id.landing_lyt_warning);
        warnText = (TextView) view.findViewById(R.id.landing_tx_warning);
        masuk.setOnClickListener(this);
        daftar.setOnClickListener(this);
        TextView vers = (TextView)view.findViewById(R.id.id_app_version);
        vers.setText("1.0.3");

        RelativeLayout layLupaPass = (RelativeLayout)view.findViewById(R.id.landing_lyt_forgot_pwd);
        layLupaPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ntn = new Intent(getActivity(), ResetPasword.class);
                startActivity(ntn);
            }
        });

        hideSoftKeyboard(view);

        return view;
    }

    /**
     * Asks the input method service to close any keyboard attached to the window that vv belongs
     * to, with no extra flags.
     */
    public void hideSoftKeyboard(View vv) {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(vv.getWindowToken(), 0);
    }

    /**
     * Only reached from onClick after the connectivity and empty-field checks pass, so both values
     * sent here are non-empty.
     */
    void postLogin(){
        String telp = this.telp.getText().toString();
        String pass = this.pass.getText().toString();

        HashMap<String,String> parameter = new HashMap<String,String>();
        parameter.put("nohp",telp);
        parameter.put("passwd",pass);

        // The server's reply arrives in the onProgressUpdate override below as a JSON string.
        new ApiPostTask(getActivity(), URLConstant._LOGIN,parameter,true, 2){
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // "OK" is matched case-insensitively; any other result, including a different
                // word, goes to the error branch, which then needs a "code" field.
                if(jsonObject.getString("result").equalsIgnoreCase("OK")){
                    JSONObject obj = jsonObject.getJSONObject("data");
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("userid", obj.getString("userid"));
                    editor.putString("sessid", obj.getString("sessid"));
                    editor.putString("name", obj.getString("name"));
                    editor.putString("profile_image_medium", obj.getString("profile_image_medium"));
                    editor.putString("profile_image_small", obj.getString("profile_image_small"));
                    // Every successful login turns automatic sync on.
                    editor.putString("autosync", "1");
                    // commit writes synchronously, so the session is already stored when the host
                    // is notified and moves on.
                    editor.commit();

                    Context ctx = getActivity();
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                    // The push token comes from the default preferences; a missing key yields "",
                    // and then nothing is sent.
                    String gcmToken = sp.getString("gcmToken", "");
                    if(gcmToken != null && !"".equals(gcmToken)) {
                        GcmService.doSendGCMRegistrationToServer(gcmToken, ctx);
                    }

                    listener.onClickLandingFragment(R.id.landing_btn_masuk);
                }
                else {
                    // Code 451 means an inactive account and gets a dialog instead of the warning
                    // bar; any other code shows the server's "msg" text.
                    if(jsonObject.getString("code").equalsIgnoreCase("451")) {
                        alertInactiveDialNum();
                    } else {
                        String msg = jsonObject.getString("msg");
                        warning.setVisibility(View.VISIBLE);
                        setWarning(msg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Resource-id variant, used for local validation messages; the String variant below shows
     * server text. Both make the warning bar visible.
     */
    void setWarning(int warningText){
        warnText.setText(getString(warningText));
        warning.setVisibility(View.VISIBLE);
    }

    void setWarning(String warningText){
        warnText.setText(warningText);
        warning.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelable dialog: "OK" just closes it, and "Panggil" starts a direct phone call to the
     * support number given in the message.
     */
    void alertInactiveDialNum() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Akun Non-Aktif");
        alertDialogBuilder
                .setMessage("Akun Anda dinon-aktifkan. Silakan hubungi Customer Service kami di 021-5550100.")
                .setCancelable(true)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Panggil",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "0215550100"));
                        startActivity(intent);
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.landing_btn_masuk:
                ConnectionDetector conn = new ConnectionDetector(getActivity());
                // Connectivity is checked before the fields, so an offline device always sees the
                // no-internet warning. Example: online, phone "0812", password empty → the
                // no-password warning. A field holding only spaces counts as filled.
                if(!conn.isConnectingToInternet()){
                    setWarning(R.string.landing_warning_nointernet);
                }else{
                    if(telp.getText().toString().equalsIgnoreCase("") && pass.getText().toString().equalsIgnoreCase("")) {
                        setWarning(R.string.landing_warning_nophonepwd);
                    } else if(telp.getText().toString().equalsIgnoreCase("")){
                        setWarning(R.string.landing_warning_nophone);
                    }else if(pass.getText().toString().equalsIgnoreCase("")){
                        setWarning(R.string.landing_warning_nopwd);
                    }else{
                        postLogin();
                    }
                }
                break;
            case R.id.landing_btn_daftar:
                // Registration is left to the host; this fragment only forwards the button id.
                listener.onClickLandingFragment(R.id.landing_btn_daftar);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view under the name "Login Screen" each time the fragment resumes.
        ResellerMainApplication.getInstance().trackScreenView("Login Screen");
    }
}
