/*
 * Displays a titled text screen whose body is the string passed in the request extra "content",
 * with the bold font on the title and the regular font on the body. The back button runs the same
 * handling as the back key, and each resume reports the screen view to the application's tracker.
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

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;

public class Cancellation extends MasterFragment {

	View view;
	TextView title;
	TextView content;
	Button back;
	
	String contentString = "";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cancellation, container, false);
		
		title = (TextView) view.findViewById(R.id.cancellation_title);
		content = (TextView) view.findViewById(R.id.cancellation_content);
		back = (Button) view.findViewById(R.id.cancellation_back);
		
		Typeface tftitle = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Bold.ttf");
		Typeface tfcontent = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
		
		title.setTypeface(tftitle);
		content.setTypeface(tfcontent);

		// The extra replaces the empty default, so the body shows whatever the starting request
		// supplied.
		contentString = getRequest().getStringExtra("content");

		content.setText(contentString);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ResellerMainApplication.getInstance().trackScreenView("Cancellation Screen");
	}
}
