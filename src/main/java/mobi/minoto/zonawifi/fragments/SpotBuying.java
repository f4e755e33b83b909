/*
 * Shows a read-only copy of a spot record passed in as the "data" request extra, lets the user
 * choose a subscription period and an installation date range, and hands everything to
 * AddSpotConfirm as one parameter map. onCreateView reads the user id from shared preferences,
 * sets up the shared image loader, binds the views, fills and locks the record fields through
 * setData, and wires the date pickers, spinner and buttons. The picker dialog checks each chosen
 * date against today and against the other date before showing it in "dd MMM yyyy" form. The enter
 * button checks period, start and end in that order before postData converts the shown dates to
 * "yyyy-MM-dd". The confirm page is started with request code 800, and an OK result with that code
 * passes its "datajson" extra back to this page's caller and closes this page.
 */
package mobi.minoto.zonawifi.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.model.HistoryModel;

public class SpotBuying extends MasterFragment {
	EditText nameLoc, addressLoc, phoneLoc, faxLoc, email, nameCompany, addressCompany, NPWP, phoneCompany, faxCompany;
	Spinner subscribingPeriod;
	TextView title, txDateFrom, txDateTo, uploadText, installDate, upTo, arrow, warningtxt;
	Button enterData, cancel;
	RelativeLayout uploadPhoto;
	View view;
	Calendar calendar;
	/**
	 * year, month and day are shared scratch fields: they start as today's values, then each
	 * picker confirmation overwrites them with the picked date, with month shifted to 1-based.
	 */
	int year;
	int month;
	int day;
	Typeface font, titlefnt, button, arrowfnt, icon;
	/**
	 * resultSubsPeriod holds the spinner's code, "0" to "5", and is sent as subscription_period.
	 * apiStartDate and apiEndDate get unpadded y-m-d strings when a date is accepted.
	 */
	String date, userid, pathVenue = "", resultSubsPeriod = "", apiStartDate = "", apiEndDate = "";
	SharedPreferences mPrefs;
	ImageView imageVenue;
	CheckBox send, buy;
	HistoryModel model;
	LinearLayout buyTerms;
	double lat = 0;
	double lng = 0;
	LinearLayout warning, dateFrom, dateTo;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * The model built here is replaced in onCreateView by the record from the request extra.
	 */
	public SpotBuying(){
		model = new HistoryModel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A missing userid yields "", which still ends up in front_id.
		mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
		userid = mPrefs.getString("userid", "");
		// setData calls methods on this object straight away, so the request must carry a
		// HistoryModel under "data" or view creation fails with a NullPointerException.
		model = (HistoryModel) getRequest().getSerializableExtra("data");
		
		options = new DisplayImageOptions.Builder()
	              .showStubImage(android.R.drawable.ic_dialog_alert)
	              .showImageForEmptyUri(android.R.drawable.ic_dialog_alert)
	              .cacheInMemory()
	              .cacheOnDisc()
	              .bitmapConfig(Bitmap.Config.RGB_565)
	              .build();

		// The loader must be configured before setData calls displayImage further down, which is
		// why this runs ahead of view binding.
		initImageLoader();
		imageLoader = ImageLoader.getInstance();
		
		view = inflater.inflate(R.layout.add_spot_form, container, false);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		font = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");
		button = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");
		arrowfnt = Typeface.createFromAsset(getActivity().getAssets(),
				"NPL-Icon.ttf");
		titlefnt = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");
		icon = Typeface.createFromAsset(getActivity().getAssets(), "zwapp.ttf");

		// Month from Calendar is zero-based here, unlike the 1-based month the picker handler
		// stores later.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		warningtxt = (TextView) view.findViewById(R.id.add_form_tx_warning);
		title = (TextView) view.findViewById(R.id.add_form_title);
		uploadText = (TextView) view.findViewById(R.id.add_form_upload_text);
		installDate = (TextView) view
				.findViewById(R.id.add_form_installation_date);
		upTo = (TextView) view.findViewById(R.id.add_form_upto);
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

		// The buy box is disabled and setData checks it, so the user cannot untick it and the
		// enter button's validation branch is reached.
		buy.setEnabled(false);
		buyTerms.setVisibility(View.VISIBLE);

		// Set fonts style
		overrideFonts(view, "edittext", font);
		// Each call walks the whole inflated tree, so a view's tag decides which typeface it gets.
		overrideFonts(view, "text", titlefnt);
		overrideFonts(view, "button", button);
		overrideFonts(view, "icon", icon);

		arrow.setTypeface(arrowfnt);
		
		// Runs before the listeners and the spinner adapter are attached, so filling the fields
		// triggers neither.
		setData();		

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
				// Error backgrounds from a previous tap are cleared first, so only the field that
				// fails this time is marked. The checks stop at the first failure, so at most one
				// field turns red per tap.
				subscribingPeriod.setBackgroundResource(R.drawable.bg_tx_form);
				dateFrom.setBackgroundResource(R.drawable.bg_tx_form);
				dateTo.setBackgroundResource(R.drawable.bg_tx_form);

				try {

					if (buy.isChecked()) {
						if (resultSubsPeriod.equalsIgnoreCase("0")) {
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
							// convertSDF failures and any other exception from postData are caught
							// below and only printed, so the user stays on the form with no
							// message.
							postData();
						}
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
	 * Turns the shown text back into a zero-padded API date, for example "05 Mar" plus a
	 * four-digit year becomes that year followed by "-03-05". Both this and convertDisplaySDF use
	 * the default locale, so month abbreviations written by one parse in the other.
	 */
	String convertSDF(String date) throws Exception {
		SimpleDateFormat originalFormat = new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = originalFormat.parse(date);
		return targetFormat.format(d);
	}

	/**
	 * Takes the unpadded "d-m-y" string from getDate; a lenient SimpleDateFormat accepts single
	 * digits, so "5-3-" plus a year shows as "05 Mar" plus that year.
	 */
	String convertDisplaySDF(String date) throws Exception {
		SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
		Date d = originalFormat.parse(date);
		return targetFormat.format(d);
	}

	/**
	 * The same dialog serves both date fields; tv tells the handler which one is being set, and
	 * the field is only written when the rules below accept the date.
	 */
	public void alertDatePicker(final TextView tv) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.datepicker, null, false);
		final DatePicker myDatePicker = (DatePicker) myView
				.findViewById(R.id.myDatePicker);
		// Shows only the spinner wheels, without the calendar grid.
		myDatePicker.setCalendarViewShown(false);
		new AlertDialog.Builder(getActivity()).setView(myView)
				.setTitle("Pilih Tanggal")
				.setPositiveButton("Pilih", new DialogInterface.OnClickListener() {

					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void onClick(DialogInterface dialog, int id) {
						// DatePicker months are zero-based, while getDate and getApiDate expect
						// 1-based months, hence the +1.
						month = myDatePicker.getMonth() + 1;
						day = myDatePicker.getDayOfMonth();
						year = myDatePicker.getYear();
						try {
							// The first clause accepts a start date only if its midnight is later
							// than this moment minus 86,400,000 ms (24 h, which still fits in an
							// int), so today passes and yesterday fails, and only if it is not after
							// an end date already chosen. The second clause accepts an end date on
							// or after the start date. If the start text is empty, parsing it throws
							// a ParseException, caught below, so no end date can be picked before a
							// start date, and the user is asked for the start date.
							if ((tv == txDateFrom && new SimpleDateFormat("dd-MM-yyyy")
									.parse(getDate(year, month, day)).after(
											new Date(System.currentTimeMillis()
													- 1 * 24 * 3600 * 1000))
									&& (txDateTo.getText().length() == 0 || !new SimpleDateFormat("dd-MM-yyyy")
									.parse(getDate(year, month, day)).after(new SimpleDateFormat("dd MMM yyyy")
											.parse(txDateTo.getText().toString()))))
									|| (tv == txDateTo 
									&& (new SimpleDateFormat("dd-MM-yyyy")
									.parse(getDate(year, month, day)).after(
											new SimpleDateFormat(
													"dd MMM yyyy")
													.parse(txDateFrom
															.getText()
															.toString())) || (new SimpleDateFormat(
											"dd-MM-yyyy")
											.parse(getDate(year, month, day))
											.compareTo(new SimpleDateFormat(
													"dd MMM yyyy")
													.parse(txDateFrom
															.getText().toString())) == 0)))) {
								try {
									tv.setText(convertDisplaySDF(getDate(year,
											month, day)));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// Checks by view id rather than by reference;
								// R.id.add_spot_tx_date_1 is txDateFrom's id, so any other field
								// counts as the end date.
								if(tv.getId() == R.id.add_spot_tx_date_1){
									apiStartDate = getApiDate(year, month, day);
								} else{
									apiEndDate = getApiDate(year, month, day);
								}
								
								dialog.cancel();
							} else {
								// Equal dates were already accepted above, so an end date only
								// reaches here when it is strictly before the start date, as does
								// a start date after the chosen end date. Every other rejection
								// gets the start-date message.
								if ((tv == txDateTo && (!new SimpleDateFormat("dd-MM-yyyy")
										.parse(getDate(year, month, day))
										.after(new SimpleDateFormat("dd MMM yyyy")
												.parse(txDateFrom.getText()
														.toString()))))
										|| (tv == txDateFrom && txDateTo.getText().length() > 0 && new SimpleDateFormat("dd-MM-yyyy")
										.parse(getDate(year, month, day)).after(new SimpleDateFormat("dd MMM yyyy")
												.parse(txDateTo.getText().toString()))))
									alert("Kesalahan", "Tanggal selesai pemasangan tidak boleh sebelum tanggal mulai pemasangan", null);
								else
									alert("Kesalahan", "Tanggal mulai pemasangan tidak boleh dimulai sebelum hari ini", null);
							}

						} catch (ParseException e) {
							e.printStackTrace();
							alert("Kesalahan", "Mohon isi informasi tanggal mulai pemasangan", null);
						}
					}
				}).show();
	}

	/**
	 * Produces "d-m-y" without zero padding, for example day 5 and month 3 give "5-3-" plus the
	 * year, and also leaves the result in the date field.
	 */
	private String getDate(int y, int m, int d) {
		date = d + "-" + m + "-" + y;
		return date;
	}
	
	/**
	 * Same parts as getDate in year-first order, also unpadded.
	 */
	private String getApiDate(int y, int m, int d) {
		return y + "-" + m + "-" + d;
	}

	/**
	 * Every call in this class passes a null intent, so OK only dismisses. A non-null intent would
	 * be started before the dialog closes.
	 */
	void alert(String title, String message, @Nullable final Intent intent) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (intent != null)
							startActivity(intent);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Greys out and disables each field, so the record's values can be seen but not edited.
	 */
	void killEditTexts(EditText[] editTexts) {
		for (int i = 0; i < editTexts.length; i++) {
			editTexts[i].setBackgroundResource(R.drawable.bg_tx_form_dead);
			editTexts[i].setTextColor(Color.parseColor("#CCCCCC"));
			editTexts[i].setEnabled(false);
		}
	}

	/**
	 * The two arrays are parallel: the selected position indexes lama, so the placeholder at
	 * position 0 maps to "0", which the enter button rejects, and "3 tahun" at position 3 maps to
	 * "3".
	 */
	void subscribingPeriodData() {
		String[] periode = { "Lama berlangganan ", "1 tahun", "2 tahun",
				"3 tahun", "4 tahun", "5 tahun" };
		final String[] lama = { "0", "1", "2", "3", "4", "5" };

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, periode);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subscribingPeriod.setAdapter(dataAdapter);
		subscribingPeriod.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				resultSubsPeriod = lama[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * The fax, NPWP and company fax getters must return non-null strings because equalsIgnoreCase
	 * is called on them. A stored "0" is shown as an empty field, and postData turns an empty
	 * field back into "0", so those values survive the round trip.
	 */
	void setData(){

		buy.setChecked(true);
		nameLoc.setText(model.getName());
		addressLoc.setText(model.getAddress());
		phoneLoc.setText(model.getPhone());
		if (!model.getFax().equalsIgnoreCase("0")) {
			faxLoc.setText(model.getFax());
		} else {
			faxLoc.setText("");
		}
		email.setText(model.getEmail());
		nameCompany.setText(model.getCompany_name());
		addressCompany.setText(model.getCompany_address());
		if (!model.getNpwp().equalsIgnoreCase("0")) {
			NPWP.setText(model.getNpwp());
		} else {
			NPWP.setText("");
		}
		phoneCompany.setText(model.getCompany_phone());
		if (!model.getCompany_fax().equalsIgnoreCase("0")) {
			faxCompany.setText(model.getCompany_fax());
		} else {
			faxCompany.setText("");
		}

		// The upload area is hidden and the stored medium-size image is shown in its place.
		uploadPhoto.setVisibility(View.GONE);
		imageVenue.setVisibility(View.VISIBLE);
		imageLoader.displayImage(model.getImage_medium_url(), imageVenue, options);
		
		// The send box follows the record: "0" unchecks it and any other non-null value checks it.
		checkboxStatus(send, model.getSend_presentation());
		
		EditText[] fields = new EditText[] { nameLoc, addressLoc, phoneLoc, faxLoc,
				email, nameCompany, addressCompany, NPWP, phoneCompany,
				faxCompany };

		killEditTexts(fields);
	}
	
	void checkboxStatus(CheckBox checkBox, String value){
		if (value.equalsIgnoreCase("0")) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
	}

	/**
	 * Builds the request for AddSpotConfirm; every value is a string, and empty optional fields
	 * are sent as "0".
	 */
	void postData() throws Exception {

		Request req = new Request(AddSpotConfirm.class);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_id", model.getProduct_id());
		params.put("spot_id", model.getId());
		params.put("name", nameLoc.getText().toString());
		params.put("address", addressLoc.getText().toString());
		params.put("phone", phoneLoc.getText().toString());
		if (!faxLoc.getText().toString().equalsIgnoreCase("")) {
			params.put("fax", faxLoc.getText().toString());
		} else {
			params.put("fax", "0");
		}
		params.put("email", email.getText().toString());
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
		// The shown "dd MMM yyyy" texts are converted here, and a ParseException propagates to the
		// enter button's handler, so the confirm page is not started.
		if (buy.isChecked()) {
			params.put("subscription_period", resultSubsPeriod);
			params.put("installation_date_start",
					convertSDF(txDateFrom.getText().toString()));
			params.put("installation_date_end",
					convertSDF(txDateTo.getText().toString()));
		} else {
			params.put("subscription_period", "0");
			// The all-zero dates and "0" period are what the request carries when buying is off.
			params.put("installation_date_start", "0000-00-00");
			params.put("installation_date_end", "0000-00-00");
		}
		params.put("spot_image", model.getImage());
		params.put("lat", "0");
		params.put("lon", "0");
		// front_id is the user id, an underscore and the current time in whole seconds, because
		// the division by 1000 drops the milliseconds. An empty user id still gives a leading
		// underscore.
		params.put("front_id", userid + "_"
				+ (System.currentTimeMillis() / 1000));
		req.putExtra("type", "spotbuy");
		req.putExtra("params", params);
		// 800 is the code onFragmentResult checks for to forward the confirm page's result.
		startFragmentForResult(req, 800);
	}

	/**
	 * Maps a box to the "1"/"0" flags the request uses for send_presentation and buying.
	 */
	String checkers(CheckBox checkBox) {
		if (checkBox.isChecked()) {
			return "1";
		} else {
			return "0";
		}
	}
	
	/**
	 * EditText and Button extend TextView, so the "edittext" and "button" tags reach them too. A
	 * leaf with no tag throws a NullPointerException in its own call, and the empty catch swallows
	 * it there, so its siblings are still visited.
	 */
	void overrideFonts(View v, String tag, Typeface font) { // Set font on every TextView whose tag matches, without referencing each one
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(child, tag, font);
				}
			} else if (v instanceof TextView) {
				if (v.getTag().toString().equalsIgnoreCase(tag)) {
					((TextView) v).setTypeface(font);
				}
			}
		} catch (Exception e) {

		}
	}
	
