/*
 * Sets up the add-spot form, checks it and builds the data sent to AddSpotConfirm. onCreateView
 * reads the reseller's userid, inflates add_spot_form, looks up the views into fields declared in
 * SpotBuying, applies fonts and wires the listeners. The photo button starts a picker, and
 * onActivityResult stores the chosen image's path in pathVenue and shows a preview. The enter
 * button checks the fields in a fixed order and calls postData only when every check passes.
 * postData adds the location and puts the fields into a params map, which goes with the photo file
 * to AddSpotConfirm through startFragmentForResult.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fragmentmaster.app.Request;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.libraryhttp.utils.GPSTracker;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.utils.FotoUtil;

/**
 * Form for a new spot of the current product (SERVICEConstant._ID_PRODUCT): a photo of the venue,
 * the venue and company data, whether the venue buys (then the subscription period and the
 * installation dates), and the device location. The entered data goes to AddSpotConfirm, and its
 * "datajson" is handed back to the page that opened this form.
 * It is SpotBuying's add_spot_form made editable: the views, the date picker and its rules, the
 * subscription period rows, the fonts and the hand-back of the result are SpotBuying's.
 */
public class AddSpotForm extends SpotBuying {
	/**
	 * Request code passed to FotoUtil.pilih and checked in onActivityResult, so that only results
	 * for this code load a venue photo.
	 */
	static final int REQUEST_FOTO = 102;

	/**
	 * Subscription years sent for each spinner row, index-aligned with the rows that
	 * subscribingPeriodData puts in: row 0 is the placeholder.
	 */
	static final String[] LAMA = { "0", "1", "2", "3", "4", "5" };

