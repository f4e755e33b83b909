/*
 * Collects the second part of a reseller registration and adds it to the model received from the
 * first step. When the view is built, tarikKota loads the cities, either from the server reply or
 * from the offline SQLite file. Both paths hand the list to masukinkeSpKota, which puts a
 * placeholder first. onClick checks the KTP number, address, city and postal code in that order
 * and marks the first field that fails. On success it writes the values and the chosen city's id
 * into registerModel, then calls the listener. dataArrayKota and the spinner entries share one
 * order, and that order is how a spinner position is turned back into a city id.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.Kota;
import mobi.minoto.zonawifi.model.RegisterModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second registration step: KTP number, address, city and postal code. The city list comes from
 * the server online and from the offline database's tbl_kotareseller without a connection.
 * setRegisterModel and registerForListener must be called before the view is created.
 */
public class RegisterFragmentStep2 extends Fragment implements View.OnClickListener {
    View view;
    /**
     * Not created here: it comes from setRegisterModel, and onClick writes into it.
     */
    RegisterModel registerModel;
    setOnClickRegisterFragmentStep2 listener;
    TextView prompt;
    EditText etKtp, etAlamat, etKodepos;
    Spinner spKota;
    Button btnNext;
    /**
     * Cities in load order, one for each spinner entry after the placeholder; the code here only
     * ever appends to it.
     */
    ArrayList<Kota> dataArrayKota = new ArrayList<>();
    /**
     * Names shown in the spinner. Each load replaces the list, and masukinkeSpKota then inserts
     * the placeholder at index 0.
     */
    ArrayList<String> namaKotaArray;

    public void setRegisterModel(RegisterModel registerModel) {
        this.registerModel = registerModel;
    }

    public void registerForListener(setOnClickRegisterFragmentStep2 listener) {
        this.listener = listener;
    }

