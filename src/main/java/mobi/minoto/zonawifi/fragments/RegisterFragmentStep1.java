/*
 * Collects and checks the first part of a reseller registration before passing it on. Tapping the
 * photo box starts a pick through FotoUtil. onActivityResult saves the picked image, stores its
 * path in registerModel and shows a downsampled preview. onClick checks the photo, name, gender,
 * email and phone in that fixed order. It stops at the first failure with an alert and an error
 * background on that field. Only when every check passes does it copy the trimmed values into
 * registerModel and hand that model to the listener. The photo path is the only value kept between
 * presses; the others are read from the views on each press.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;


import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.utils.FotoUtil;
import mobi.minoto.zonawifi.model.RegisterModel;

/**
 * First registration step: the profile photo, name, gender, email and
 * mobile number. A new RegisterModel starts here and is handed to the host with the button id.
 * registerForListener must be called before the button is pressed.
 */
public class RegisterFragmentStep1 extends Fragment implements View.OnClickListener {
    /**
     * Ties the photo pick to its result: onActivityResult ignores any other request code.
     */
    static final int REQUEST_FOTO = 101;

    View view;
    /**
     * Created with the fragment and reused on every press, so a path stored by an earlier photo
     * pick is still there when next is tapped again.
     */
    RegisterModel registerModel = new RegisterModel();
    /**
     * Set through registerForListener; onClick calls it only after every check passes.
     */
    setOnClickRegisterFragment listener;
    TextView prompt, txFoto;
    RelativeLayout lytFoto;
    ImageView imgFoto;
    EditText etNama, etEmail, etTelp;
    Spinner spGender;
    Button btnNext;
    /**
     * Gender codes sent to the server, index-aligned with the spinner: position 0 is the
     * placeholder.
     */
    static final String[] KODE_GENDER = {"", "L", "P"};

    public void registerForListener(setOnClickRegisterFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to this step logs another screen view.
        ResellerMainApplication.getInstance().trackScreenView("Regist Page 1 Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.regist_step1, null);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface specIcon = Typeface.createFromAsset(getActivity().getAssets(), "NPL-Icon.ttf");

        prompt = (TextView) view.findViewById(R.id.regist1_tx_instruct);
        lytFoto = (RelativeLayout) view.findViewById(R.id.regist1_lyt_foto);
        imgFoto = (ImageView) view.findViewById(R.id.regist1_img_foto);
        txFoto = (TextView) view.findViewById(R.id.regist1_tx_foto);
        etNama = (EditText) view.findViewById(R.id.regist1_ed_nama);
        spGender = (Spinner) view.findViewById(R.id.regist1_sp_gender);
        etEmail = (EditText) view.findViewById(R.id.regist1_ed_email);
        etTelp = (EditText) view.findViewById(R.id.regist1_ed_no_telp);
        TextView arrow = (TextView) view.findViewById(R.id.regist1_arrow);
        btnNext = (Button) view.findViewById(R.id.regist_btn_next);

        prompt.setTypeface(font);
        txFoto.setTypeface(font);
        etNama.setTypeface(font);
        etEmail.setTypeface(font);
        etTelp.setTypeface(font);
        btnNext.setTypeface(font);
        arrow.setTypeface(specIcon);

        lytFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code passed here is the one onActivityResult tests before it saves
                // the photo.
                FotoUtil.pilih(RegisterFragmentStep1.this, REQUEST_FOTO);
            }
        });

        setSpGender();

        btnNext.setOnClickListener(this);

        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Also closes any keyboard still open from the previous screen, using the token of the
        // window's decor view.
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        return view;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold, so a cancelled pick or a reply without a URI leaves any
        // earlier photo in place.
        if (requestCode == REQUEST_FOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = FotoUtil.simpan(getActivity(), data.getData(), "profile_");
            // A null path leaves registerModel unchanged, so onClick still asks for a photo if
            // none was stored before.
            if (path != null) {
                registerModel.setPathProfPic(path);
                tampilFoto(path);
            }
        }
    }

    void tampilFoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A quarter of each side is enough for the preview box.
        options.inSampleSize = 4;
        // For example, a 4000 x 3000 photo decodes as 1000 x 750, a sixteenth of the pixels, which
        // keeps the preview's memory use small.
        imgFoto.setImageBitmap(BitmapFactory.decodeFile(path, options));
        imgFoto.setVisibility(View.VISIBLE);
        // Hides the placeholder text so the preview takes its place in the box.
        txFoto.setVisibility(View.GONE);
    }

    void setSpGender() {
        // Order must match KODE_GENDER: position 1 sends L and position 2 sends P.
        String[] pilihan = {"Pilih jenis kelamin", "Laki-laki", "Perempuan"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, pilihan);
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // Clears every error highlight first, so only the field that fails this time is marked.
        lytFoto.setBackgroundResource(R.drawable.bg_tx_form);
        etNama.setBackgroundResource(R.drawable.bg_tx_form);
        spGender.setBackgroundResource(R.drawable.bg_tx_form);
        etEmail.setBackgroundResource(R.drawable.bg_tx_form);
        etTelp.setBackgroundResource(R.drawable.bg_tx_form);
        // Trimmed once, because the empty check, the pattern check and the saved value all use
        // this same string.
        String email = etEmail.getText().toString().trim();
        // The first failing check wins, so a form missing both the photo and the name reports only
        // the photo.
        if (registerModel.getPathProfPic() == null) {
            alert("Mohon pilih foto profil Anda");
            lytFoto.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etNama.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nama lengkap Anda");
            etNama.requestFocus();
            etNama.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (spGender.getSelectedItemPosition() == 0) {
            alert("Mohon pilih jenis kelamin Anda");
            spGender.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (email.length() == 0) {
            alert("Mohon masukkan alamat email Anda");
            etEmail.requestFocus();
            etEmail.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            alert("Format alamat email Anda tidak benar");
            etEmail.requestFocus();
            etEmail.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else if (etTelp.getText().toString().trim().length() == 0) {
            alert("Mohon masukkan nomor handphone Anda");
            etTelp.requestFocus();
            etTelp.setBackgroundResource(R.drawable.bg_tx_form_err);
        } else {
            registerModel.setNama(etNama.getText().toString().trim());
            // Position is at least 1 here, so the code is L or P. For example, choosing Perempuan
            // at position 2 stores P.
            registerModel.setGender(KODE_GENDER[spGender.getSelectedItemPosition()]);
            registerModel.setEmail(email);
            registerModel.setNotelp(etTelp.getText().toString().trim());
            listener.onClickRegisterFragment(R.id.regist_btn_next, registerModel);
        }
    }

    /**
     * Shows a cancelable dialog whose single OK button only dismisses it. show() does not wait, so
     * the caller goes on to set focus and the error background straight away.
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
     * Host callback. idView is the id of the button that was pressed, registerModel the data
     * entered so far.
     */
    public interface setOnClickRegisterFragment {
        void onClickRegisterFragment(int idView, RegisterModel registerModel);
    }
}