	/**
	 * Sets up the screen and returns the inflated view; userid is kept for the front_id that
	 * postData builds later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
		userid = mPrefs.getString("userid", "");

		view = inflater.inflate(R.layout.add_spot_form, container, false);

		font = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");
		button = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");
		arrowfnt = Typeface.createFromAsset(getActivity().getAssets(),
				"NPL-Icon.ttf");
		titlefnt = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");

		// Today's year, month and day are taken once, when the view is created, and kept in the
		// inherited fields.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		warningtxt = (TextView) view.findViewById(R.id.add_form_tx_warning);
		arrow = (TextView) view.findViewById(R.id.arrow);

		nameLoc = (EditText) view.findViewById(R.id.add_form_name_loc);
		addressLoc = (EditText) view.findViewById(R.id.add_form_address_loc);
		phoneLoc = (EditText) view.findViewById(R.id.add_form_phone_loc);
		faxLoc = (EditText) view.findViewById(R.id.add_form_fax_loc);
		email = (EditText) view.findViewById(R.id.add_form_email);

		nameCompany = (EditText) view.findViewById(R.id.add_form_name_company);
		addressCompany = (EditText) view
				.findViewById(R.id.add_form_address_office);
		NPWP = (EditText) view.findViewById(R.id.add_form_NPWP);
		phoneCompany = (EditText) view.findViewById(R.id.add_form_phone_company);
		faxCompany = (EditText) view.findViewById(R.id.add_form_fax_company);

		uploadPhoto = (RelativeLayout) view
				.findViewById(R.id.add_form_upload_photo);
		imageVenue = (ImageView) view.findViewById(R.id.add_spot_image);

		send = (CheckBox) view.findViewById(R.id.add_spot_send_file);
		buy = (CheckBox) view.findViewById(R.id.add_spot_buy);
		buyTerms = (LinearLayout) view.findViewById(R.id.add_spot_buy_terms);

		subscribingPeriod = (Spinner) view
				.findViewById(R.id.add_spot_subscribe_period);
		warning = (LinearLayout) view.findViewById(R.id.add_form_lyt_warning);

		dateFrom = (LinearLayout) view.findViewById(R.id.add_spot_date_1);
		dateTo = (LinearLayout) view.findViewById(R.id.add_spot_date_2);
		txDateFrom = (TextView) view.findViewById(R.id.add_spot_tx_date_1);
		txDateTo = (TextView) view.findViewById(R.id.add_spot_tx_date_2);

		enterData = (Button) view.findViewById(R.id.add_form_enter);
		cancel = (Button) view.findViewById(R.id.add_form_cancel);

		// Set fonts style
		overrideFonts(view, "edittext", font);
		overrideFonts(view, "text", titlefnt);
		overrideFonts(view, "button", button);

		arrow.setTypeface(arrowfnt);

		// Without a connection the spot is kept in the app by AddSpotConfirm, so the reseller is
		// told before filling in the form.
		if (!isOnline()) {
			warningtxt.setText("Tidak ada koneksi internet. Data lokasi akan disimpan di aplikasi dan dapat dikirim nanti melalui Sinkronisasi.");
			warning.setVisibility(View.VISIBLE);
		}

		// The buy box opens the subscription period and the installation dates.
		buyTerms.setVisibility(buy.isChecked() ? View.VISIBLE : View.GONE);
		// The listener only fires on a change, so the call above sets the starting visibility from
		// whatever state the box already has.
		buy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					buyTerms.setVisibility(View.VISIBLE);
				} else {
					buyTerms.setVisibility(View.GONE);
				}
			}
		});

		uploadPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FotoUtil.pilih(AddSpotForm.this, REQUEST_FOTO);
			}
		});

		// A tap on the photo picks another one.
		imageVenue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FotoUtil.pilih(AddSpotForm.this, REQUEST_FOTO);
			}
		});

		dateFrom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDatePicker(txDateFrom);
			}
		});

		dateTo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDatePicker(txDateTo);
			}
		});

		enterData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every field, the photo box, the spinner and both dates go back to the normal
				// background first, so a mark left by an earlier failed attempt is cleared before
				// the checks run again.
				EditText[] fields = new EditText[] { nameLoc, addressLoc, phoneLoc, faxLoc,
						email, nameCompany, addressCompany, NPWP, phoneCompany,
						faxCompany };
				for (int i = 0; i < fields.length; i++) {
					fields[i].setBackgroundResource(R.drawable.bg_tx_form);
				}
				uploadPhoto.setBackgroundResource(R.drawable.bg_tx_form);
				subscribingPeriod.setBackgroundResource(R.drawable.bg_tx_form);
				dateFrom.setBackgroundResource(R.drawable.bg_tx_form);
				dateTo.setBackgroundResource(R.drawable.bg_tx_form);

				// Checks run in order and the first failure wins: it shows one alert and marks one
				// field. For example, an empty venue name together with a bad email reports only
				// the name. The venue fax, the NPWP and the company fax are never checked, so they
				// may stay empty.
				try {
					if (pathVenue.length() == 0) {
						alert("Registrasi Lokasi", "Mohon pilih foto lokasi", null);
						uploadPhoto.setBackgroundResource(R.drawable.bg_tx_form_err);
					} else if (isEmpty(nameLoc)) {
						alert("Registrasi Lokasi", "Mohon isi nama lokasi", null);
						markError(nameLoc);
					} else if (isEmpty(addressLoc)) {
						alert("Registrasi Lokasi", "Mohon isi alamat lokasi", null);
						markError(addressLoc);
					} else if (isEmpty(phoneLoc)) {
						alert("Registrasi Lokasi", "Mohon isi nomor telepon lokasi", null);
						markError(phoneLoc);
					} else if (isEmpty(email)) {
						alert("Registrasi Lokasi", "Mohon isi alamat email", null);
						markError(email);
					} else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
						alert("Registrasi Lokasi", "Format alamat email tidak benar", null);
						markError(email);
					} else if (isEmpty(nameCompany)) {
						alert("Registrasi Lokasi", "Mohon isi nama perusahaan", null);
						markError(nameCompany);
					} else if (isEmpty(addressCompany)) {
						alert("Registrasi Lokasi", "Mohon isi alamat kantor perusahaan", null);
						markError(addressCompany);
					} else if (isEmpty(phoneCompany)) {
						alert("Registrasi Lokasi", "Mohon isi nomor telepon perusahaan", null);
						markError(phoneCompany);
					} else if (buy.isChecked()) {
						// The spinner position indexes LAMA directly: position 0 gives "0" (the
						// placeholder, so no period chosen), and position 3 gives "3".
						if (LAMA[subscribingPeriod.getSelectedItemPosition()].equalsIgnoreCase("0")) {
							alert("Registrasi Lokasi",
									"Mohon pilih lama berlangganan",
									null);
							subscribingPeriod
									.setBackgroundResource(R.drawable.bg_tx_form_err);
						} else if (txDateFrom.getText().length() == 0) {
							alert("Registrasi Lokasi",
									 "Mohon isi informasi tanggal mulai pemasangan",
									null);
							dateFrom.setBackgroundResource(R.drawable.bg_tx_form_err);
						} else if (txDateTo.getText().length() == 0) {
							alert("Registrasi Lokasi", "Mohon isi informasi tanggal selesai pemasangan",
									null);
							dateTo.setBackgroundResource(R.drawable.bg_tx_form_err);
						} else {
							postData();
						}
					} else {
						postData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		subscribingPeriodData();

		return view;
	}

	/**
	 * Asks ConnectionDetector whether the device has a connected network; a connected network does
	 * not mean the server can be reached.
	 */
	boolean isOnline() {
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		return cd.isConnectingToInternet();
	}

