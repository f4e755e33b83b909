/*
 * Shows the confirmation screen after a spot is added. The JSON string passed in the request extra
 * "data" is parsed into an AddSpotResponseModel, and the inflated layout is then filled from that
 * model. Fonts are assigned by walking the view tree and matching each TextView's tag. Both the OK
 * button and the back key finish the hosting activity. Parsing must run before the views are
 * filled, because every displayed value is read from the model.
 */
package mobi.minoto.zonawifi.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.model.AddSpotResponseModel;

import org.json.JSONObject;

public class AddSpotThanks extends MasterFragment {

	View view;
	/**
	 * Filled by parseData and read right afterwards in onCreateView, so a parse failure leaves any
	 * fields it did not reach in their initial state.
	 */
	AddSpotResponseModel model = new AddSpotResponseModel();
	TextView motivation;
	TextView total;
	TextView target;
	TextView installationDate;
	TextView nameLoc;
	TextView addressLoc;
	TextView subsPeriod;
	Typeface col1,col2,titlefnt;
	Request request;
	String response;
	Button ok ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The starting request must carry this extra, since parseData reads the response field
		// assigned here.
		request= getRequest();
		response = request.getStringExtra("data");
		try
		{
			parseData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		view = inflater.inflate(R.layout.add_spot_thanks, container, false);
		motivation = (TextView)view.findViewById(R.id.add_thanks_motivation);
		total = (TextView) view.findViewById(R.id.add_total_transaction);
		target = (TextView) view.findViewById(R.id.add_thanks_target);
		nameLoc = (TextView) view.findViewById(R.id.add_thanks_nameLoc);
		addressLoc = (TextView) view.findViewById(R.id.add_thanks_addressLoc);
		subsPeriod = (TextView) view.findViewById(R.id.add_thanks_subsPeriod);
		installationDate = (TextView) view.findViewById(R.id.add_thanks_installationDate);
		col1 = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Bold.ttf");
		col2 = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
		titlefnt = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Bold.ttf");
		ok = (Button)view.findViewById(R.id.add_thanks_ok);

		motivation.setText(model.getMotivation_txt());

		nameLoc.setText(model.getName());
		addressLoc.setText(model.getAddress());

		// A period of "0" shows a dash; any other value gets the unit appended, so "2" becomes "2
		// tahun".
		if(!model.getSubscription_period().equalsIgnoreCase("0"))
			subsPeriod.setText(model.getSubscription_period()+" tahun");
		else
			subsPeriod.setText("-");

		// "-0001-11-30" is what the server sends for an empty date
		if(!model.getInstallation_date_start().equalsIgnoreCase("-0001-11-30"))
			try {
				// Both ends go through changeFormat; if either fails to parse, the exception is
				// only printed and the field keeps its layout text.
				installationDate.setText(changeFormat(model.getInstallation_date_start())+" - "+ changeFormat(model.getInstallation_date_end()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		else
			installationDate.setText("-");

		// Each pass touches only TextViews whose tag equals the given string, ignoring case, so
		// the three passes style separate sets of views.
		overrideFonts(view,"col1",col1);
		overrideFonts(view,"col2",col2);
		overrideFonts(view,"title",titlefnt);
		ok.setTypeface(titlefnt);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing the activity, rather than only this fragment, is what both this button
				// and the back key do here.
				getActivity().finish();
				
			}
		});

		total.setText(model.getTotal_transaction()+" transaksi");
		motivation.setText(model.getMotivation_txt());
		return view;
	}
	
	/**
	 * Parses a yyyy-MM-dd string and reformats it as a two-digit day, the full month name in the
	 * default locale and a four-digit year; input that does not match throws ParseException to the
	 * caller.
	 */
	String changeFormat(String oldFormat) throws ParseException
	{
		SimpleDateFormat newDateformat = new SimpleDateFormat("dd MMMMMMMM yyyy");
		SimpleDateFormat oldDateformat = new SimpleDateFormat("yyyy-MM-dd");
		Date oldDate = oldDateformat.parse(oldFormat);
		return newDateformat.format(oldDate);
	}

	@Override
	public void onResume() {
		super.onResume();
		ResellerMainApplication.getInstance().trackScreenView("Add Spot Success Screen");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Reads the top-level "data" object and its nested "spot_data" object. getString throws on the
	 * first missing key, which stops the copy there; onCreateView catches and prints that
	 * exception.
	 */
	void parseData() throws Exception
	{		
		JSONObject json = new JSONObject(response);
		JSONObject data = json.getJSONObject("data");
		JSONObject spot = data.getJSONObject("spot_data");
		
		model.setEstimasi_komisi(spot.getString("estimasi_komisi"));
		model.setReseller_id(spot.getString("reseller_id"));
		model.setProduct_id(spot.getString("product_id"));
		model.setName(spot.getString("name"));
		model.setAddress(spot.getString("address"));
		model.setPhone(spot.getString("phone"));
		model.setFax(spot.getString("fax"));
		model.setEmail(spot.getString("email"));
		model.setCompany_name(spot.getString("company_name"));
		model.setCompany_address(spot.getString("company_address"));
		model.setNpwp(spot.getString("npwp"));
		model.setCompany_phone(spot.getString("company_phone"));
		model.setCompany_fax(spot.getString("company_fax"));
		model.setSend_presentation(spot.getString("send_presentation"));
		model.setBuy(spot.getString("buy"));
		model.setBilling_address(spot.getString("billing_address"));
		model.setSubscription_period(spot.getString("subscription_period"));
		model.setInstallation_date_start(spot.getString("installation_date_start"));
		model.setInstallation_date_end(spot.getString("installation_date_end"));
		model.setStatus(spot.getString("status"));
		model.setImage(spot.getString("image"));
		// These three values come from "data" itself, not from "spot_data".
		model.setMotivation_txt(data.getString("motivation_txt"));
		model.setTarget_transaction(data.getString("target_transaction"));
		model.setTotal_transaction(data.getString("total_transaction"));
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the hosting activity is finished too, matching the OK
		// button.
		getActivity().finish();
	}

	/**
	 * Recurses through every ViewGroup and sets the font on each TextView whose tag matches,
	 * including Buttons. A TextView without a tag throws inside its own call, where the empty
	 * catch drops the exception, so its siblings are still visited.
	 */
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

}
