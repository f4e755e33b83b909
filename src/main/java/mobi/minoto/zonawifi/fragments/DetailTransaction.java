/*
 * Shows the detail of one transaction from request extras read in onCreate: location name,
 * address, subscription length in years, and a start and end date. onCreateView styles the tagged
 * text views and fills them. It turns the two yyyy-MM-dd dates into day, full month name and year,
 * and shows a dash for a zero length or an empty start date.
 */
package mobi.minoto.zonawifi.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;

public class DetailTransaction extends MasterFragment {

	View view;
	String nama = "";
	String alamat = "";
	String lama = "-";
	String tanggal0= "";
	String tanggal1= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each extra overwrites the field's default with whatever the starting request supplied.
		nama = getRequest().getStringExtra("nama");
		alamat = getRequest().getStringExtra("alamat");
		lama = getRequest().getStringExtra("lama");
		tanggal0 = getRequest().getStringExtra("tanggal0");
		tanggal1 = getRequest().getStringExtra("tanggal1");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_transaction, container, false);
		Typeface head = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Bold.ttf");
		Typeface tail = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
		Typeface title = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Bold.ttf");

		TextView txTitle = (TextView) view.findViewById(R.id.detail_title);
		TextView txNama = (TextView) view.findViewById(R.id.detail_namaLokasi);
		TextView txAlamat = (TextView) view.findViewById(R.id.detail_alamatLokasi);
		TextView txLama = (TextView) view.findViewById(R.id.detail_lamaBerlangganan);
		TextView txTanggal = (TextView) view.findViewById(R.id.detail_tanggalPemasangan);

		overrideFonts(view,"head",head);
		overrideFonts(view,"tail",tail);

		txTitle.setTypeface(title);

		txNama.setText(nama);
		txAlamat.setText(alamat);
		
		// A length of "0" shows a dash; otherwise the unit is appended, so "3" becomes "3 tahun".
		if(!lama.equalsIgnoreCase("0"))
			txLama.setText(lama+" tahun");
		else
			txLama.setText("-");

		try {
			// On a parse failure the exception is only printed, and the raw string is kept for
			// display.
			tanggal0 = convertDateFormat(tanggal0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try {
			tanggal1 = convertDateFormat(tanggal1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// An empty server date ("-0001-11-30") formats to this value
		if(!tanggal0.equalsIgnoreCase("30 November 0002"))
			txTanggal.setText(tanggal0+" - "+ tanggal1);
		else
			txTanggal.setText("-");
		
		return view;
	}
	
	/**
	 * Parses yyyy-MM-dd and returns a two-digit day, the full month name in the default locale and
	 * a four-digit year; unparseable input throws ParseException.
	 */
	String convertDateFormat(String oldDate) throws ParseException
	{
		SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM yyyy");
		
		Date date = oldFormat.parse(oldDate);  
				
		return newFormat.format(date);
	}

	/**
	 * Searches ViewGroups recursively and gives the font to each TextView whose tag equals the
	 * given string, ignoring case. Untagged views throw, and the empty catch skips them without
	 * stopping their siblings.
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
	
	@Override
	public void onResume() {
		super.onResume();
		ResellerMainApplication.getInstance().trackScreenView("Transaction Detail Screen");
	}
}