    boolean isOnline() {
        // Built on each call, so the answer reflects the connection at the moment tarikKota runs.
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this step logs another screen view.
        ResellerMainApplication.getInstance().trackScreenView("Regist Page 2 Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.regist_step2, null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface specIcon = Typeface.createFromAsset(getActivity().getAssets(), "NPL-Icon.ttf");

        prompt = (TextView) view.findViewById(R.id.regist2_tx_instruct);
        etKtp = (EditText) view.findViewById(R.id.regist2_ed_ktp);
        etAlamat = (EditText) view.findViewById(R.id.regist2_ed_alamat);
        spKota = (Spinner) view.findViewById(R.id.regist2_sp_kota);
        etKodepos = (EditText) view.findViewById(R.id.regist2_ed_kodepos);
        TextView arrow = (TextView) view.findViewById(R.id.regist2_arrow);
        btnNext = (Button) view.findViewById(R.id.regist2_btn_next);

        prompt.setTypeface(font);
        etKtp.setTypeface(font);
        etAlamat.setTypeface(font);
        etKodepos.setTypeface(font);
        btnNext.setTypeface(font);
        arrow.setTypeface(specIcon);

        // Online the list loads asynchronously and the adapter is set when the reply arrives.
        tarikKota();

        btnNext.setOnClickListener(this);

        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clears every error highlight first, so only the field that fails this time is marked.
        etKtp.setBackgroundResource(R.drawable.bg_tx_form);
        etAlamat.setBackgroundResource(R.drawable.bg_tx_form);
        spKota.setBackgroundResource(R.drawable.bg_tx_form);
        etKodepos.setBackgroundResource(R.drawable.bg_tx_form);
        // The first failing check stops the others, so one press shows at most one alert.
        if (etKtp.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nomor KTP Anda");
            etKtp.requestFocus();
            etKtp.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etAlamat.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan alamat Anda");
            etAlamat.requestFocus();
            etAlamat.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (spKota.getSelectedItemPosition() <= 0) {
            // No adapter (the list did not load) also counts as no city chosen.
            alert("Mohon masukkan pilihan kota Anda");
            spKota.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etKodepos.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan kode pos Anda");
            etKodepos.requestFocus();
            etKodepos.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else {
            // Example: with cities A and B loaded, the spinner holds the placeholder, A and B.
            // Picking position 2 reads dataArrayKota.get(1), which is B's id.
            registerModel.setNoktp(etKtp.getText().toString().trim());
            registerModel.setAlamat(etAlamat.getText().toString().trim());
            registerModel.setKodepos(etKodepos.getText().toString().trim());
            // Spinner position i maps to dataArrayKota index i - 1, past the placeholder.
            registerModel.setKotaid(dataArrayKota.get(spKota.getSelectedItemPosition() - 1).getId());
            listener.onClickRegisterFragmentStep2(R.id.regist2_btn_next, registerModel);
        }
    }

    /**
     * Cancelable dialog with one OK button that only dismisses it; onClick goes on to mark the
     * field without waiting for it.
     */
    void alert(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Registrasi Reseller");
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A non-OK reply leaves the city spinner without an adapter.
     */
    void tarikKota() {
        // The source is chosen once, when the view is built. A connection gained later does not
        // reload the list.
        if (isOnline()) {
            // Empty parameter map: the request carries no fields.
            HashMap<String, String> parameter = new HashMap<String, String>();
            new ApiPostTask(getActivity(), URLConstant._KOTARESELLER, parameter, true, 1) {
                @Override
                protected void onProgressUpdate(String response) throws Exception {
                    // A reply that is not JSON, or that lacks result or data, makes these calls
                    // throw. The throws clause lets that exception leave the handler, and no
                    // adapter is set.
                    JSONObject job = new JSONObject(response);
                    if (job.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray jsonArray = job.getJSONArray("data");
                        namaKotaArray = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Kota model = new Kota();
                            model.setId(obj.getString("id"));
                            model.setNama(obj.getString("name"));
                            // dataArrayKota and namaKotaArray are filled in the same order, so
                            // spinner position i maps to dataArrayKota index i - 1.
                            dataArrayKota.add(model);
                            namaKotaArray.add(model.getNama());
                        }
                        // The adapter is attached only after the whole array has been read.
                        masukinkeSpKota();
                    }
                }
            }.execute();
        } else {
            // Without a connection the list comes from the local file, and the method returns
            // synchronously with the adapter already set.
            getKotaOffline();
        }
    }

    // City list kept in the offline database, used when there is no connection
    void getKotaOffline() {
        // openOrCreateDatabase opens the file at DBOFFLINEFILEPATH, creating it if it does not
        // exist.
        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(new File(
                MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
        // There is no ORDER BY, so the spinner shows the cities in whatever order SQLite returns
        // the rows.
        Cursor crs = mydb.rawQuery("SELECT id, name FROM " + MyDB_ZonaWifiHelper.TABEL_KOTARESELLER, null);
        namaKotaArray = new ArrayList<String>();
        while (crs.moveToNext()) {
            Kota model = new Kota();
            // Columns are looked up by name, so the order of columns in the SELECT does not
            // matter.
            model.setId(crs.getString(crs.getColumnIndex("id")));
            model.setNama(crs.getString(crs.getColumnIndex("name")));
            dataArrayKota.add(model);
            namaKotaArray.add(model.getNama());
        }
        // The names and ids are already copied into the lists, so the cursor and database can be
        // closed before the adapter is set.
        crs.close();
        mydb.close();
        masukinkeSpKota();
    }

    void masukinkeSpKota() {
        // Placeholder at index 0. onClick treats position 0 as "no city chosen".
        namaKotaArray.add(0, "Pilih kota Anda");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, namaKotaArray);
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        // A freshly set adapter starts at position 0, so onClick rejects the form until a real
        // city is picked.
        spKota.setAdapter(dataAdapter);
    }

    /**
     * Host callback. idView is the id of the button that was pressed, registerModel the data
     * entered in steps 1 and 2.
     */
    public interface setOnClickRegisterFragmentStep2 {
        void onClickRegisterFragmentStep2(int idView, RegisterModel registerModel);
    }
}
