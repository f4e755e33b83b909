/*
 * Builds navigation drawer rows from HomeItem entries. Each row shows an icon glyph drawn in the
 * zwapp.ttf font and a title, and the title decides the extras. The "Halaman Utama" row reveals a
 * header with the stored user name and a settings control. The "Notifikasi" and "Customer Service"
 * rows show a count badge when the count is non-empty. Clicks on the header and settings are
 * forwarded to the listener set through registerForListener as indexes 0 and 10, so it must be
 * registered before either can be tapped.
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.model.HomeItem;
import mobi.minoto.zonawifi.utils.PixelUtil;
import mobi.minoto.zonawifi.utils.WordUtils;

public class NavDrawAdapter extends ArrayAdapter<HomeItem>{
	ArrayList<HomeItem> data;
	Typeface icon, text;
	Context context;
	View view;
	/**
	 * Stays null until registerForListener is called, and the click handlers call it without
	 * checking.
	 */
	setOnClickSidebar listener;
	SharedPreferences mPrefs;

	public void registerForListener(setOnClickSidebar _listener ) {
		listener = _listener;
	}

	public NavDrawAdapter(Context _context, ArrayList<HomeItem> _data ) {
		super(_context, R.layout.home_drw_list_item, _data);
		this.data=_data;
		context = _context;
		// The private preferences file named by SERVICEConstant._USER_CREDIT, read here for "name"
		// and "userid".
		mPrefs = _context.getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);

		// Loaded once per adapter and reused for every row's icon and settings text.
		icon = Typeface.createFromAsset(_context.getAssets(), "zwapp.ttf");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final HomeItem item = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder; // view lookup cache stored in tag

		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.home_drw_list_item, parent, false);
			viewHolder.icon = (TextView) convertView.findViewById(R.id.home_drw_item_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.home_drw_item_text);
			viewHolder.name = (TextView) convertView.findViewById(R.id.sidebar_name);
			viewHolder.header = (RelativeLayout) convertView.findViewById(R.id.header);
			viewHolder.badge = (Button) convertView.findViewById(R.id.badge_num);
			viewHolder.sidebarSelector = (ImageView) convertView.findViewById(R.id.sidebar_selector);
			viewHolder.settings = (TextView) convertView.findViewById(R.id.sidebar_settings);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.icon.setText(item.getIcon());
		viewHolder.icon.setTypeface(icon);

		viewHolder.title.setText(item.getTitle());

		// Attached on every row, including rows whose header is hidden below.
		viewHolder.header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickSidebar(0);
			}
		});

		// Matches the hosting context by simple class name; inside DetailActivity the header is
		// sized to 270 by 48 dp.
		if(context.getClass().getSimpleName().equalsIgnoreCase("DetailActivity")){
			viewHolder.header.setLayoutParams(new RelativeLayout.LayoutParams(
					PixelUtil.dp2px(270.0F), PixelUtil.dp2px(48.0F)));
		}

		// Rows are told apart only by title, compared ignoring case, so renaming an item changes
		// which extras it gets.
		if(item.getTitle().equalsIgnoreCase("Halaman Utama")) {
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.badge.setVisibility(View.GONE);
			// A missing stored name gives "", so the header shows an empty name.
			viewHolder.name.setText(WordUtils.capitalize(mPrefs.getString("name", "")));
			viewHolder.name.setTypeface(text);
			viewHolder.settings.setTypeface(icon);
			viewHolder.settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickSidebar(10);
				}
			});
		} else if(item.getTitle().equalsIgnoreCase("Notifikasi")) {
			viewHolder.header.setVisibility(View.GONE);

			String unreadNotif = new HomeActivity().getNotif(mPrefs.getString("userid", ""));
			// An empty count hides the badge; any other string is shown as it is.
			if(!unreadNotif.equalsIgnoreCase("")) {
				viewHolder.badge.setVisibility(View.VISIBLE);
				viewHolder.badge.setText(unreadNotif);
			} else {
				viewHolder.badge.setVisibility(View.GONE);
			}
		} else if(item.getTitle().equalsIgnoreCase("Customer Service")) {
			viewHolder.header.setVisibility(View.GONE);

			String csCOunter = new HomeActivity().getCSCounter();
			if(!csCOunter.equalsIgnoreCase("")) {
				viewHolder.badge.setVisibility(View.VISIBLE);
				viewHolder.badge.setText(csCOunter);
			} else {
				viewHolder.badge.setVisibility(View.GONE);
			}
		} else {
			// Every other row hides both header and badge, clearing what a recycled view may carry
			// over from a special row.
			viewHolder.header.setVisibility(View.GONE);
			viewHolder.badge.setVisibility(View.GONE);
		}
		// Return the completed view to render on screen
		return convertView;
	}

	private static class ViewHolder {
		TextView icon;
		TextView title;
		TextView name;
		TextView settings;

		RelativeLayout header;
		Button badge;

		ImageView sidebarSelector;
	}

	/**
	 * Receives 0 for a header click and 10 for a settings click.
	 */
	public interface setOnClickSidebar {
		void onClickSidebar(int idx);
	}
}