	/**
	 * Text made only of spaces counts as empty: "   " trims to length 0.
	 */
	boolean isEmpty(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}

	/**
	 * Focus moves to the field so that the reseller lands on the one that failed.
	 */
	void markError(EditText editText) {
		editText.requestFocus();
		editText.setBackgroundResource(R.drawable.bg_tx_form_err);
	}



	/**
	 * Accepts only an OK result for REQUEST_FOTO that carries a data Uri. FotoUtil.simpan is given
	 * the Uri and the "spot_" prefix and returns a path or null. On null, pathVenue and the
	 * preview stay as they were.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			String path = FotoUtil.simpan(getActivity(), data.getData(), "spot_");
			if (path != null) {
				pathVenue = path;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A quarter of each side is enough for the preview.
				options.inSampleSize = 4;
				// With inSampleSize 4, a 4000×3000 photo decodes to 1000×750.
				imageVenue.setImageBitmap(BitmapFactory.decodeFile(pathVenue, options));
				// After the first pick the upload box is hidden and the preview takes its place,
				// so later picks come from a tap on the preview.
				uploadPhoto.setVisibility(View.GONE);
				imageVenue.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called only after the checks in onCreateView have passed. It reads the last known location
	 * into lat and lng, fills a params map with the form values and placeholders, and starts
	 * AddSpotConfirm with the map and the photo file.
	 */
	@Override
	void postData() throws Exception {

		// The location is read when the data is entered; without a fix it stays 0.
		GPSTracker gps = new GPSTracker(getActivity());
		// Without a fix, lat and lng keep whatever values they already had.
		if (gps.canGetLocation()) {
			lat = gps.latitude;
			lng = gps.longitude;
		}

		Request req = new Request(AddSpotConfirm.class);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_id", SERVICEConstant._ID_PRODUCT);
		params.put("name", nameLoc.getText().toString());
		params.put("address", addressLoc.getText().toString());
		params.put("phone", phoneLoc.getText().toString());
		// An empty optional field is sent as "0", which the confirm page shows as "-".
		if (!faxLoc.getText().toString().equalsIgnoreCase("")) {
			params.put("fax", faxLoc.getText().toString());
		} else {
			params.put("fax", "0");
		}
		// The email is sent trimmed, just as it was checked; the other fields are sent exactly as
		// typed.
		params.put("email", email.getText().toString().trim());
		params.put("company_name", nameCompany.getText().toString());
		params.put("company_address", addressCompany.getText().toString());
		if (!NPWP.getText().toString().equalsIgnoreCase("")) {
			params.put("npwp", NPWP.getText().toString());
		} else {
			params.put("npwp", "0");
		}
		params.put("company_phone", phoneCompany.getText().toString());
		if (!faxCompany.getText().toString().equalsIgnoreCase("")) {
			params.put("company_fax", faxCompany.getText().toString());
		} else {
			params.put("company_fax", "0");
		}
		params.put("send_presentation", checkers(send));
		params.put("buying", checkers(buy));
		params.put("billing_address", "0");
		// Without buying, the period and the dates get fixed zero values, so the map always holds
		// all three keys whatever the box shows.
		if (buy.isChecked()) {
			params.put("subscription_period", LAMA[subscribingPeriod.getSelectedItemPosition()]);
			params.put("installation_date_start",
					convertSDF(txDateFrom.getText().toString()));
			params.put("installation_date_end",
					convertSDF(txDateTo.getText().toString()));
		} else {
			params.put("subscription_period", "0");
			params.put("installation_date_start", "0000-00-00");
			params.put("installation_date_end", "0000-00-00");
		}
		// The local photo path: AddSpotConfirm keeps it as spot_image_path when it saves offline.
		params.put("spot_image", pathVenue);
		params.put("lat", String.valueOf(lat));
		params.put("lon", String.valueOf(lng));
		// Seconds since the epoch appended to the user id, as the spot-buying form does.
		params.put("front_id", userid + "_"
				+ (System.currentTimeMillis() / 1000));
		req.putExtra("type", "addspot");
		req.putExtra("params", params);
		// The photo is sent twice: as a path string in params and as a File extra built from the
		// same path.
		req.putExtra("photo", new File(pathVenue));
		// 800 is the request code under which the result from AddSpotConfirm comes back to this
		// fragment.
		startFragmentForResult(req, 800);
	}

	@Override
	String screenName() {
		return "Add Spot Screen";
	}
}
