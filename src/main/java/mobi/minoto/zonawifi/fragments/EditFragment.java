/*
 * Loads the session reseller's profile, lets them change it and sends it back, with an optional
 * new profile photo. onCreateView binds the views, sets up the shared image loader and, when
 * online, calls getProfile. Its reply fills profileModel and the fields, then starts the city,
 * bank and bank-city requests, whose replies fill index-aligned data lists and spinners. onClick
 * checks the fields in order and calls submitData only when every check passes; it relies on
 * profileModel and the lists being loaded, and maps each spinner position p to list index p - 1.
 * pathFotoBaru carries a picked photo from onActivityResult to submitData.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.api.UploaderEditTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.activity.EditSuccess;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.utils.FotoUtil;
import mobi.minoto.zonawifi.model.BankModel;
import mobi.minoto.zonawifi.model.Kota;
import mobi.minoto.zonawifi.model.ProfileModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reseller's profile: loads it from the server, offers the same city and bank lists as
 * registration, checks the fields as registration does and saves them, with a new profile photo
 * when one was picked. A successful save opens EditSuccess. Needs a connection to load and to save.
 */
public class EditFragment extends MasterFragment implements View.OnClickListener {
    /**
     * Request code for the photo picker; onActivityResult only takes a result carrying this code.
     */
    static final int REQUEST_FOTO = 103;

    View view;
    SharedPreferences mPrefs;
    ProfileModel profileModel;
    RelativeLayout lytFoto;
    ImageView imgFoto;
    TextView txFoto;
    EditText etNama, etEmail, etTelp, etKtp, etAlamat, etKodepos, etCabang, etRekening;
    Spinner spGender, spKota, spBank, spKotaBank;
    Button btnSimpan;
    /**
     * Each list holds the server's entries in spinner order but without the placeholder, so
     * spinner position p is entry p - 1. Entries are appended by the request callbacks.
     */
    ArrayList<Kota> dataArrayKota = new ArrayList<>();
    ArrayList<BankModel> dataArrayBank = new ArrayList<>();
    ArrayList<Kota> dataArrayKotaBank = new ArrayList<>();
    /**
     * The new photo to send. Empty while the current photo is kept.
     */
    String pathFotoBaru = "";

