/*
 * Shows a reseller's transaction history as a list under a header that holds the transaction
 * count, an estimated commission total and a month filter. With a connection, rows are fetched
 * from the server, the local SQLite cache table is replaced with them, and the list is reloaded
 * from that table. Offline, the cached rows are shown, or an alert appears if there are none. The
 * spinner offers each month found in the cache, and the OK button switches the list to that month
 * or back to all rows. Each load also rewrites the header totals, and the data field keeps the
 * shown rows so adapter taps can open detail, buying or cancellation screens by position.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.adapter.HistoryAdapter;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.HistoryModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's click callback, so row taps come back through onClickHistoryAdapter
 * with the tapped row's id string and position.
 */
public class History extends MasterFragment implements HistoryAdapter.setOnClickHistoryAdapter
{
	ListView listView;
	ViewGroup header;
	View view;
	HistoryAdapter adapter;
	/**
	 * Rows parsed from the last server response; getData clears and refills it, and in the offline
	 * path it receives the cached rows.
	 */
	ArrayList<HistoryModel> dataAdapter = new ArrayList<>();

	/**
	 * Opened in onCreate and handed to inactiveAlert when the server answers with code 451.
	 */
	SharedPreferences mPrefs;

	TextView totalTransaksi;
	TextView estimasiKomisi;
	TextView title;
	Spinner monthSp;
	Button ok;

	/**
	 * Handle for the offline database file. Every helper opens it, uses it and closes it again, so
	 * helpers run one after another and never nested inside each other.
	 */
	SQLiteDatabase mydb;
	/**
	 * Rows the list currently shows; it is reassigned whenever the adapter is refilled, so
	 * positions from click callbacks index into it.
	 */
	ArrayList<HistoryModel> data;

	/**
	 * Row count of the last non-empty server response; writeToTable loops up to this count rather
	 * than up to the list size.
	 */
	int totalRow = 0;
	/**
	 * Empty until the spinner reports a selection, the literal "Sepanjang waktu" for the first
	 * entry, otherwise a raw "yyyy-MM" prefix as stored in created_date.
	 */
	String dataMonth = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Opened here, before any view exists, because getData's response handler needs it.
		mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT,Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Forces the resources and the JVM default locale to Indonesian; that default locale then
		// drives the month names the spinner formats and the number grouping of the commission
		// total. If setting it throws, the catch applies the en_GB/UK pair in the same way.
		try {
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = new Locale("in", "ID");
			res.updateConfiguration(conf, dm);
			Locale locale = new Locale("in", "ID");
			Locale.setDefault(locale);
		} catch (Exception e){
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = new Locale("en_GB", "UK");
			res.updateConfiguration(conf, dm);
			Locale locale = new Locale("en_GB", "UK");
			Locale.setDefault(locale);
		}

		// The header is inflated with listView as its parent for layout params but not attached,
		// then added as a header view so it scrolls together with the rows.
		view = inflater.inflate(R.layout.history_listview, null);
		listView = (ListView) view.findViewById(R.id.history_listItem);
		header = (ViewGroup) inflater.inflate(R.layout.history_form, listView, false);
		adapter=new HistoryAdapter(getActivity(), R.layout.history_item);
		// Registers this fragment so the adapter can report taps to onClickHistoryAdapter.
		adapter.registerForListener(this);
		listView.addHeaderView(header);
		listView.setAdapter(adapter);

		totalTransaksi = (TextView)header.findViewById(R.id.history_totalTransaksi);
		estimasiKomisi = (TextView)header.findViewById(R.id.history_estimasiKomisi);
		monthSp = (Spinner)header.findViewById(R.id.history_period);
		ok = (Button)header.findViewById(R.id.history_ok);


		// Apply typefaces to the tagged TextViews in the header
		Typeface col1 = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Light.ttf");
		Typeface col2 = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
		Typeface arrow = Typeface.createFromAsset(getActivity().getAssets(), "NPL-Icon.ttf");
		// Each call walks the whole header tree, and only TextViews whose tag equals the given
		// string get that font.
		overrideFonts(header,"col1",col1);
		overrideFonts(header,"col2",col2);
		overrideFonts(header,"arrow",arrow);

