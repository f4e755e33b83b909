/*
 * Runs a chat with customer service. When the view is created it checks connectivity: offline, it
 * shows a dialog offering the wireless settings; online, it fetches the message history into
 * dataArray and the list adapter. Tapping send posts the message when online and then clears the
 * lists and fetches the whole history again; offline, the message is stored in the local tbl_cs
 * table instead. The local database helpers share the mydb field, opening it, running one
 * statement and closing it again, and each setup of the screen empties the stack table.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.adapter.CSadapter;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.CSmodel;
import mobi.minoto.zonawifi.utils.MyOveridefonts;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerServicePage extends MasterFragment {
	View view;
	/**
	 * Collects every message parsed by getData and is never cleared there, so callers must clear
	 * it before fetching again.
	 */
	ArrayList<CSmodel> dataArray = new ArrayList<>();
	ArrayList<CSmodel> dataArrayOk = new ArrayList<>();
	EditText etCS;
	TextView tvSend, tvTitle;
	CSadapter mAdapter;
	String userid;
	ListView lvCS;
	private SharedPreferences mPrefs;
	SQLiteDatabase mydb;
	RelativeLayout layMain;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.customerservicepage, null);
		// Keeps the keyboard hidden when the screen opens, so it appears only once the input field
		// is tapped.
		getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ConnectionDetector conn = new ConnectionDetector(getActivity());
		if(!conn.isConnectingToInternet())
			noInternetAlert(getString(R.string.cs_no_internet_connection), 
					getString(R.string.cs_no_internet_connection_info));
		else
		{
			Log.d("CustomerServicePage","getData()");
			// The request starts before mPrefs and mAdapter are assigned below, and its response
			// handler uses both.
			getData();
		}
		
		mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
		userid = mPrefs.getString("userid", "");
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
		
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(Html.fromHtml(getString(R.string.cs_no_internet_connection_faq)+" <font color=\"blue\">FAQ</font>"));
		tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Request request = new Request(FAQ.class);
				startFragment(request);
			}
		});
		lvCS = (ListView) view.findViewById(R.id.lvCS);
		
		mAdapter = new CSadapter(getActivity(), 0);
		
		lvCS.setAdapter(mAdapter);
		lvCS.setDivider(null);
		
		layMain = (RelativeLayout) view.findViewById(R.id.layMain);
		etCS = (EditText) view.findViewById(R.id.etChat);
		tvSend = (TextView) view.findViewById(R.id.tvSend);
		tvSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Input that is empty after trimming is ignored; the untrimmed text is what gets
				// sent.
				if(etCS.getText().toString().trim().length() > 0)
				{
					sendMsg(etCS.getText().toString());
					etCS.setText("");
					hideSoftKeyboard(getActivity());
				}
			}
		});
		
		MyOveridefonts.overrideFonts(getActivity(), layMain);
		overrideFonts(view, "font", font);
		
		clearCSNotif();
	}
	
	/**
	 * Takes the window token from the currently focused view, so the activity needs some view to
	 * have focus.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(
	        activity.getCurrentFocus().getWindowToken(), 0);
	}
	
	void clearCSNotif()
	{
		openLokalZWdb();
		// Removes every row from the stack table each time the screen is set up.
		mydb.execSQL("delete from stack");
		closeLokalZWdb();
	}
	
	private void overrideFonts(final View v,String tag,Typeface font) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(child, tag, font);
				}
			} else if (v instanceof TextView ) {
				if(v.getTag().toString().equalsIgnoreCase(tag))
					((TextView) v).setTypeface(font);
			}
		} catch (Exception e) {
		}
	}
	
	void sendMsg(String msg)
	{
		HashMap<String, String> param = new HashMap<>();
        param.put("message", msg);
        
        ConnectionDetector conn = new ConnectionDetector(getActivity());
		// Without a connection nothing is posted, and the message goes to saveToTempDB.
		if(conn.isConnectingToInternet())
			new ApiPostTask(getActivity(),URLConstant._ADDMESSAGE,param,true,2){
				protected void onProgressUpdate(String response) throws Exception {
					 JSONObject jobj = new JSONObject(response);
					 
					 // A 451 code raises SERVICEConstant.inactiveAlert, and the result field is
					 // still checked afterwards.
					 if(jobj.getString("code").equalsIgnoreCase("451"))
					 {
						 SERVICEConstant.inactiveAlert(getActivity(), mPrefs);
					 }
					 
					 try
					 {
						 
						 if(jobj.getString("result").equalsIgnoreCase("OK"))
						 {
							 // Clearing both lists and the adapter before getData keeps the reload
							 // from adding the history a second time.
							 dataArray.clear();
							 dataArrayOk.clear();
							 mAdapter.clear();
							 getData();
						 }
						 else
						 {
							alertMsgGagal();
						}
					 }
					 catch(Exception e){
						 
						 // This branch runs when "result" is missing or unreadable. A "status" of
						 // "false" shows the failure dialog; any other outcome is silently
						 // dropped.
						 try
						 {
							 if(jobj.getString("status").equalsIgnoreCase("false"))
							{
								alertMsgGagal();
							}
						 }
						 catch(Exception eChid)
						 {
							 
						 }
					 }
				};
			}.execute();
		else
			saveToTempDB(msg);
	}

	// Keeps the message locally while there is no connection
	void saveToTempDB(String m)
	{
		openLokalZWdb();
		
		ContentValues cv = new ContentValues();
		cv.put("message", m);
		cv.put("isSent","0");
		// The tbl_cs table must already exist in the offline database file, because
		// openOrCreateDatabase creates only the file.
		mydb.insert("tbl_cs", null, cv);
		
		closeLokalZWdb();
	}
	
	void openLokalZWdb()
	{
		// Each call assigns a fresh connection to mydb, so an open and a close must be paired
		// around every statement.
		mydb = SQLiteDatabase.openOrCreateDatabase(
				new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
	}
	
	void closeLokalZWdb()
	{
		mydb.close();
	}
	
	void alertMsgGagal()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
	
	
		alertDialogBuilder.setTitle("Customer Service");
		alertDialogBuilder
		.setMessage("Maaf pesan Anda tidak terkirim")
		.setCancelable(true)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});						
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	void noInternetAlert(String title,String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		
		
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
		.setMessage(message)
		.setCancelable(true)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("Setting", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The Setting button opens the system wireless settings and then closes the
				// dialog.
				startActivity(new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
				
			}
		});	

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	void getData()
	{
		HashMap<String, String> param = new HashMap<>();

		 new ApiPostTask(getActivity(),URLConstant._MESSAGELIST,param,true,1){
			 protected void onProgressUpdate(String response) throws Exception {
				 JSONObject jobj = new JSONObject(response);
				 
				 if(jobj.getString("code").equalsIgnoreCase("451"))
				 {
					 SERVICEConstant.inactiveAlert(getActivity(), mPrefs);
				 }
				 
				 // Only an "OK" result is parsed, and an empty data array adds nothing.
				 if(jobj.getString("result").equalsIgnoreCase("OK"))
				 {
					 JSONArray jarray = jobj.getJSONArray("data");

					 if(jarray instanceof JSONArray)
						 if(jarray.length() > 0)
						 {
							 for(int i=0;i<jarray.length();i++)
							 {
								 JSONObject jjobj = jarray.getJSONObject(i);
								 CSmodel model = new CSmodel();
								 model.setMsg(jjobj.getString("message"));
								 // A message counts as the user's own (isMe 1) only when "from"
								 // equals "1"; every other value gives 0.
								 model.setIsMe(0);
								 if(jjobj.getString("from").equalsIgnoreCase("1"))
								 {
									 model.setIsMe(1);
								 }
								 model.setTime(jjobj.getString("created_date"));
								 
								 dataArray.add(model);
								 
							 }
							 // The whole of dataArray is handed to the adapter after the loop,
							 // which is why the list must be empty before a fetch.
							 mAdapter.addAll(dataArray);
						 }
				 }
			};
		}.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ResellerMainApplication.getInstance().trackScreenView("Customer Service Screen");
	}
}
