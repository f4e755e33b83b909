/*
 * Shows one tutorial page, made up of a title, an optional image and body text. The factory stores
 * the values in the fragment's argument bundle, onCreate copies them into fields, and onCreateView
 * inflates the page layout. It then sets both text views in the same asset font and picks which of
 * two image views, if either, shows the image.
 */
package mobi.minoto.zonawifi.fragments.pager;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.minoto.zonawifi.R;

public class Tutorial1 extends Fragment {

	private String title;
	private String content;
	int drawable;

	View view;


	/**
	 * Values travel in the arguments bundle rather than constructor fields, so Android can restore
	 * them when it recreates the fragment. The keys must match those read in onCreate.
	 */
	public static Tutorial1 newInstance(String title, int drawable, String content) {
		Tutorial1 tutorial1 = new Tutorial1();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("drawable", drawable);
		args.putString("content", content);
		tutorial1.setArguments(args);
		return tutorial1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		content = getArguments().getString("content");
		drawable = getArguments().getInt("drawable");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.simulator_viewpager, container, false);
		TextView tvtitle = (TextView) view.findViewById(R.id.simulator_vp_tv_title);
		ImageView ivdrawable = (ImageView) view.findViewById(R.id.simulator_first_iv);
		ImageView ivdrawable2 = (ImageView) view.findViewById(R.id.simulator_first_iv2);
		TextView tvcontent = (TextView) view.findViewById(R.id.simulator_vp_tv_content);
		Typeface tftitle = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
		Typeface tfcontent = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
		tvtitle.setText(title);
		tvtitle.setTypeface(tftitle);
		tvcontent.setText(content);
		tvcontent.setTypeface(tfcontent);
		// R.drawable.empty means the page has no image. The first image view is hidden, and the
		// second keeps whatever visibility the layout gives it.
		if (drawable == R.drawable.empty) {
			ivdrawable.setVisibility(View.GONE);
		} else {
			// Only this title, compared ignoring case, moves the image into the second image view.
			// For example, "MENU NOTIFIKASI DAN CUSTOMER SERVICE" also matches.
			if (title.equalsIgnoreCase("Menu Notifikasi dan Customer Service")) {
				ivdrawable.setVisibility(View.GONE);
				ivdrawable2.setVisibility(View.VISIBLE);
				ivdrawable2.setImageResource(drawable);
			} else {
				ivdrawable.setImageResource(drawable);
			}
		}
		return view;
	}
}
