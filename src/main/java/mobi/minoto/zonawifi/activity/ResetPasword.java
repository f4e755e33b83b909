/*
 * Lets a user request a password reset by phone number. A tap on the send button checks that the
 * number field is not blank and that a network is reachable, then asks for confirmation; only the
 * confirm button posts the number to the reset endpoint. The server's reply decides the outcome: a
 * success message is shown in a dialog whose OK closes the screen. Any other result shows the
 * server's own message in a dismissible dialog that leaves the user on the form to retry.
 */
package mobi.minoto.zonawifi.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fragmentmaster.app.MasterActivity;

import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.api.URLConstant;

import org.json.JSONObject;

public class ResetPasword extends MasterActivity {
    EditText etNohp;
    LinearLayout resetWarning;
    /**
     * The warning box and its text are shared by both input checks; only the text changes between
     * them.
     */
    TextView prompt, resetText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpassword);
        resetWarning = (LinearLayout) findViewById(R.id.reset_lyt_warning);
        resetText = (TextView) findViewById(R.id.reset_tx_warning);

        initToolbar();
        etNohp = (EditText) findViewById(R.id.etNoHP);
        prompt = (TextView) findViewById(R.id.reset_instruction);

        Typeface font = Typeface.createFromAsset(this.getAssets(), "TitilliumWeb-Regular.ttf");
        prompt.setTypeface(font);

        Button btnKirim = (Button) findViewById(R.id.btnKirim);
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only number reveals the warning box with the empty-number
                // text. Offline, the same box switches to the no-internet message.
                if (etNohp.getText().toString().trim().length() > 0){
                    if (new ConnectionDetector(ResetPasword.this).isConnectingToInternet()) {
                        alert1("Apakah Anda ingin mengatur ulang kata sandi Anda?");

                    }else{
                        resetWarning.setVisibility(View.VISIBLE);
                        resetText.setText(getString(R.string.landing_warning_nointernet));
                    }
                } else{
                    resetWarning.setVisibility(View.VISIBLE);
                    resetText.setText("Mohon masukkan nomor telepon Anda.");
                }

            }
        });
    }

    void initToolbar(){
        ActionBar actionBar = getActionBar();

        View mCustomView = LayoutInflater.from(ResetPasword.this).inflate(R.layout.regist_toolbar, null);

        Typeface icon = Typeface.createFromAsset(getAssets(), "zwapp.ttf");
        Typeface nameface = Typeface.createFromAsset(this.getAssets(), "TitilliumWeb-Regular.ttf");

        TextView iconBack = (TextView) mCustomView.findViewById(R.id.regist_toolbar_back);
        TextView regist = (TextView) mCustomView.findViewById(R.id.regist_toolbar_tv);

        regist.setText("UBAH KATA SANDI");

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

    /**
     * Posts the number and handles the JSON reply in the task's onProgressUpdate. Example: a reply
     * whose result is "ok" counts as success, since the check ignores case, and its data.message
     * is shown. Any other result reads the top-level "msg" field instead.
     */
    void tembakReset() {
        final HashMap<String, String> param = new HashMap<>();
        // The number is sent as typed; the blank check in onCreate trims only for testing and does
        // not change the field.
        param.put("nohp", etNohp.getText().toString());

        new ApiPostTask(ResetPasword.this, URLConstant._RESETPASSWORD, param, true, 2) {
            @Override
            protected void onProgressUpdate(String result) throws Exception {
                JSONObject jobj = new JSONObject(result);
                // A reply missing result, data, message or msg makes the JSON getters throw, and
                // the method signature lets that exception through to the task.
                if (jobj.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject jjobj = jobj.getJSONObject("data");
                    alert(jjobj.getString("message"));
                }else{
                    // The failure dialog only dismisses, so the user stays on the form with the
                    // number still entered.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            ResetPasword.this);
                    alertDialogBuilder.setTitle("Zona WiFi");
                    alertDialogBuilder.
                            setMessage(jobj.getString("msg"))
                            .setCancelable(true)
                            .setPositiveButton("OK", new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                        }
                                    }).show();
                }


            }
        }.execute();
    }

    /**
     * Confirmation step between validation and the request: Cancel only closes the dialog, while
     * OK starts tembakReset and then closes it.
     */
    void alert1(String msg) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle("Zona WiFi");
        alertDialogBuilder.
                setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("Cancel",new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        })
                .setPositiveButton("OK", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                tembakReset();
                                dialog.dismiss();

                            }
                        }).show();
    }

    /**
     * The success dialog cannot be cancelled by back or an outside tap, so the only way out is OK,
     * which also finishes the activity.
     */
    void alert(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle("Zona WiFi");
        alertDialogBuilder.
                setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from elsewhere counts as another view.
        ResellerMainApplication.getInstance().trackScreenView("Reset Password Screen");


    }

}
