/*
 * Binds a list of HomeItem entries into side-bar rows for a RecyclerView, each inflated from one
 * layout that carries a header, an icon glyph, a title and a badge. Row behaviour is chosen by
 * adapter position, not by view type: position 0 shows the user header, positions 5 and 6 show
 * counter badges, and every other row hides both. onCreateViewHolder loads the preferences and
 * both typefaces into shared fields that onBindViewHolder then reads. Clicks go to the one
 * registered listener as an integer code, either a row position or 10 for the settings icon.
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SideBarAdapter extends RecyclerView.Adapter<SideBarAdapter.SideBarHolder> {
    ArrayList<HomeItem> data;
    Context context;
    Typeface icon,text;
    SharedPreferences mPrefs;

    setOnClickSidebar listener;

    public void registerForListener(setOnClickSidebar listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped row position, 0 when the header itself is tapped, or 10 when the
     * settings icon inside the header is tapped.
     */
    public interface setOnClickSidebar {
        void onClickSidebar(int position);
    }

    /**
     * These are positions, not view types: the bind switch compares the adapter position with
     * them, so the matching items must sit at exactly these indexes in data.
     */
    static final int TYPE_O = 0;
    static final int TYPE_NOTIF = 5;
    static final int TYPE_CS = 6;

    public SideBarAdapter(ArrayList<HomeItem> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public static class SideBarHolder extends RecyclerView.ViewHolder {
        TextView title, name, icon, settings;
        RelativeLayout header;
        Button badge_num;
        ImageView sidebarSelector;

        public SideBarHolder(View itemView) {
            super(itemView);
            icon        =   (TextView) itemView.findViewById(R.id.home_drw_item_icon);
            title       =   (TextView) itemView.findViewById(R.id.home_drw_item_text);
            name        =   (TextView) itemView.findViewById(R.id.sidebar_name);
            header      =   (RelativeLayout) itemView.findViewById(R.id.header);
            badge_num   =   (Button) itemView.findViewById(R.id.badge_num);
            sidebarSelector =   (ImageView) itemView.findViewById(R.id.sidebar_selector);
            settings=(TextView)itemView.findViewById(R.id.sidebar_settings);
        }
    }

    View view;
    @Override
    public SideBarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reloaded on every holder creation; onBindViewHolder reads the user's name and id from it
        // and relies on RecyclerView creating a holder before binding one.
        mPrefs = parent.getContext().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_drw_list_item, parent, false);
        // The icon font renders the glyph text held in each HomeItem's icon field, while the text
        // font is applied to titles and the user name.
        icon = Typeface.createFromAsset(context.getAssets(), "zwapp.ttf");
        text = Typeface.createFromAsset(context.getAssets(), "TitilliumWeb-Regular.ttf");
        SideBarHolder holder=new SideBarHolder(view);
        // Compares the hosting context's simple class name without regard to case; on that screen
        // the header is forced to 270 by 48 dp, converted to pixels by PixelUtil.
        if(context.getClass().getSimpleName().equalsIgnoreCase("DetailActivity")){
            holder.header.setLayoutParams(new RelativeLayout.LayoutParams(PixelUtil.dp2px(270), PixelUtil.dp2px(48)));
        }
        // Every row's layout has a header, but it is only visible on position 0, so in practice
        // this click reports code 0 from that row.
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSidebar(TYPE_O);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SideBarHolder holder, final int position) {
        holder.icon.setText(data.get(position).getIcon());
        holder.icon.setTypeface(icon);

        holder.title.setText(data.get(position).getTitle());
        holder.title.setTypeface(text);

        // The default branch is listed first, but Java still checks every case label, so only
        // positions other than 0, 5 and 6 land there. Each branch sets header and badge visibility
        // explicitly because a recycled holder keeps the state of its previous row.
        switch(position){
            default:
                holder.header.setVisibility(View.GONE);
                holder.badge_num.setVisibility(View.GONE);
                break;
            case TYPE_O:
                holder.header.setVisibility(View.VISIBLE);
                holder.badge_num.setVisibility(View.GONE);
                // WordUtils capitalizes the stored name; a missing key gives an empty name.
                holder.name.setText(WordUtils.capitalize(mPrefs.getString("name", "")));
                holder.name.setTypeface(text);
                holder.settings.setTypeface(icon);
                holder.settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickSidebar(10);
                    }
                });
                break;
            case TYPE_NOTIF:
                holder.header.setVisibility(View.GONE);
                String notif;
                // Looks up the notification counter for the stored user id, or for an empty id
                // when none is stored.
                notif = new HomeActivity().getNotif(mPrefs.getString("userid", ""));
                // An empty counter string hides the badge. Only a non-empty value shows it and
                // sets its text.
                if (!notif.equalsIgnoreCase("")) {
                    holder.badge_num.setVisibility(View.VISIBLE);
                    holder.badge_num.setText(notif);
                } else {
                    holder.badge_num.setVisibility(View.GONE);
                }
                break;
            case TYPE_CS:
                holder.header.setVisibility(View.GONE);
                String cs;
                // Uses the same badge rule as the notification row but reads the customer-service
                // counter, which takes no user id.
                cs = new HomeActivity().getCSCounter();
                if (!cs.equalsIgnoreCase("")) {
                    holder.badge_num.setVisibility(View.VISIBLE);
                    holder.badge_num.setText(cs);
                } else {
                    holder.badge_num.setVisibility(View.GONE);
                }
                break;
        }

        // Set again on every bind because the final position is captured in the listener, so a
        // recycled holder reports its new row.
        holder.sidebarSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSidebar(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