    /**
     * The library's singleton loader, configured by initImageLoader before it is fetched here.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this screen counts as another view.
        ResellerMainApplication.getInstance().trackScreenView("Edit Profile Screen");
    }

    boolean isOnline() {
        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
        return connectionDetector.isConnectingToInternet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for SERVICEConstant.inactiveAlert, which gets it when the server answers with code
        // 451.
        mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);

        // While loading, or when the profile has no photo URI, the alert icon is shown. RGB_565
        // stores two bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showStubImage(android.R.drawable.ic_dialog_alert)
                .showImageForEmptyUri(android.R.drawable.ic_dialog_alert)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Must run before the loader displays anything, since the display options here rely on the
        // memory and disc caches it sets up.
        initImageLoader();
        imageLoader = ImageLoader.getInstance();

        view = inflater.inflate(R.layout.edit_profile, container, false);
        // The keyboard stays closed when the screen opens, so the form is visible first.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface specIcon = Typeface.createFromAsset(getActivity().getAssets(), "NPL-Icon.ttf");

        lytFoto = (RelativeLayout) view.findViewById(R.id.editprofile_lyt_foto);
        imgFoto = (ImageView) view.findViewById(R.id.editprofile_img_foto);
        txFoto = (TextView) view.findViewById(R.id.editprofile_tx_foto);
        etNama = (EditText) view.findViewById(R.id.editprofile_ed_nama);
        spGender = (Spinner) view.findViewById(R.id.editprofile_sp_gender);
        etEmail = (EditText) view.findViewById(R.id.editprofile_ed_email);
        etTelp = (EditText) view.findViewById(R.id.editprofile_ed_no_telp);
        etKtp = (EditText) view.findViewById(R.id.editprofile_ed_ktp);
        etAlamat = (EditText) view.findViewById(R.id.editprofile_ed_alamat);
        spKota = (Spinner) view.findViewById(R.id.editprofile_sp_kota);
        etKodepos = (EditText) view.findViewById(R.id.editprofile_ed_kodepos);
        spBank = (Spinner) view.findViewById(R.id.editprofile_sp_bank);
        spKotaBank = (Spinner) view.findViewById(R.id.editprofile_sp_kota_bank);
        etCabang = (EditText) view.findViewById(R.id.editprofile_ed_cabang);
        etRekening = (EditText) view.findViewById(R.id.editprofile_ed_rekening);
        btnSimpan = (Button) view.findViewById(R.id.editprofile_btn_simpan);

        // The text fields and labels use the text font; the spinner arrows below use the icon
        // font.
        EditText[] fields = {etNama, etEmail, etTelp, etKtp, etAlamat, etKodepos, etCabang, etRekening};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setTypeface(font);
        }
        txFoto.setTypeface(font);
        btnSimpan.setTypeface(font);
        int[] arrows = {R.id.editprofile_arrow_gender, R.id.editprofile_arrow_kota,
                R.id.editprofile_arrow_bank, R.id.editprofile_arrow_kota_bank};
        for (int i = 0; i < arrows.length; i++) {
            ((TextView) view.findViewById(arrows[i])).setTypeface(specIcon);
        }

        // The gender list is fixed, so it is filled before the profile arrives and setData can
        // select from it.
        setSpGender();

        lytFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FotoUtil.pilih(EditFragment.this, REQUEST_FOTO);
            }
        });
        btnSimpan.setOnClickListener(this);

        // Offline, nothing is requested: profileModel stays null and every save attempt shows the
        // offline alert.
        if (isOnline()) {
            getProfile();
        } else {
            alertOffline();
        }
        return view;
    }

    void alertOffline() {
        alert("Koneksi Internet Tidak Tersedia",
                "Profil Anda hanya dapat dimuat dan disimpan saat terhubung dengan internet.");
    }

    /**
     * The dialog can be dismissed by back or outside touch as well as by its single OK button.
     */
    void alert(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    void alert(String msg) {
        alert("Ubah Profil", msg);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a URI leaves pathFotoBaru and the preview as they were.
        if (requestCode == REQUEST_FOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = FotoUtil.simpan(getActivity(), data.getData(), "profile_");
            // When the copy fails the earlier choice stays, so a save still sends the previous
            // photo or none.
            if (path != null) {
                pathFotoBaru = path;
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // A quarter of each side is enough for the preview box.
                bitmapOptions.inSampleSize = 4;
                // Only the preview changes here; the server's photo is replaced when submitData
                // succeeds.
                imgFoto.setImageBitmap(BitmapFactory.decodeFile(pathFotoBaru, bitmapOptions));
            }
        }
    }

    void setSpGender() {
        // Index-aligned with RegisterFragmentStep1.KODE_GENDER, the codes registration sends.
        String[] pilihan = {"Pilih jenis kelamin", "Laki-laki", "Perempuan"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, pilihan);
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(dataAdapter);
    }

    /**
     * Loads the session reseller's profile. The lists are loaded after it, so each can select the
     * profile's choice as soon as it arrives.
     */
    void getProfile() {
        HashMap<String, String> param = new HashMap<String, String>();
        new ApiPostTask(getActivity(), URLConstant._PROFILE, param, true, 1) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                JSONObject jobj = new JSONObject(response);
                // The 451 code is checked before the result, so an inactive account gets the
                // inactive alert rather than the message.
                if (jobj.getString("code").equalsIgnoreCase("451")) {
                    SERVICEConstant.inactiveAlert(EditFragment.this.getActivity(), mPrefs);
                } else if (jobj.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject data = jobj.getJSONObject("data");
                    ProfileModel model = new ProfileModel();
                    // getString throws when a key is missing, and profileModel is set only after
                    // all fields are read, so a partial profile is never stored and saving stays
                    // blocked.
                    model.setUid(data.getString("uid"));
                    model.setNama(data.getString("nama"));
                    model.setEmail(data.getString("email"));
                    model.setKelamin(data.getString("kelamin"));
                    model.setKtp_no(data.getString("ktp_no"));
                    model.setAlamat(data.getString("alamat"));
                    model.setKode_pos(data.getString("kode_pos"));
                    model.setKota_id(data.getString("kota_id"));
                    model.setKota_name(data.getString("kota_name"));
                    model.setHandphone(data.getString("handphone"));
                    model.setBank_id(data.getString("bank_id"));
                    model.setBank_name(data.getString("bank_name"));
                    model.setBank_kota_id(data.getString("bank_kota_id"));
                    model.setBank_kota_name(data.getString("bank_kota_name"));
                    model.setBank_cabang(data.getString("bank_cabang"));
                    model.setRekening(data.getString("rekening"));
                    model.setProfile_image_small(data.getString("profile_image_small"));
                    model.setProfile_image_medium(data.getString("profile_image_medium"));
                    model.setKtp_image_small(data.getString("ktp_image_small"));
                    model.setKtp_image_medium(data.getString("ktp_image_medium"));
                    profileModel = model;
                    // Fields are filled before the list requests go out, because each list
                    // callback reads profileModel's ids to choose its selection.
                    setData();

                    tarikKota(URLConstant._KOTARESELLER, dataArrayKota, spKota,
                            "Pilih kota Anda", profileModel.getKota_id());
                    getDataBank();
                    tarikKota(URLConstant._KOTABANK, dataArrayKotaBank, spKotaBank,
                            "Pilih kota bank Anda", profileModel.getBank_kota_id());
                } else {
                    // Any other failure shows the server's own msg text.
                    alert(jobj.getString("msg"));
                }
            }
        }.execute();
    }

    void setData() {
        etNama.setText(profileModel.getNama());
        etEmail.setText(profileModel.getEmail());
        etTelp.setText(profileModel.getHandphone());
        etKtp.setText(profileModel.getKtp_no());
        etAlamat.setText(profileModel.getAlamat());
        etKodepos.setText(profileModel.getKode_pos());
        etCabang.setText(profileModel.getBank_cabang());
        etRekening.setText(profileModel.getRekening());
        // Starts at 1 to skip the placeholder. If the profile's code matches no entry, the
        // placeholder stays selected and onClick asks for a choice.
        for (int i = 1; i < RegisterFragmentStep1.KODE_GENDER.length; i++) {
            if (RegisterFragmentStep1.KODE_GENDER[i].equalsIgnoreCase(profileModel.getKelamin())) {
                spGender.setSelection(i);
            }
        }
        // The medium-size profile image URL; the loader shows the alert icon while it loads or
        // when the URI is empty.
        imageLoader.displayImage(profileModel.getProfile_image_medium(), imgFoto, options);
    }

    /**
     * A city list from url into dataArray and spinner, placeholder first, with the profile's city
     * kotaId selected: the reseller cities that registration step 2 uses, or the bank cities that
     * registration step 3 uses.
     */
    void tarikKota(String url, final ArrayList<Kota> dataArray, final Spinner spinner,
            final String placeholder, final String kotaId) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        new ApiPostTask(getActivity(), url, parameter, true, 1) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                JSONObject job = new JSONObject(response);
                // On a failed reply the spinner gets no adapter, so its position reads -1, and
                // onClick's <= 0 check still asks for a choice.
                if (job.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = job.getJSONArray("data");
                    ArrayList<String> namaKotaArray = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Kota model = new Kota();
                        model.setId(obj.getString("id"));
                        model.setNama(obj.getString("name"));
                        dataArray.add(model);
                        namaKotaArray.add(model.getNama());
                    }
                    // The placeholder goes in after the loop, shifting names one place relative to
                    // dataArray.
                    namaKotaArray.add(0, placeholder);
                    setSpinner(spinner, namaKotaArray);
                    // Example: kotaId "12" found at dataArray index 3 selects spinner position 4.
                    // There is no break, so with duplicate ids the last match wins.
                    for (int i = 0; i < dataArray.size(); i++) {
                        if (dataArray.get(i).getId().equalsIgnoreCase(kotaId))
                            spinner.setSelection(i + 1);
                    }
                }
            }
        }.execute();
    }

    /**
     * The bank list that registration step 3 uses.
     */
    void getDataBank() {
        HashMap<String, String> param = new HashMap<String, String>();
        new ApiPostTask(getActivity(), URLConstant._BANK, param, true, 1) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                // Unlike the profile request, a failed reply is ignored here and the bank spinner
                // stays without an adapter.
                JSONObject jobj = new JSONObject(response);
                if (jobj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jarray = jobj.getJSONArray("data");
                    ArrayList<String> namaBankArray = new ArrayList<String>();
                    for (int i = 0; i < jarray.length(); i++) {
                        BankModel model = new BankModel();
                        JSONObject jjobj = jarray.getJSONObject(i);
                        model.setBankId(jjobj.getString("id"));
                        model.setBankName(jjobj.getString("name"));
                        dataArrayBank.add(model);
                        namaBankArray.add(model.getBankName());
                    }
                    namaBankArray.add(0, "Pilih bank Anda");
                    setSpinner(spBank, namaBankArray);
                    // Same offset as the city lists: the bank at dataArrayBank index i is spinner
                    // position i + 1, matched against the profile's bank_id.
                    for (int i = 0; i < dataArrayBank.size(); i++) {
                        if (dataArrayBank.get(i).getBankId().equalsIgnoreCase(profileModel.getBank_id()))
                            spBank.setSelection(i + 1);
                    }
                }
            }
        }.execute();
    }

    /**
     * Position 0 of names is the placeholder, so position i maps to index i - 1 of the matching
     * data list.
     */
    void setSpinner(Spinner spinner, ArrayList<String> names) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // Clears every error highlight first, so only the field that fails this time is marked.
        EditText[] fields = {etNama, etEmail, etTelp, etKtp, etAlamat, etKodepos, etCabang, etRekening};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setBackgroundResource(R.drawable.bg_tx_form);
        }
        Spinner[] spinners = {spGender, spKota, spBank, spKotaBank};
        for (int i = 0; i < spinners.length; i++) {
            spinners[i].setBackgroundResource(R.drawable.bg_tx_form);
        }
        // Trimmed once and used by both the empty check and the pattern check; submitData trims it
        // again for sending.
        String email = etEmail.getText().toString().trim();
        // This check comes first, so the list lookups in submitData are only reached after the
        // profile has been loaded.
        if (profileModel == null || !isOnline()) {
            // Nothing was loaded, or the connection is gone: there is nothing to save to.
            alertOffline();
        } else if (etNama.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nama lengkap Anda");
            markError(etNama);
        } else if (spGender.getSelectedItemPosition() == 0) {
            alert("Mohon pilih jenis kelamin Anda");
            spGender.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (email.length() == 0) {
            alert("Mohon masukkan alamat email Anda");
            markError(etEmail);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            alert("Format alamat email Anda tidak benar");
            markError(etEmail);
        } else if (etTelp.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nomor handphone Anda");
            markError(etTelp);
        } else if (etKtp.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nomor KTP Anda");
            markError(etKtp);
        } else if (etAlamat.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan alamat Anda");
            markError(etAlamat);
        } else if (spKota.getSelectedItemPosition() <= 0) {
            alert("Mohon masukkan pilihan kota Anda");
            spKota.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etKodepos.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan kode pos Anda");
            markError(etKodepos);
        } else if (spBank.getSelectedItemPosition() <= 0) {
            alert("Mohon masukkan pilihan bank Anda");
            spBank.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (spKotaBank.getSelectedItemPosition() <= 0) {
            alert("Mohon masukkan pilihan kota bank Anda");
            spKotaBank.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etCabang.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nama cabang Bank Anda");
            markError(etCabang);
        } else if (etRekening.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nomor rekening Anda.");
            markError(etRekening);
        } else if (etRekening.getText().length() < 8 || etRekening.getText().length() > 15) {
            alert("Nomor rekening minimal 8 digit dan maksimal 15 digit");
            markError(etRekening);
        } else {
            submitData();
        }
    }

    void markError(EditText editText) {
        editText.requestFocus();
        editText.setBackgroundResource(R.drawable.bg_tx_form_err);
    }

    /**
     * Sends the same fields as registration, without the agreement. The photo part is always
     * there: the new photo, or an empty placeholder file when the current photo is kept.
     */
    void submitData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("name", etNama.getText().toString().trim());
        param.put("email", etEmail.getText().toString().trim());
        // The gender code is taken by spinner position, so both arrays must keep the same order
        // with the placeholder at 0.
        param.put("gender", RegisterFragmentStep1.KODE_GENDER[spGender.getSelectedItemPosition()]);
        param.put("no_ktp", etKtp.getText().toString().trim());
        param.put("alamat", etAlamat.getText().toString().trim());
        param.put("kode_pos", etKodepos.getText().toString().trim());
        // onClick has ensured each position is at least 1, so these indexes are 0 or more.
        param.put("kota_id", dataArrayKota.get(spKota.getSelectedItemPosition() - 1).getId());
        param.put("nohp", etTelp.getText().toString().trim());
        param.put("bank_id", dataArrayBank.get(spBank.getSelectedItemPosition() - 1).getBankId());
        param.put("bank_kota_id", dataArrayKotaBank.get(spKotaBank.getSelectedItemPosition() - 1).getId());
        param.put("bank_cabang", etCabang.getText().toString().trim());
        // Not trimmed, the same text whose length onClick checked.
        param.put("rekening", etRekening.getText().toString());

        File fotoFile = null;
        // A null path makes the uploader send its empty placeholder file.
        String pathname = null;
        if (pathFotoBaru.length() > 0) {
            // The path comes from FotoUtil.simpan in onActivityResult.
            fotoFile = new File(pathFotoBaru);
            pathname = fotoFile.getPath();
        }

        // The photo goes in the part named pic_profile; the text fields go in param.
        new UploaderEditTask(URLConstant._EDIT_PROFILE, getActivity(), fotoFile, "pic_profile", param, true, pathname) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // Here the result is checked before the 451 code, the reverse of the order
                // getProfile uses.
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    // The photo is on the server now, so a later save keeps it.
                    pathFotoBaru = "";
                    // EditSuccess opens over this screen; the fields keep what was just saved.
                    startActivity(new Intent(getActivity(), EditSuccess.class));
                } else if (jsonObject.getString("code").equalsIgnoreCase("451")) {
                    SERVICEConstant.inactiveAlert(EditFragment.this.getActivity(), mPrefs);
                } else {
                    alert(jsonObject.getString("msg"));
                }
            }

            // Upload progress is not shown on this screen.
            @Override
            protected void onProgressBarUpdate(Integer... values) throws Exception {

            }

            // No extra handling here when the upload reports an error.
            @Override
            protected void onProgressError(boolean e) throws Exception {

            }
        }.execute();
    }

    private void initImageLoader() {

        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // The memory class is the app's heap limit in megabytes.
            int memClass = ((ActivityManager) getActivity().getSystemService(
                    Context.ACTIVITY_SERVICE)).getMemoryClass();
            // One eighth of the app's memory class, in bytes.
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            // Before Eclair the memory class cannot be read, so a fixed 2 MB is used.
            memoryCacheSize = 2 * 1024 * 1024;
        }

        // Five loading threads at priority 3 (MIN_PRIORITY + 2), below normal so decoding does not
        // slow the UI. LIFO serves the newest request first. Disc cache files are named by an MD5
        // hash of the URI, and only one decoded size per URI stays in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity())
                .threadPoolSize(5)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(
                        new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Configures the process-wide singleton, which the imageLoader field and the displayImage
        // call in setData then use.
        ImageLoader.getInstance().init(config);
    }
}