	private void initImageLoader() {

		int memoryCacheSize;
		// getMemoryClass gives the per-app heap limit in megabytes. One eighth of it becomes the
		// cache size, for example 64 MB gives 8 MB, or 8,388,608 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) getActivity().getSystemService(
					Context.ACTIVITY_SERVICE)).getMemoryClass();
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}

		// Five low-priority loader threads, newest requests first (LIFO), and RGB_565 bitmaps use
		// 2 bytes per pixel instead of 4. The FIFO cache limit is the computed size minus
		// 1,000,000 bytes, so the 2 MB fallback leaves 1,097,152 bytes.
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
		ImageLoader.getInstance().init(config);
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Request data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// Results with other codes, or without OK, leave this page open.
		if (resultCode == Activity.RESULT_OK && requestCode == 800) {
			Request req = new Request();
			// Only the "datajson" extra is passed on, then finish closes this page so the caller
			// receives it.
			req.putExtra("datajson",  data.getStringExtra("datajson"));
			setResult(Activity.RESULT_OK, req);
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports a view of this page each time it comes to the foreground, under the name from
		// screenName.
		ResellerMainApplication.getInstance().trackScreenView(
				screenName());
	}

	/** The name this page's screen views are reported under. */
	String screenName() {
		return "Spot Buying Screen";
	}
}
