/*
 * Builds home menu rows from a list of HomeItem, each with an icon glyph, a title and a
 * notification text. Each new holder starts a POST to the banner endpoint. When the response's
 * "data" array is not empty, the result is turned into BannerModels and placed in a
 * HomePagerAdapter on that holder's ViewPager. The handler then starts the auto-advance timer and
 * hooks the page indicator. Only the row at position 0 shows the banner area. Row taps go to the
 * registered HomeItemClickListener.
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.model.BannerModel;
import mobi.minoto.zonawifi.model.HomeItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.HomeItemHolder>{
    Typeface icon;
    Typeface text;
    Context context;
    ArrayList<HomeItem> data;
    /**
     * Shared by all holders: the Update runnable of every holder reads this field, which holds the
     * banner adapter built most recently.
     */
    HomePagerAdapter pagerAdapter;
    FragmentManager fm;
    /**
     * The holder bound most recently, overwritten on each bind.
     */
    HomeItemHolder holder;
    View view;
    HomeItemClickListener listener;

    public interface HomeItemClickListener{
        void onHomeItemClick(int position);
    }

    public void registerForListener(HomeItemClickListener listener){
        this.listener = listener;
    }

    public HomeItemAdapter(ArrayList<HomeItem> data, Context context, FragmentManager fm){
        this.data = data;
        this.context = context;
        this.fm = fm;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_content, parent, false);
        final HomeItemHolder hih = new HomeItemHolder(view);

        // BEGIN GET BANNER LIST

        final ArrayList<BannerModel> dataArray = new ArrayList<BannerModel>();

        // The response JSON arrives in onProgressUpdate. getJSONObject and getString throw when a
        // key is missing, which ends the handler before the pager is set up.
        new ApiPostTask(context, URLConstant._BANNER, new HashMap<String, String>(), false, 1){
            @Override
            protected void onProgressUpdate(String json) throws Exception {
                JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
                if(jsonArray instanceof JSONArray){
                    if(jsonArray.length()>0){
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            BannerModel model = new BannerModel();
                            model.setId(object.getString("id"));
                            model.setTitle(object.getString("title"));
                            model.setImage(object.getString("image"));
                            model.setGoto_url(object.getString("goto_url"));
                            model.setGoto_page(object.getString("goto_page"));
                            model.setModified_date(object.getString("modified_date"));
                            model.setImage_url(object.getString("image_url"));
                            dataArray.add(model);
                        }

                        // Set up only when at least one banner was parsed, so the pager and timer
                        // stay idle on an empty list.
                        pagerAdapter = new HomePagerAdapter(context, dataArray);
                        hih.pager.setAdapter(pagerAdapter);

                        // Starts the timer through tickStar, which always uses a 100 ms delay and
                        // a 3000 ms period.
                        hih.pageSwitcher(3);

                        hih.pager.addOnPageChangeListener(hih.pageChangeListener);

                        pagerAdapter.notifyDataSetChanged();
                    }

                }
            }
        }.execute();

        // END GET BANNER LIST


        icon = Typeface.createFromAsset(context.getAssets(), "zwapp.ttf");
        text = Typeface.createFromAsset(context.getAssets(), "TitilliumWeb-Regular.ttf");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, so it stays right after items move. It can be
                // RecyclerView.NO_POSITION (-1) while the adapter is updating.
                listener.onHomeItemClick(hih.getAdapterPosition());
            }
        });

        return hih;
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        this.holder = holder;
        // Every holder loads banners, but only position 0 makes the pager layout visible. A
        // recycled holder bound elsewhere hides it again.
        switch (position){
            case 0:
                holder.pagerLyt.setVisibility(View.VISIBLE);
                break;
            default:
                holder.pagerLyt.setVisibility(View.GONE);
                break;
        }
        // The icon text is drawn with the zwapp.ttf glyphs set on the next line.
        holder.icon.setText(data.get(position).getIcon());
        holder.icon.setTypeface(icon);
        holder.title.setText(data.get(position).getTitle());
        holder.title.setTypeface(text);

        holder.notif.setText(data.get(position).getNotif());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class HomeItemHolder extends RecyclerView.ViewHolder {
        TextView icon, title;

        RelativeLayout pagerLyt;
        ViewPager pager;

        RelativeLayout notifLyt;
        TextView notif;

        View mask;

        ImageView tab0, tab1;

        /**
         * Looks up every child view once. The pager also gets an attach listener that manages the
         * auto-advance timer across detach and reattach.
         */
        HomeItemHolder(View itemView) {
            super(itemView);

            icon = (TextView) itemView.findViewById(R.id.home_content_icon);
            pager = (ViewPager) itemView.findViewById(R.id.home_content_pager);
            title = (TextView) itemView.findViewById(R.id.home_content_title);

            notifLyt = (RelativeLayout) itemView.findViewById(R.id.home_content_notif_lyt);
            notif = (TextView) itemView.findViewById(R.id.home_content_notif_text);

            mask = itemView.findViewById(R.id.home_content_mask);

            tab0 = (ImageView) itemView.findViewById(R.id.tab0);
            tab1 = (ImageView) itemView.findViewById(R.id.tab1);
            pagerLyt = (RelativeLayout) itemView.findViewById(R.id.home_content_pager_lyt);

            // A started auto-advance stops while the pager is off the window (its row scrolled
            // away or the screen closed) and starts again when the pager comes back.
            pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // swipeTimer is still null until the banners load, so attaching before that
                    // starts nothing. After the first start, a reattach cancels the old timer and
                    // starts a new one.
                    if (swipeTimer != null) {
                        swipeTimer.cancel();
                        tickStar();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (swipeTimer != null) swipeTimer.cancel();
                }
            });
        }

        Timer swipeTimer;
        Handler handler;

        /**
         * A cancelled java.util.Timer cannot be scheduled again, so each start makes a new Timer.
         * The Handler is tied to the calling thread's Looper, and posting Update through it runs
         * setCurrentItem on that thread instead of the timer thread.
         */
        public void tickStar(){
            handler = new Handler();
            swipeTimer=new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 100, 3000);
        }

        public void pageSwitcher(int seconds){
            tickStar();
        }

        /**
         * Drives the two-dot page indicator. Page 1 highlights the second dot, and page 0 or any
         * higher page highlights the first.
         */
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        tab0.setImageResource(R.drawable.red_circle);
                        tab1.setImageResource(R.drawable.white_circle);
                        break;
                    case 1:
                        tab0.setImageResource(R.drawable.white_circle);
                        tab1.setImageResource(R.drawable.red_circle);
                        break;
                    default:
                        tab0.setImageResource(R.drawable.red_circle);
                        tab1.setImageResource(R.drawable.white_circle);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        /**
         * Set on each tick from the pager's current page before the next page is chosen.
         */
        int curent=0;
        // Moves the banner pager to the next page, wrapping back to the first
        Runnable Update = new Runnable() {
            public void run() {
                curent=pager.getCurrentItem();
                // With 3 pages, a tick on page 2 (count-1) wraps to page 0 and a tick on page 1
                // moves to page 2.
                if (curent==pagerAdapter.getCount()-1) {
                    curent=0;
                    pager.setCurrentItem(0);
                }else{
                    pager.setCurrentItem(curent+1);
                }
            }
        };

    }
}