		// Online, the list fills asynchronously from the server. Offline, the cached table is
		// shown, or an alert appears when it holds no rows.
		if (isOnline())
		{
			getData();
		}
		else
		{
			// Each getDataFromDB call rereads the whole table and rewrites the header totals, so
			// this branch reads the table three times.
			if (getDataFromDB().size() > 0)
			{
				dataAdapter.addAll(getDataFromDB());
				adapter.addAll(getDataFromDB());
				adapter.notifyDataSetChanged();
			}
			else
			{
				alert(getString(R.string.history_title_alert), getString(R.string.history_no_tx_alert));
			}
		}

		// Runs right away, before the asynchronous getData has answered. So the spinner months and
		// `data` reflect the cache as it was. getData reassigns `data` and rebuilds the spinner
		// once the response is stored.
		data = getDataFromDB();
		generateSpinner();

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Sepanjang waktu" shows the full cache again; an empty dataMonth means no
				// selection has been reported yet, so the click does nothing.
				if (dataMonth.equalsIgnoreCase("Sepanjang waktu"))
				{
					data = getDataFromDB();
					adapter.clear();
					adapter.addAll(data);
					adapter.notifyDataSetChanged();
				}
				else
				{
					if (!dataMonth.equalsIgnoreCase(""))
					{
						adapter.clear();
						data = showHistoryOnlyMonth(dataMonth);
						adapter.addAll(data);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		return view;
	}

	/**
	 * Returns one "yyyy-MM" string for each distinct month found in the first seven characters of
	 * created_date; an empty table gives an empty list.
	 */
	ArrayList<String> monthData(){
		ArrayList<String> data = new ArrayList<>();

		openLokalZWdb();
		String mquery = "select substr(created_date, 1, 7) as mdate from tbl_history " +
				"group by substr(created_date, 1, 7)";

		Cursor c = mydb.rawQuery(mquery, null);

		if (c!=null && c.getCount()>0)
		{
			while (c.moveToNext())
			{
			data.add(c.getString(c.getColumnIndex("mdate")));
			}
		}

		closeLokalZWdb();

		return data;
	}

	void generateSpinner()
	{
		final ArrayList<String> dataArray = monthData();
		ArrayList<String> displayArray = new ArrayList<>();

		// Display entry 0 stands for all time, so display position p maps to dataArray position
		// p-1 in the listener below.
		displayArray.add("Sepanjang waktu");

		for (int i=0; i<dataArray.size(); i++)
		{
			try
			{
				// Turns a stored "yyyy-MM" key into a full month name and year in the default
				// locale set in onCreateView; a key that fails to parse is logged and left out of
				// the display list.
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
				Date d = sdf1.parse(dataArray.get(i));
				displayArray.add(sdf.format(d));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		// A local ArrayAdapter of display strings; inside this method it shadows the dataAdapter
		// field.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,displayArray);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSp.setAdapter(dataAdapter);
		monthSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the all-time entry; position 2, for example, selects dataArray[1],
				// the raw key that showHistoryOnlyMonth matches against.
				if (position>0)
				{
					dataMonth = dataArray.get(position-1);
				}
				else
				{
					dataMonth = "Sepanjang waktu";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}

	/**
	 * Loads the cached rows whose created_date starts with the given prefix, using LIKE with a
	 * trailing %, and refreshes the header totals from that subset before returning it.
	 */
	ArrayList<HistoryModel> showHistoryOnlyMonth(String month)
	{
		openLokalZWdb();
		ArrayList<HistoryModel> data = new ArrayList<>();
		String mquery = "select * from tbl_history where created_date like ?";

		// The pattern is passed as a bound argument, so the month string never becomes part of the
		// SQL text.
		Cursor c = mydb.rawQuery(mquery, new String[] { month + "%" });

		while (c.moveToNext())
		{
			if (c!=null && c.getCount()>0)
			{
				HistoryModel model = new HistoryModel();
				// The server id was stored in the spot_id column, so it is read back from there
				// into the model's id.
				model.setId(c.getString(c.getColumnIndex("spot_id")));
				model.setReseller_id(c.getString(c.getColumnIndex("reseller_id")));
				model.setProduct_id(c.getString(c.getColumnIndex("product_id")));
				model.setEstimasi_komisi(c.getString(c.getColumnIndex("estimasi_komisi")));
				model.setName(c.getString(c.getColumnIndex("name")));
				model.setAddress(c.getString(c.getColumnIndex("address")));
				model.setPhone(c.getString(c.getColumnIndex("phone")));
				model.setFax(c.getString(c.getColumnIndex("fax")));
				model.setEmail(c.getString(c.getColumnIndex("email")));
				model.setCompany_name(c.getString(c.getColumnIndex("company_name")));
				model.setCompany_phone(c.getString(c.getColumnIndex("company_phone")));
				model.setCompany_fax(c.getString(c.getColumnIndex("company_fax")));
				model.setCompany_address(c.getString(c.getColumnIndex("company_address")));
				model.setNpwp(c.getString(c.getColumnIndex("npwp")));
				model.setSend_presentation(c.getString(c.getColumnIndex("send_presentation")));
				model.setBuy(c.getString(c.getColumnIndex("buy")));
				model.setInstallation_date_start(c.getString(c.getColumnIndex("installation_date_start")));
				model.setInstallation_date_end(c.getString(c.getColumnIndex("installation_date_end")));
				model.setSubscription_period(c.getString(c.getColumnIndex("subscription_period")));
				model.setBilling_address(c.getString(c.getColumnIndex("billing_address")));
				model.setStatus(c.getString(c.getColumnIndex("status")));
				model.setCancel_reason(c.getString(c.getColumnIndex("cancel_reason")));
				model.setImage(c.getString(c.getColumnIndex("image")));
				model.setCreated_date(c.getString(c.getColumnIndex("created_date")));
				model.setModified_date(c.getString(c.getColumnIndex("modified_date")));
				model.setStatus_desc(c.getString(c.getColumnIndex("status_desc")));
				model.setImage_medium_url(c.getString(c.getColumnIndex("image_medium_url")));
				model.setImage_small_url(c.getString(c.getColumnIndex("image_small_url")));
				// Restores the alternating shade flag exactly as getData wrote it.
				model.setAbu2(c.getInt(c.getColumnIndex("abuabu")));
				data.add(model);
			}
		}

		closeLokalZWdb();

		// Total transaksi
		totalTransaksi.setText(data.size()+" Transaksi");

		// Estimasi komisi
		estimasiKomisi.setText("Rp " + DecimalFormat.getNumberInstance().format(estimasiKomisi(data)) + ",-");

		return data;
	}

	/**
	 * Delegates to ConnectionDetector from the HTTP library; the result chooses between a server
	 * fetch and the cache.
	 */
	boolean isOnline()
	{
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		return cd.isConnectingToInternet();
	}

	/**
	 * Looks in sqlite_master for a table named tbl_history; it opens and closes the shared handle
	 * itself, so it must not run while another helper holds it.
	 */
	boolean tableExists()
	{
		openLokalZWdb();
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'tbl_history'";
		Cursor cursor = mydb.rawQuery(query, null);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				//table exists
				cursor.close();
				closeLokalZWdb();
				return true;
			}
			cursor.close();
		}
		closeLokalZWdb();
		return false;
	}

	void openLokalZWdb()
	{
		// Opens the file at the helper's fixed offline path, creating the file if absent; no
		// schema is created here.
		mydb = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
	}

	void closeLokalZWdb()
	{
		mydb.close();
	}

	// Sets the font on every TextView carrying the given tag
	private void overrideFonts( View v, String tag, Typeface font )
	{
		try
		{
			// Recurses through every child, and each level has its own try, so a TextView with no
			// tag throws on getTag().toString(), is caught at that level, and its siblings are
			// still processed.
			if (v instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++)
				{
					View child = vg.getChildAt(i);
					overrideFonts(child, tag, font);
				}
			}
			else if (v instanceof TextView)
			{
				if (v.getTag().toString().equalsIgnoreCase(tag))
				{
					((TextView) v).setTypeface(font);
				}

			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Holds the last string built by getDate.
	 */
	private String date;

	private String getDate( int year, int month, int day )
	{
		// Day, month and year are joined as given, with no zero padding, and the result is also
		// kept in date.
		return date = day + "-" + month + "-" + year;
	}

	private String getApiDate( int year, int month, int day )
	{
		// The same parts in year-month-day order, again with no padding.
		return year + "-" + month + "-" + day;
	}

	// Alert Dialog
	void alert( String title, String message )
	{
		// The dialog can be cancelled and has a single OK button that only dismisses it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(true)
				.setNegativeButton("OK",new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int id )
					{
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Clears both lists, then posts to the history endpoint with an empty parameter map; the
	 * response arrives in onProgressUpdate, where rows are parsed, written to the cache and read
	 * back for display.
	 */
	void getData()
	{
		dataAdapter.clear();
		adapter.clear();
		HashMap<String, String> parameter = new HashMap<>();
		new ApiPostTask(getActivity(), URLConstant._HISTORY, parameter, true,1)
		{
			@Override
			protected void onProgressUpdate( String response ) throws Exception
			{
				JSONObject jObj = new JSONObject(response);

				// Code 451 shows the inactive-account alert but does not stop processing; the data
				// array is still read below.
				if(jObj.getString("code").equalsIgnoreCase("451")){
					SERVICEConstant.inactiveAlert(History.this.getActivity(), mPrefs);
				}

				JSONArray jsonArray = jObj.getJSONArray("data");

				// An empty array leaves the cache, totalRow and the header untouched, while the
				// list stays empty because it was cleared before the request.
				if (jsonArray instanceof JSONArray && jsonArray.length() > 0)
				{
					totalRow = jsonArray.length();

					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						HistoryModel model = new HistoryModel();

						// The shade flag alternates by index: row 0 gets 0, row 1 gets 1, row 2
						// gets 0, and so on.
						model.setAbu2(0);
						if (i%2!=0){
							model.setAbu2(1);
						}

						model.setId(obj.getString("id"));
						model.setReseller_id(obj.getString("reseller_id"));
						model.setProduct_id(obj.getString("product_id"));
						model.setEstimasi_komisi(obj.getString("estimasi_komisi"));
						model.setName(obj.getString("name"));
						model.setAddress(obj.getString("address"));
						model.setPhone(obj.getString("phone"));
						model.setFax(obj.getString("fax"));
						model.setEmail(obj.getString("email"));
						model.setCompany_name(obj.getString("company_name"));
						model.setCompany_address(obj.getString("company_address"));
						model.setCompany_phone(obj.getString("company_phone"));
						model.setCompany_fax(obj.getString("company_fax"));
						model.setNpwp(obj.getString("npwp"));
						model.setSend_presentation(obj.getString("send_presentation"));
						model.setBuy(obj.getString("buy"));
						model.setInstallation_date_start(obj.getString("installation_date_start"));
						model.setInstallation_date_end(obj.getString("installation_date_end"));
						model.setSubscription_period(obj.getString("subscription_period"));
						model.setBilling_address(obj.getString("billing_address"));
						model.setStatus(obj.getString("status"));
						model.setCancel_reason(obj.getString("cancel_reason"));
						model.setImage(obj.getString("image"));
						model.setCreated_date(obj.getString("created_date"));
						model.setModified_date(obj.getString("modified_date"));
						model.setStatus_desc(obj.getString("status_desc"));
						model.setImage_medium_url(obj.getString("image_medium_url"));
						model.setImage_small_url(obj.getString("image_small_url"));
						dataAdapter.add(model);
					}

					// The cache is replaced rather than merged: existing rows are deleted before
					// this response's rows are inserted.
					if (tableExists())
					{
						emptyTable();
						writeToTable(dataAdapter);
					}
					else
					{
						writeToTable(dataAdapter);
					}

					// Reading back from the table instead of using dataAdapter makes the shown
					// rows and the header totals come from the same source the offline path uses;
					// the spinner is rebuilt because new months may have appeared.
					data = getDataFromDB();
					adapter.addAll(data);
					adapter.notifyDataSetChanged();
					generateSpinner();
				}
			}
		}.execute();
	}

	void emptyTable()
	{
		openLokalZWdb();
		// A null where clause deletes every row of the history table.
		mydb.delete(MyDB_ZonaWifiHelper.TABEL_HISTORY, null ,null);
		closeLokalZWdb();
	}

	void writeToTable(ArrayList<HistoryModel> dataAdapter)
	{
		openLokalZWdb();
		// In getData, totalRow is set to the response length just before this call, which equals
		// the size of the passed list.
		for (int i=0; i<totalRow; i++)
		{
			ContentValues myCv = new ContentValues();
			// The id column gets the row's list index as a string, so ids run 0, 1, 2 in response
			// order, while the server id goes to spot_id.
			myCv.put("id","" +i);
			myCv.put("spot_id",dataAdapter.get(i).getId());
			myCv.put("reseller_id",dataAdapter.get(i).getReseller_id());
			myCv.put("product_id",dataAdapter.get(i).getProduct_id());
			myCv.put("estimasi_komisi",dataAdapter.get(i).getEstimasi_komisi());
			myCv.put("name",dataAdapter.get(i).getName());
			myCv.put("address",dataAdapter.get(i).getAddress());
			myCv.put("phone",dataAdapter.get(i).getPhone());
			myCv.put("fax",dataAdapter.get(i).getFax());
			myCv.put("email",dataAdapter.get(i).getEmail());
			myCv.put("company_name",dataAdapter.get(i).getCompany_name());
			myCv.put("company_phone",dataAdapter.get(i).getCompany_phone());
			myCv.put("company_fax",dataAdapter.get(i).getCompany_fax());
			myCv.put("company_address",dataAdapter.get(i).getCompany_address());
			myCv.put("npwp",dataAdapter.get(i).getNpwp());
			myCv.put("send_presentation",dataAdapter.get(i).getSend_presentation());
			myCv.put("buy",dataAdapter.get(i).getBuy());
			myCv.put("installation_date_start",dataAdapter.get(i).getInstallation_date_start());
			myCv.put("installation_date_end",dataAdapter.get(i).getInstallation_date_end());
			myCv.put("subscription_period",dataAdapter.get(i).getSubscription_period());
			myCv.put("billing_address",dataAdapter.get(i).getBilling_address());
			myCv.put("status",dataAdapter.get(i).getStatus());
			myCv.put("cancel_reason",dataAdapter.get(i).getCancel_reason());
			myCv.put("image",dataAdapter.get(i).getImage());
			myCv.put("created_date",dataAdapter.get(i).getCreated_date());
			myCv.put("modified_date",dataAdapter.get(i).getModified_date());
			myCv.put("status_desc",dataAdapter.get(i).getStatus_desc());
			myCv.put("image_medium_url",dataAdapter.get(i).getImage_medium_url());
			myCv.put("image_small_url",dataAdapter.get(i).getImage_small_url());
			myCv.put("abuabu",dataAdapter.get(i).getAbu2());
			mydb.insert(MyDB_ZonaWifiHelper.TABEL_HISTORY, null, myCv);
		}
		closeLokalZWdb();
	}

	ArrayList<HistoryModel> getDataFromDB()
	{
		ArrayList<HistoryModel> data = new ArrayList<>();
		openLokalZWdb();
		// Reads every cached row with no filter and no ORDER BY, so rows come back in whatever
		// order SQLite returns them.
		String query = "SELECT * FROM " + MyDB_ZonaWifiHelper.TABEL_HISTORY;
		Cursor cursor = mydb.rawQuery(query, null);

		while (cursor.moveToNext())
		{
			HistoryModel model = new HistoryModel();
			model.setId(cursor.getString(cursor.getColumnIndex("spot_id")));
			model.setReseller_id(cursor.getString(cursor.getColumnIndex("reseller_id")));
			model.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
			model.setEstimasi_komisi(cursor.getString(cursor.getColumnIndex("estimasi_komisi")));
			model.setName(cursor.getString(cursor.getColumnIndex("name")));
			model.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			model.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			model.setFax(cursor.getString(cursor.getColumnIndex("fax")));
			model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			model.setCompany_name(cursor.getString(cursor.getColumnIndex("company_name")));
			model.setCompany_phone(cursor.getString(cursor.getColumnIndex("company_phone")));
			model.setCompany_fax(cursor.getString(cursor.getColumnIndex("company_fax")));
			model.setCompany_address(cursor.getString(cursor.getColumnIndex("company_address")));
			model.setNpwp(cursor.getString(cursor.getColumnIndex("npwp")));
			model.setSend_presentation(cursor.getString(cursor.getColumnIndex("send_presentation")));
			model.setBuy(cursor.getString(cursor.getColumnIndex("buy")));
			model.setInstallation_date_start(cursor.getString(cursor.getColumnIndex("installation_date_start")));
			model.setInstallation_date_end(cursor.getString(cursor.getColumnIndex("installation_date_end")));
			model.setSubscription_period(cursor.getString(cursor.getColumnIndex("subscription_period")));
			model.setBilling_address(cursor.getString(cursor.getColumnIndex("billing_address")));
			model.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			model.setCancel_reason(cursor.getString(cursor.getColumnIndex("cancel_reason")));
			model.setImage(cursor.getString(cursor.getColumnIndex("image")));
			model.setCreated_date(cursor.getString(cursor.getColumnIndex("created_date")));
			model.setModified_date(cursor.getString(cursor.getColumnIndex("modified_date")));
			model.setStatus_desc(cursor.getString(cursor.getColumnIndex("status_desc")));
			model.setImage_medium_url(cursor.getString(cursor.getColumnIndex("image_medium_url")));
			model.setImage_small_url(cursor.getString(cursor.getColumnIndex("image_small_url")));
			model.setAbu2(cursor.getInt(cursor.getColumnIndex("abuabu")));
			data.add(model);
		}

		closeLokalZWdb();

		// Total transaksi
		totalTransaksi.setText(data.size()+" Transaksi");

		// Estimasi komisi
		estimasiKomisi.setText("Rp " + DecimalFormat.getNumberInstance().format(estimasiKomisi(data)) + ",-");

		return data;
	}

	/**
	 * Sums the estimated commission over rows whose status is not "5", skipping null amounts; for
	 * example, statuses "0", "5", "1" with amounts "100", "200", null give 100. An amount that is
	 * not an integer makes parseInt throw.
	 */
	int estimasiKomisi(ArrayList<HistoryModel> data)
	{
		int komisi = 0;

		for (int i=0; i<data.size(); i++)
		{
			if (!data.get(i).getStatus().equalsIgnoreCase("5"))
			{
				if(data.get(i).getEstimasi_komisi()!=null){
					komisi += Integer.parseInt(data.get(i).getEstimasi_komisi());
				}
			}
		}

		return komisi;
	}

	@Override
	public void onClickHistoryAdapter(String id, int position)
	{
		// The id string chooses the target: empty opens the detail screen, "0" opens the buying
		// screen for a result, "5" shows the cancellation reason, and "1" or any other value does
		// nothing.
		if (id.equalsIgnoreCase(""))
		{
			Request request = new Request(DetailTransaction.class);
			request.putExtra("nama", data.get(position).getName());
			request.putExtra("alamat", data.get(position).getAddress());
			request.putExtra("lama", data.get(position).getSubscription_period());
			request.putExtra("tanggal0", data.get(position).getInstallation_date_start());
			request.putExtra("tanggal1", data.get(position).getInstallation_date_end());
			startFragment(request);
		}
		else
		{
			switch (id)
			{
			case "0":
				Request request = new Request(SpotBuying.class);
				// Passes the whole model; request code 800 is matched again in onFragmentResult.
				request.putExtra("data", data.get(position));
				startFragmentForResult(request, 800);
				break;
			case "1":
				break;
			case "5":
				Request request2 = new Request(Cancellation.class);
				request2.putExtra("content", data.get(position).getCancel_reason());
				startFragment(request2);
				break;
			}
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Request data)
	{
		super.onFragmentResult(requestCode, resultCode, data);

		/* ================================ Result Buy ===============================*/
		if(resultCode == Activity.RESULT_OK)
		{
			// Only a successful buying result with a non-empty "datajson" moves on to the thanks
			// screen, which receives that JSON string unchanged.
			if (requestCode == 800 && !data.getStringExtra("datajson").equalsIgnoreCase(""))
			{
				Request _request = new Request(AddSpotThanks.class);
				_request.putExtra("data", data.getStringExtra("datajson"));
				startFragment(_request);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reported on every resume, so each return to this screen counts as a view.
		ResellerMainApplication.getInstance().trackScreenView("History Screen");
	}

}
