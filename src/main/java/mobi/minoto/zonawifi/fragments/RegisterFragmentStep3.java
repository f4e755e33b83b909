/*
 * Collects the bank part of reseller registration (bank, bank city, branch and account number) and
 * uploads it along with the data already held in the shared RegisterModel and a profile picture.
 * onCreateView fills both spinners either from the API or, when offline, from the embedded JSON
 * strings, and each spinner's selection listener writes the chosen id into the model. onClick
 * validates the fields in order, copies the branch and account into the model, and submitdata and
 * submiDataGo send the multipart request. setRegisterModel and registerForListener must be called
 * before the user submits, because the submit and success paths dereference both.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.api.UploaderEditTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.activity.SyaratKetentuanActivity;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.gcm.GcmService;
import mobi.minoto.zonawifi.model.BankModel;
import mobi.minoto.zonawifi.model.Kota;
import mobi.minoto.zonawifi.model.RegisterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragmentStep3 extends Fragment implements View.OnClickListener {
    View view;
    /**
     * Shared with the earlier steps: it holds their answers and receives this step's bank ids,
     * branch, account and agreement flag.
     */
    RegisterModel registerModel;
    /**
     * Host callback, invoked only from the success branch of the upload response.
     */
    setOnClickRegisterFragmentStep3 listener;
    TextView prompt;
    Spinner spBankName, spBankKota;
    /**
     * Bank models in load order. Spinner position p maps to index p - 1, because position 0 is the
     * placeholder prompt.
     */
    ArrayList<BankModel> dataArray = new ArrayList<>();
    /**
     * City models, indexed against spBankKota the same way dataArray is indexed against
     * spBankName.
     */
    ArrayList<Kota> dataArrayKota = new ArrayList<>();
    /**
     * Spinner labels. Each list is recreated on every load, and its placeholder is inserted at
     * index 0 just before binding.
     */
    ArrayList<String> namaBankArray, namaKotaArray;
    Button btnDaftra;
    CheckBox ckSyarat;
    EditText cabang, etRekening;
    String bankidnya, kotabankidnya;
    /**
     * Has the same shape as the bank API response, so getBankOffline can run the same parsing used
     * online.
     */
    String offResponseBank = "{\"result\":\"OK\",\"code\":\"200\",\"msg\":\"Success\",\"data\":[{\"id\":\"1\",\"name\":\"BCA\"},{\"id\":\"2\",\"name\":\"BCA Syariah\"},{\"id\":\"3\",\"name\":\"BJB\"},{\"id\":\"4\",\"name\":\"BJB Syariah\"},{\"id\":\"5\",\"name\":\"BNI\"},{\"id\":\"6\",\"name\":\"BNI Syariah\"},{\"id\":\"7\",\"name\":\"BRI\"}]}";
    /**
     * Has the same shape as the city API response and is parsed by getCityOffline.
     */
    String offResponseKota = "{\"result\":\"OK\",\"code\":\"200\",\"msg\":\"Success\",\"data\":[{\"id\":\"7\",\"name\":\"Bali\"},{\"id\":\"24\",\"name\":\"Balikpapan\"},{\"id\":\"6\",\"name\":\"Bandung\"},{\"id\":\"15\",\"name\":\"Batam\"},{\"id\":\"5\",\"name\":\"Bekasi\"},{\"id\":\"2\",\"name\":\"Bogor\"},{\"id\":\"19\",\"name\":\"Bukittinggi\"}]}";

    public void setRegisterModel(RegisterModel registerModel) {
        this.registerModel = registerModel;
    }

    public void registerForListener(setOnClickRegisterFragmentStep3 listener) {
        this.listener = listener;
    }
    /**
     * Decides whether getDataBank and tarikKota use the API request or the embedded offline lists.
     */
    boolean isOnline() {
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the application's tracker each time the fragment resumes.
        ResellerMainApplication.getInstance().trackScreenView("Regist Page 3 Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.regist_step3, null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prompt = (TextView) view.findViewById(R.id.regist_tx_instruct);
        TextView bukasarat = (TextView) view.findViewById(R.id.bukaSarat);
        String click2 = "Saya menyetujui syarat & ketentuan yang berlaku";
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");

        // "syarat & ketentuan" opens the terms screen
        SpannableString ss2 = new SpannableString(click2);
        // Draws the span in blue without an underline; tapping it opens SyaratKetentuanActivity.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(getActivity(), SyaratKetentuanActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };
        // The offsets cover exactly the phrase "syarat & ketentuan". "Saya menyetujui " is 16
        // characters and the phrase is 18, so the span runs from 16 to 34 with the end excluded.
        // Any change to click2 requires recomputing both numbers.
        ss2.setSpan(clickableSpan2, 16, 34,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bukasarat.setText(ss2);
        bukasarat.setTypeface(font);
        prompt.setTypeface(font);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        bukasarat.setMovementMethod(LinkMovementMethod.getInstance());
        TextView arrow = (TextView) view.findViewById(R.id.arrow);

        Typeface specIcon = Typeface.createFromAsset(getActivity().getAssets(), "NPL-Icon.ttf");
        arrow.setTypeface(specIcon);

        TextView arrow2 = (TextView) view.findViewById(R.id.arrow2);
        arrow2.setTypeface(specIcon);

        spBankName = (Spinner) view.findViewById(R.id.spBank);
        spBankKota = (Spinner) view.findViewById(R.id.spKotaBank);
        cabang = (EditText) view.findViewById(R.id.regist_ed_cabang_bank);
        // Online, the spinners are filled later when each request's response callback runs.
        // Offline, both are filled synchronously here, before the button is wired.
        getDataBank();

        tarikKota();

        btnDaftra = (Button) view.findViewById(R.id.btnDaftar);
        btnDaftra.setOnClickListener(this);
        btnDaftra.setTypeface(font);
        ckSyarat = (CheckBox) view.findViewById(R.id.checkSyarat);
        etRekening = (EditText) view.findViewById(R.id.etRekeneing);
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes any keyboard still open from the previous step; the soft input mode set above
        // only keeps it hidden when the window gains focus.
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Clears earlier error highlights first, so only the field failing on this tap is marked.
        etRekening.setBackgroundResource(R.drawable.bg_tx_form);
        cabang.setBackgroundResource(R.drawable.bg_tx_form);
        spBankKota.setBackgroundResource(R.drawable.bg_tx_form);
        spBankName.setBackgroundResource(R.drawable.bg_tx_form);
        // Position 0 is the placeholder inserted by setSpNamaBank or masukinkeSpKota, so it means
        // nothing has been chosen. The checks run in a fixed order and stop at the first failure,
        // which shows one alert at a time.
        if (spBankName.getSelectedItemPosition() == 0){
            alert("Mohon masukkan pilihan bank Anda");
            spBankName.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (spBankKota.getSelectedItemPosition() == 0){
            alert("Mohon masukkan pilihan kota bank Anda");
            spBankKota.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (cabang.getText().toString().trim().length() == 0){
            alert("Mohon masukkan nama cabang Bank Anda");
            cabang.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etRekening.getText().toString().trim().length() == 0){
            alert("Mohon masukkan nomor rekening Anda.");
            etRekening.requestFocus();
            etRekening.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etRekening.getText().length() < 8 || etRekening.getText().length() > 15){
            alert("Nomor rekening minimal 8 digit dan maksimal 15 digit");
            etRekening.requestFocus();
            etRekening.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else {
            // The terms checkbox is checked only after every field has passed.
            if (!ckSyarat.isChecked())
                alert("Anda harus menyetujui Syarat & Ketentuan yang berlaku");
            else {
                registerModel.setCabang(cabang.getText().toString());
                registerModel.setRekening(etRekening.getText().toString());
                // Agreement is stored as 1 and later sent as the string "1" in the setuju field.
                registerModel.setSetuju(1);
                submitdata();

            }
        }
    }

    /**
     * Builds the form fields from the model: personal data from the earlier steps, plus bank_id
     * and bank_kota_id, which only the spinner listeners set.
     */
    void submitdata(){
        HashMap<String,String> param = new HashMap<>();
        param.put("name",registerModel.getNama());
        param.put("email",registerModel.getEmail());
        param.put("gender", registerModel.getGender());
        param.put("no_ktp", registerModel.getNoktp());
        param.put("alamat", registerModel.getAlamat());
        param.put("kode_pos", registerModel.getKodepos());
        param.put("kota_id", registerModel.getKotaid());
        param.put("nohp", registerModel.getNotelp());
        // The profile picture path from an earlier step becomes the file uploaded under the
        // pic_profile field, with the File's path string passed as pathname.
        File ff = new File(registerModel.getPathProfPic());
        String pathname = ff.getPath();
        String keyparam = "pic_profile";
        param.put("bank_id", registerModel.getBankId());
        param.put("bank_kota_id", registerModel.getBankKotaId());
        param.put("rekening", registerModel.getRekening());
        // Concatenating with "" turns the int flag into a string for the string-only parameter
        // map.
        param.put("setuju", registerModel.getSetuju()+ "");
        param.put("bank_cabang",  registerModel.getCabang()+ "");

        submiDataGo(ff,param,keyparam,pathname);
    }


    /**
     * Posts the fields and the picture to the register URL. Success is decided in the response
     * callback below.
     */
    void submiDataGo(File f, HashMap<String,String> param, String keyparam, String pathname){
        UploaderEditTask u = new UploaderEditTask(URLConstant._REGISTER,getActivity(),f,keyparam,param,true,pathname) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                // Shows the server's msg when result is not OK. In that case the block below does
                // nothing more, so the user stays on this step.
                alertSubmit(response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String thanks_words = data.getString("thanks_words");
                    Context context = getActivity();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    // Reads the token stored in default shared preferences under "gcmToken" and
                    // sends it to the server only when it is non-empty.
                    String regid = pref.getString("gcmToken", "");
                    if (regid != null && !"".equals(regid)){
                        GcmService.doSendGCMRegistrationToServer(regid,context);
                    }
                    // Passes the server's thanks text to the host, together with the button id
                    // that identifies where the event came from.
                    listener.onClickRegisterFragmentStep3(R.id.btnDaftar, thanks_words);
                }
            }

            @Override
            protected void onProgressBarUpdate(Integer... values) throws Exception {

            }

            @Override
            protected void onProgressError(boolean e) throws Exception {

            }
        };
        u.execute();
    }

    /**
     * Parses the response separately. A body that is not valid JSON, or that lacks result or msg,
     * shows no dialog, because the JSONException is caught here.
     */
    void alertSubmit(String rslt){
        try {
            JSONObject object = new JSONObject(rslt);
            if (!object.getString("result").equalsIgnoreCase("OK")){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Register Reseller");
                alertDialogBuilder
                        .setMessage(object.getString("msg"))
                        .setCancelable(true)
                        .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        }).show();

            }
        } catch (JSONException e){

        }
    }

    /**
     * Used by every validation failure in onClick; the OK button only dismisses the dialog.
     */
    void alert(String msg){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Registrasi Reseller");
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Online, the request's callback parses the list; offline, the embedded list is parsed at
     * once. Either way, each entry is appended to dataArray and its name to namaBankArray before
     * setSpNamaBank binds the spinner. A result other than OK leaves the spinner without an
     * adapter.
     */
    void getDataBank(){
        if (isOnline()) {
            HashMap<String, String> param = new HashMap<String, String>();
            new ApiPostTask(getActivity(), URLConstant._BANK, param, true, 1) {
                @Override
                protected void onProgressUpdate(String response) throws Exception {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray jarray = jobj.getJSONArray("data");
                        namaBankArray = new ArrayList<String>();
                        // An empty data array still reaches setSpNamaBank, which leaves only the
                        // placeholder in the spinner.
                        if (jarray instanceof JSONArray && jarray.length() > 0) {
                            for (int i = 0; i < jarray.length(); i++) {
                                BankModel model = new BankModel();
                                JSONObject jjobj = jarray.getJSONObject(i);
                                model.setBankId(jjobj.getString("id"));
                                model.setBankName(jjobj.getString("name"));
                                namaBankArray.add(model.getBankName());
                                dataArray.add(model);
                            }
                        }
                        setSpNamaBank();
                    }
                }
            }.execute();
        } else {
            try {
                getBankOffline();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Fallback bank list used when there is no connection
    void getBankOffline() throws JSONException{
        HashMap<String, String> param = new HashMap<String, String>();
        // Follows the same steps as the online callback, so the spinner behaves the same way in
        // both modes.
        JSONObject jobj = new JSONObject(offResponseBank);

        if (jobj.getString("result").equalsIgnoreCase("OK")) {
            JSONArray jarray = jobj.getJSONArray("data");
            namaBankArray = new ArrayList<String>();
            if (jarray instanceof JSONArray && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    BankModel model = new BankModel();
                    JSONObject jjobj = jarray.getJSONObject(i);
                    model.setBankId(jjobj.getString("id"));
                    model.setBankName(jjobj.getString("name"));
                    namaBankArray.add(model.getBankName());
                    dataArray.add(model);
                }
            }
            setSpNamaBank();
        }
    }

    /**
     * Inserting the placeholder at 0 shifts every bank name one position to the right, which is
     * why the listener reads dataArray.get(i - 1). For example, picking position 2 stores the id
     * of the second bank loaded. Selecting position 0 leaves any previously stored bank id
     * unchanged.
     */
    void setSpNamaBank(){
        namaBankArray.add(0, "Pilih bank Anda");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, namaBankArray);
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spBankName.setAdapter(dataAdapter);
        spBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0)
                    registerModel.setBankId(dataArray.get(i - 1).getBankId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * City counterpart of getDataBank. Unlike the bank callback, it reads data without first
     * checking result.
     */
    void tarikKota(){
        if (isOnline()) {
            HashMap<String, String> parameter = new HashMap<String, String>();
            new ApiPostTask(getActivity(), URLConstant._KOTABANK, parameter, true, 1) {
                @Override
                protected void onProgressUpdate(String response) throws Exception {
                    JSONObject job = new JSONObject(response);
                    JSONArray jsonArray = job.getJSONArray("data");
                    namaKotaArray = new ArrayList<String>();
                    // An empty list still binds the spinner, with only the placeholder.
                    if (jsonArray instanceof JSONArray && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Kota model = new Kota();
                            model.setId(obj.getString("id"));
                            model.setNama(obj.getString("name"));
                            dataArrayKota.add(model);
                            namaKotaArray.add(model.getNama());
                        }
                    }
                    masukinkeSpKota();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                }
            }.execute();
        } else {
            try {
                getCityOffline();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Fallback city list used when there is no connection
    void getCityOffline() throws JSONException {
        HashMap<String, String> parameter = new HashMap<String, String>();
        // Uses the same parsing as the online city callback.
        JSONObject job = new JSONObject(offResponseKota);
        JSONArray jsonArray = job.getJSONArray("data");
        namaKotaArray = new ArrayList<String>();
        if (jsonArray instanceof JSONArray && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Kota model = new Kota();
                model.setId(obj.getString("id"));
                model.setNama(obj.getString("name"));
                dataArrayKota.add(model);
                namaKotaArray.add(model.getNama());
            }
        }
        masukinkeSpKota();

    }

    /**
     * Uses the same placeholder offset as setSpNamaBank: position i selects dataArrayKota.get(i -
     * 1), and that city's id becomes the model's bank city id.
     */
    void masukinkeSpKota(){
        namaKotaArray.add(0, "Pilih kota bank Anda");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, namaKotaArray);
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spBankKota.setAdapter(dataAdapter);
        spBankKota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0)
                    registerModel.setBankKotaId(dataArrayKota.get(i - 1).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Implemented by the host to learn that registration succeeded. idView is the register
     * button's id and thanks_words is the server's thanks text.
     */
    public interface setOnClickRegisterFragmentStep3{
        void onClickRegisterFragmentStep3(int idView, String thanks_words);
    }
}
