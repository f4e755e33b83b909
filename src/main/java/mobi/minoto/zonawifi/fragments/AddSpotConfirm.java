/*
 * Shows a read-only summary of a spot registration that arrives as the request's "params" map and
 * "photo" file, and submits it when the user confirms. onCreateView reads those extras, fills the
 * value labels and wires two buttons: cancel goes back, and enter either stores the map as an
 * unsubmitted row in a local SQLite table when there is no connection, or sends it to the server.
 * Requests whose "type" is "spotbuy" are sent as a plain post; all others are sent as a multipart
 * upload that includes the photo. When the response has "result" "OK" and the spot's "buy" is "1"
 * or "0", the raw response goes back under "datajson" with RESULT_OK and the fragment finishes;
 * other error replies show the server's "msg". Each local database helper opens and closes the
 * database file itself, so one helper's call needs no setup from another.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.api.UploaderEditTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.AddSpotResponseModel;

import org.json.JSONObject;

public class AddSpotConfirm extends MasterFragment {

	/**
	 * The tx-prefixed labels are only looked up here and never given text, while the unprefixed
	 * ones are filled from the parameters map in onCreateView.
	 */
	TextView txNameLoc, nameLoc, txAddressLoc, addressLoc, txPhoneLoc,
			phoneLoc, txFaxLoc, faxLoc, txEmail, email, txNameCompany,
			nameCompany, txAddressCompany, addressCompany, txNpwp, npwp,
			txPhoneCompany, phoneCompany, txFaxCompany, faxCompany, txSend,
			send, txBuy, buy, txSubsPeriod, subsPeriod, txInstallationDate,
			installationDate, title;
	Button enter, cancel;
	/**
	 * The Request that opened this fragment; "history", "params" and "photo" are read once in
	 * onCreateView, while "type" is read again from getRequest() on each confirm click.
	 */
	Request request;
	Typeface col1;
	Typeface col2;
	SharedPreferences mPrefs;
	String userid;
	/**
	 * Form values keyed by field name; the same keys feed the labels, the server request and the
	 * local table columns. "fax", "npwp", "company_fax", "buying" and "send_presentation" must be
	 * non-null, because equalsIgnoreCase is called on them directly.
	 */
	HashMap<String, String> parameters;
	File photo;
	View view;
	private Activity mActivity;

	/**
	 * Valid only between openLokalZWdb and closeLokalZWdb; each helper that touches the table
	 * opens and closes it around its own work.
	 */
	SQLiteDatabase mydb;

	/**
	 * Set by getdbId to the highest id in tbl_addspot; it keeps its previous value, initially
	 * null, when the table is empty.
	 */
	String mylastAddSpotId;
	boolean isHistory = false;

	/**
	 * Reports a screen view on every resume, not only on the first display.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ResellerMainApplication.getInstance().trackScreenView("Add Spot Confirm Screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// userid falls back to "" when no login is stored, and that value is written into every
		// offline row.
		mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT,
				Context.MODE_PRIVATE);
		userid = mPrefs.getString("userid", "");

		request = getRequest();
		isHistory = request.getBooleanExtra("history", false);
		parameters = (HashMap<String, String>) request
				.getSerializableExtra("params");
		photo = (File) request.getSerializableExtra("photo");

		view = inflater.inflate(R.layout.add_spot_confirm, container, false);

		col1 = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");

		col2 = Typeface.createFromAsset(getActivity().getAssets(),
				"TitilliumWeb-Regular.ttf");

		title = (TextView) view.findViewById(R.id.add_confirm_title);
		txNameLoc = (TextView) view.findViewById(R.id.add_confirm_txNameLoc);
		nameLoc = (TextView) view.findViewById(R.id.add_confirm_nameLoc);
		txAddressLoc = (TextView) view
				.findViewById(R.id.add_confirm_txAddressLoc);
		addressLoc = (TextView) view.findViewById(R.id.add_confirm_addressLoc);
		txPhoneLoc = (TextView) view.findViewById(R.id.add_confirm_txPhoneLoc);
		phoneLoc = (TextView) view.findViewById(R.id.add_confirm_phoneLoc);
		txFaxLoc = (TextView) view.findViewById(R.id.add_confirm_txFaxLoc);
		faxLoc = (TextView) view.findViewById(R.id.add_confirm_faxLoc);
		txEmail = (TextView) view.findViewById(R.id.add_confirm_txEmail);
		email = (TextView) view.findViewById(R.id.add_confirm_email);
		txNameCompany = (TextView) view
				.findViewById(R.id.add_confirm_txNameCompany);
		nameCompany = (TextView) view.findViewById(R.id.add_confirm_nameCompany);
		txAddressCompany = (TextView) view
				.findViewById(R.id.add_confirm_txAddressCompany);
		addressCompany = (TextView) view
				.findViewById(R.id.add_confirm_addressCompany);
		txNpwp = (TextView) view.findViewById(R.id.add_confirm_txNpwp);
		npwp = (TextView) view.findViewById(R.id.add_confirm_npwp);
		txPhoneCompany = (TextView) view
				.findViewById(R.id.add_confirm_txPhoneCompany);
		phoneCompany = (TextView) view
				.findViewById(R.id.add_confirm_phoneCompany);
		txFaxCompany = (TextView) view
				.findViewById(R.id.add_confirm_txFaxCompany);
		faxCompany = (TextView) view.findViewById(R.id.add_confirm_faxCompany);
		txSend = (TextView) view.findViewById(R.id.add_confirm_txSend);
		send = (TextView) view.findViewById(R.id.add_confirm_send);
		txBuy = (TextView) view.findViewById(R.id.add_confirm_txBuy);
		buy = (TextView) view.findViewById(R.id.add_confirm_buy);
		txSubsPeriod = (TextView) view
				.findViewById(R.id.add_confirm_txSubsPeriod);
		subsPeriod = (TextView) view.findViewById(R.id.add_confirm_subsPeriod);
		txInstallationDate = (TextView) view
				.findViewById(R.id.add_confirm_txInstallationDate);
		installationDate = (TextView) view
				.findViewById(R.id.add_confirm_installationDate);

		nameLoc.setText(parameters.get("name"));
		addressLoc.setText(parameters.get("address"));
		phoneLoc.setText(parameters.get("phone"));
		// A value of "0" marks an absent fax, npwp or company fax and is shown as "-"; any other
		// value, including "", is shown as given.
		if (parameters.get("fax").equalsIgnoreCase("0")) {
			faxLoc.setText("-");
		} else {
			faxLoc.setText(parameters.get("fax"));
		}

		email.setText(parameters.get("email"));
		nameCompany.setText(parameters.get("company_name"));
		addressCompany.setText(parameters.get("company_address"));
		if (parameters.get("npwp").equalsIgnoreCase("0")) {
			npwp.setText("-");
		} else {
			npwp.setText(parameters.get("npwp"));
		}

		phoneCompany.setText(parameters.get("company_phone"));
		if (parameters.get("company_fax").equalsIgnoreCase("0")) {
			faxCompany.setText("-");
		} else {
			faxCompany.setText(parameters.get("company_fax"));
		}
		send.setText(yesno(parameters.get("send_presentation")));
		buy.setText(yesno(parameters.get("buying")));

		// When buying is "0", both the installation range and the subscription period show "-".
		// Otherwise the two dates are reformatted and joined as "start - end".
		if (parameters.get("buying").equalsIgnoreCase("0")) {
			installationDate.setText("-");
			subsPeriod.setText("-");

		} else {
			// A parse failure only logs the stack trace and leaves the label with its layout text;
			// subsPeriod is still set, because it comes after the try.
			try {
				installationDate.setText(convertSDF(parameters
						.get("installation_date_start"))
						+ " - "
						+ convertSDF(parameters.get("installation_date_end")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			subsPeriod.setText(subsPeriodProcess(parameters
					.get("subscription_period")));
		}

		enter = (Button) view.findViewById(R.id.add_confirm_enterData);
		cancel = (Button) view.findViewById(R.id.add_confirm_cancel);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		// Both branches save locally when offline and differ only in the online call.
		// getStringExtra("type") must not be null, or the click throws before anything is sent or
		// saved.
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// offline: keep the data locally for a later sync
				if (!getRequest().getStringExtra("type").equalsIgnoreCase(
						"spotbuy")) {
					if (!isOnline()) {
						// The alert's OK button closes the fragment with an empty "datajson", so
						// the caller sees RESULT_OK even though nothing reached the server.
						alert("Data yang Anda masukkan disimpan di aplikasi Anda. Jangan lupa lakukan sinkronisasi ketika telah terhubung dengan internet untuk mengirimkan data kepada kami");
						saveZwdb();
					} else {
						postData();
					}
				} else {
					if (!isOnline()) {
						alert("Data yang Anda masukkan disimpan di aplikasi Anda. Jangan lupa lakukan sinkronisasi ketika telah terhubung dengan internet untuk mengirimkan data kepada kami");
						saveZwdb();
					} else {
						postBuyData();
					}
				}

			}
		});

		// Only TextViews whose tag is "col1" or "col2" receive a font; untagged ones keep their
		// layout typeface.
		overrideFonts(view, "col1", col1);
		overrideFonts(view, "col2", col2);
		return view;
	}

	/**
	 * Shows msg under a blank title; OK only dismisses the dialog, and the title argument is not
	 * used.
	 */
	void normalAlert(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setTitle("");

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
	 * Finishes the whole host activity, not only this fragment.
	 */
	void finishActivity() {
		getActivity().finish();
	}

	/**
	 * OK sets RESULT_OK with an empty "datajson" and finishes. Because the dialog is cancelable,
	 * leaving it with back skips that listener, and the fragment stays open.
	 */
	void alert(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setTitle("Koneksi Internet Tidak Tersedia");
		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Request request = new Request();
						request.putExtra("datajson", "");
						setResult(Activity.RESULT_OK, request);
						finish();
					}
				}).show();
	}

	/**
	 * OK only dismisses the dialog, so the fragment stays open and the user can press enter again.
	 */
	void error(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setTitle("Konfirmasi Pemesanan");
		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(true)

				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				})

				.show();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * A new detector is built on each call, so the check reflects connectivity at the moment of
	 * the click.
	 */
	boolean isOnline() {
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		return cd.isConnectingToInternet();
	}

	/**
	 * Opens the file at the helper's path directly; openOrCreateDatabase creates an empty file if
	 * none exists but creates no tables.
	 */
	void openLokalZWdb() {
		mydb = SQLiteDatabase.openOrCreateDatabase(new File(
				MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
	}

	/**
	 * Throws if openLokalZWdb has not run first, because mydb is still null.
	 */
	void closeLokalZWdb() {
		mydb.close();
	}

	/**
	 * Parses "yyyy-MM-dd" and formats "dd MMMM yyyy" in the device's default locale, so month 03
	 * comes out as that locale's full name for March. Input that does not start with that pattern
	 * throws ParseException to the caller.
	 */
	String convertSDF(String input) throws Exception {
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy");

		Date date;

		date = inputFormat.parse(input);

		return outputFormat.format(date);
	}

	/**
	 * Builds one row from the map, storing "spot_image" under the column spot_image_path, and adds
	 * submitted 0, the userid and today's date as created_date. A key missing from the map is
	 * stored as NULL.
	 */
	void saveZwdb() {
		openLokalZWdb();
		ContentValues myCv = new ContentValues();
		myCv.put("product_id", parameters.get("product_id"));
		myCv.put("name", parameters.get("name"));
		myCv.put("address", parameters.get("address"));
		myCv.put("phone", parameters.get("phone"));
		myCv.put("fax", parameters.get("fax"));
		myCv.put("email", parameters.get("email"));
		myCv.put("company_name",
				parameters.get("company_name"));
		myCv.put("company_address",
				parameters.get("company_address"));
		myCv.put("npwp", parameters.get("npwp"));
		myCv.put("company_phone",
				parameters.get("company_phone"));
		myCv.put("company_fax", parameters.get("company_fax"));
		myCv.put("send_presentation",
				parameters.get("send_presentation"));
		myCv.put("buying", parameters.get("buying"));
		myCv.put("billing_address",
				parameters.get("billing_address"));
		myCv.put("subscription_period",
				parameters.get("subscription_period"));
		myCv.put("installation_date_start",
				parameters.get("installation_date_start"));
		myCv.put("installation_date_end",
				parameters.get("installation_date_end"));
		myCv.put("spot_image_path", parameters.get("spot_image"));
		myCv.put("lat", parameters.get("lat"));
		myCv.put("lon", parameters.get("lon"));
		// 0 marks the row as not yet sent; updateflag later changes this flag by row id.
		myCv.put("submitted", 0);
		myCv.put("userid", userid);
		myCv.put("created_date", new SimpleDateFormat(
				"yyyy-MM-dd").format(new Date()));
		myCv.put("front_id", parameters.get("front_id"));

		mydb.insert(MyDB_ZonaWifiHelper.TABEL_ADDSPOT, null, myCv);
		closeLokalZWdb();
	}

	/**
	 * Writes the same columns as saveZwdb except front_id, onto every row whose spot_id equals
	 * spotid. It also resets submitted to 0 and created_date to today, so an updated row counts as
	 * unsent again.
	 */
	void updateZwdb(String spotid) {
		openLokalZWdb();
		ContentValues myCv = new ContentValues();
		myCv.put("product_id", parameters.get("product_id"));
		myCv.put("name", parameters.get("name"));
		myCv.put("address", parameters.get("address"));
		myCv.put("phone", parameters.get("phone"));
		myCv.put("fax", parameters.get("fax"));
		myCv.put("email", parameters.get("email"));
		myCv.put("company_name",
				parameters.get("company_name"));
		myCv.put("company_address",
				parameters.get("company_address"));
		myCv.put("npwp", parameters.get("npwp"));
		myCv.put("company_phone",
				parameters.get("company_phone"));
		myCv.put("company_fax", parameters.get("company_fax"));
		myCv.put("send_presentation",
				parameters.get("send_presentation"));
		myCv.put("buying", parameters.get("buying"));
		myCv.put("billing_address",
				parameters.get("billing_address"));
		myCv.put("subscription_period",
				parameters.get("subscription_period"));
		myCv.put("installation_date_start",
				parameters.get("installation_date_start"));
		myCv.put("installation_date_end",
				parameters.get("installation_date_end"));
		myCv.put("spot_image_path", parameters.get("spot_image"));
		myCv.put("lat", parameters.get("lat"));
		myCv.put("lon", parameters.get("lon"));
		myCv.put("submitted", 0);
		myCv.put("userid", userid);
		myCv.put("created_date", new SimpleDateFormat(
				"yyyy-MM-dd").format(new Date()));

		mydb.update(MyDB_ZonaWifiHelper.TABEL_ADDSPOT, myCv,
				"spot_id=" + spotid, null);
		closeLokalZWdb();
	}

	/**
	 * Uses the literal table name tbl_addspot rather than the helper constant. The descending
	 * order with limit 1 means the loop runs at most once, and it reads the largest id, not the
	 * row this fragment inserted.
	 */
	void getdbId() {
		openLokalZWdb();
		Cursor crs = mydb
				.rawQuery(
						"select id as 'mylastid' from tbl_addspot order by id desc limit 1",
						null);
		while (crs.moveToNext()) {
			mylastAddSpotId = crs.getString(crs
					.getColumnIndex("mylastid"));
		}
		crs.close();
		closeLokalZWdb();
	}

	/**
	 * "" becomes "-", and "2" becomes "2 tahun"; a null input throws.
	 */
	String subsPeriodProcess(String input) {
		String output = "";
		if (input.equalsIgnoreCase("")) {
			output = "-";
		} else {
			output = input + " tahun";
		}

		return output;
	}

	/**
	 * Only "0" maps to "Tidak"; every other string, including "", maps to "Ya". A null input
	 * throws.
	 */
	String yesno(String input) {
		String output = "";
		if (input.equalsIgnoreCase("0")) {
			output = "Tidak";
		} else {
			output = "Ya";
		}

		return output;
	}

	/**
	 * Sets the submitted flag of the row with this id to flagbaru, for example 1 after a
	 * successful send.
	 */
	void updateflag(int id, int flagbaru) {
		openLokalZWdb();
		mydb.execSQL("UPDATE " + MyDB_ZonaWifiHelper.TABEL_ADDSPOT
				+ " SET submitted= " + flagbaru + " WHERE id"
				+ " = " + id);
		mydb.rawQuery("SELECT * FROM "
				+ MyDB_ZonaWifiHelper.TABEL_ADDSPOT + " WHERE id"
				+ " = " + id, null);

		closeLokalZWdb();
	}

	/**
	 * Sends the map to the edit endpoint without the photo. Response keys are read with getString,
	 * so a missing key throws JSONException out of onProgressUpdate before any result is set.
	 */
	void postBuyData() {
		new ApiPostTask(getActivity(), URLConstant._EDIT_SPOT, parameters, true,2) {
			@Override
			protected void onProgressUpdate(final String response) throws Exception{

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject spot_data = data.getJSONObject("spot_data");

					AddSpotResponseModel model = new AddSpotResponseModel();
					model.setEstimasi_komisi(spot_data
							.getString("estimasi_komisi"));
					model.setReseller_id(spot_data.getString("reseller_id"));
					model.setProduct_id(spot_data.getString("product_id"));
					model.setName(spot_data.getString("name"));
					model.setAddress(spot_data.getString("address"));
					model.setPhone(spot_data.getString("phone"));
					model.setFax(spot_data.getString("fax"));
					model.setEmail(spot_data.getString("email"));
					model.setCompany_name(spot_data.getString("company_name"));
					model.setCompany_address(spot_data
							.getString("company_address"));
					model.setNpwp(spot_data.getString("npwp"));
					model.setCompany_phone(spot_data
							.getString("company_phone"));
					model.setCompany_fax(spot_data.getString("company_fax"));
					model.setSend_presentation(spot_data
							.getString("send_presentation"));
					model.setBuy(spot_data.getString("buy"));
					model.setBilling_address(spot_data
							.getString("billing_address"));
					model.setSubscription_period(spot_data
							.getString("subscription_period"));
					model.setInstallation_date_start(spot_data
							.getString("installation_date_start"));
					model.setInstallation_date_end(spot_data
							.getString("installation_date_end"));
					model.setStatus(spot_data.getString("status"));
					model.setImage(spot_data.getString("image"));

					model.setTotal_transaction(data
							.getString("total_transaction"));
					model.setTarget_transaction(data
							.getString("target_transaction"));
					model.setMotivation_txt(data.getString("motivation_txt"));

					
					// Refreshes mylastAddSpotId from the local table before the fragment closes.
					getdbId();
					
					// Both branches post the same runnable. new Handler() binds to the calling
					// thread's Looper, so this callback must run on a thread that has one;
					// setResult and finish then run on a later pass of that loop.
					if (model.getBuy().equalsIgnoreCase("1")) {
						
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								
								Request request = new Request();
								request.putExtra("datajson",
										response);
								setResult(Activity.RESULT_OK,
										request);
								finish();
							}
						});
						
					} else if (model.getBuy().equalsIgnoreCase("0")) {
						
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								
								Request request = new Request();
								request.putExtra("datajson",
										response);
								setResult(Activity.RESULT_OK,
										request);
								finish();
							}
						});

						
					}
				} else {
							// The server's "msg" is shown, and the fragment stays open for a
							// retry.
							error(jsonObject.getString("msg"));
						
				}

			}
		}.execute();
	}

	/**
	 * Posts to the add-spot endpoint, unlike postBuyData, which posts to the edit endpoint.
	 */
	void postData() {
		// Uploads the file photo as the "spot_image" part together with the parameters. photo must not
		// be null, because photo.getPath() is read here.
		new UploaderEditTask(URLConstant._ADD_SPOT, getActivity(), photo,
				"spot_image", parameters, true, photo.getPath()) {
			// Upload progress and upload failures produce no feedback on this screen.
			@Override
			protected void onProgressBarUpdate(Integer... args) throws Exception {
			}

			@Override
			protected void onProgressError(boolean b) throws Exception {
			}

			// Parses the reply like postBuyData but does not call getdbId. A "buy" value other
			// than "1" or "0", or an exception while choosing the branch, shows the server's "msg"
			// instead of closing.
			@Override
			protected void onProgressUpdate(final String response) throws Exception{

				JSONObject jsonObject = new JSONObject(response);

				if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject spot_data = data.getJSONObject("spot_data");

					AddSpotResponseModel model = new AddSpotResponseModel();
					model.setEstimasi_komisi(spot_data
							.getString("estimasi_komisi"));
					model.setReseller_id(spot_data.getString("reseller_id"));
					model.setProduct_id(spot_data.getString("product_id"));
					model.setName(spot_data.getString("name"));
					model.setAddress(spot_data.getString("address"));
					model.setPhone(spot_data.getString("phone"));
					model.setFax(spot_data.getString("fax"));
					model.setEmail(spot_data.getString("email"));
					model.setCompany_name(spot_data.getString("company_name"));
					model.setCompany_address(spot_data
							.getString("company_address"));
					model.setNpwp(spot_data.getString("npwp"));
					model.setCompany_phone(spot_data
							.getString("company_phone"));
					model.setCompany_fax(spot_data.getString("company_fax"));
					model.setSend_presentation(spot_data
							.getString("send_presentation"));
					model.setBuy(spot_data.getString("buy"));
					model.setBilling_address(spot_data
							.getString("billing_address"));
					model.setSubscription_period(spot_data
							.getString("subscription_period"));
					model.setInstallation_date_start(spot_data
							.getString("installation_date_start"));
					model.setInstallation_date_end(spot_data
							.getString("installation_date_end"));
					model.setStatus(spot_data.getString("status"));
					model.setImage(spot_data.getString("image"));

					model.setTotal_transaction(data
							.getString("total_transaction"));
					model.setTarget_transaction(data
							.getString("target_transaction"));
					model.setMotivation_txt(data.getString("motivation_txt"));

					try {
						
						if (model.getBuy().equalsIgnoreCase("1")) {
							
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									
									Request request = new Request();
									request.putExtra("datajson",
											response);
									setResult(Activity.RESULT_OK,
														request);
									finish();
								}
							});
							
						} else if (model.getBuy().equalsIgnoreCase("0")) {
							
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									
									Request request = new Request();
									request.putExtra("datajson",
											response);
									setResult(Activity.RESULT_OK,
														request);
									finish();
								}
							});

							
						}
						else{
								error(jsonObject.getString("msg"));
						}
						
					} catch (Exception e) {
						error(jsonObject.getString("msg"));
					}

				} else {
					error(jsonObject.getString("msg"));
				}

		
			}

		}.execute();

	}

	// applies the font to every TextView under v whose tag matches
	private void overrideFonts(final View v, final String tag, Typeface font) {
		// Recurses depth-first through every ViewGroup. Buttons are TextViews too, so a tagged
		// button also gets the font, and tags are compared without regard to case. A TextView
		// without a tag throws inside its own call, where that call's empty catch swallows it, so
		// the view is skipped and its siblings are still visited.
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(child, tag, font);
				}

			} else if (v instanceof TextView) {

				if (v.getTag().toString().equalsIgnoreCase(tag))
					((TextView) v).setTypeface(font);

			}

		} catch (Exception e) {
		}
	}

}
