/*
 * Lists notifications in reverse of the order they were added: getItem maps row 0 to the last
 * entry in the backing list. Each row's background follows getAbubg and its icon follows getKemana
 * through tipeNotif. The date and message are bold when the status is 0, and a font is applied to
 * TextViews tagged "font". A tap on the row's mask image reports the type and the backing-list
 * index to the registered listener, which must be set before any tap.
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.fragments.NotifikasiPage;
import mobi.minoto.zonawifi.model.NotifModel;

public class NotifAdapter extends ArrayAdapter<NotifModel> {
    Context ctx;
    /**
     * Reassigned in every getView call, so it is valid only within that call.
     */
    RecordHolder holder;
    setOnClickNotifAdapter listener;

    public void registerForListener(setOnClickNotifAdapter _listener ) {
        listener = _listener;
    }

    public NotifAdapter(Context _context, int resource) {
        super(_context, resource);
        this.ctx = _context;
    }

    // newest entries first
    @Override
    public NotifModel getItem(int position) {
        // With 5 entries, row 0 reads backing index 4 and row 4 reads index 0.
        return super.getItem(getCount() - position - 1);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            row = inflater.inflate(R.layout.item_notifikasilist, parent, false);

            holder = new RecordHolder();
            holder.layBgbg = (LinearLayout) row.findViewById(R.id.laybgbg);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            holder.tvMsg = (TextView) row.findViewById(R.id.tvMsg);
            holder.icon = (ImageView) row.findViewById(R.id.notif_icon);
            holder.mask = (ImageView) row.findViewById(R.id.mask);

            row.setTag(holder);
        }
        else {
            holder = (RecordHolder) row.getTag();
        }

        final NotifModel model = getItem(position);
        // Abubg 1 gets the fixed light color; any other value gets R.color.zwputih, which also
        // resets recycled rows.
        if (model.getAbubg() == 1)
            holder.layBgbg.setBackgroundColor(Color.parseColor("#F8F8F8"));
        else
            holder.layBgbg.setBackgroundColor(ctx.getResources().getColor(R.color.zwputih));

        holder.icon.setImageResource(tipeNotif(model.getKemana()));
        holder.mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the mapping in getItem, so the listener receives the backing-list
                // index: with 5 entries, row 1 reports 3.
                listener.onClickNotifAdapter(model.getKemana(), getCount() - position - 1);
            }
        });

        // Status 0 wraps date and message in b tags for bold. The message itself goes through
        // Html.fromHtml, so markup inside it is rendered.
        if (model.getStatus() == 0) {
            try {
                // On a ParseException the date text is left unset and the stack trace is printed.
                holder.tvDate.setText(Html.fromHtml("<b>" + convertDateFormat(model.getDate()) + "</b>"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.tvMsg.setText(Html.fromHtml("<b>" + model.getMsg() + "</b>"));
        }
        else {
            try {
                holder.tvDate.setText(Html.fromHtml(convertDateFormat(model.getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.tvMsg.setText(Html.fromHtml(model.getMsg()));
        }

        // The font is read from assets on every getView call, then applied recursively to the row.
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "TitilliumWeb-Regular.ttf");
        overrideFonts(row,"font",font);

        return row;
    }

    /**
     * Rewrites "yyyy-MM-dd HH:mm:ss" text as "dd MMM yyyy HH:mm:ss". Both formats use the default
     * locale, so the month abbreviation follows the device language.
     */
    String convertDateFormat(String oldDate) throws ParseException {
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

        Date dateOld = oldFormat.parse(oldDate);
        return newFormat.format(dateOld);
    }

    class RecordHolder {
        ImageView icon, mask;
        LinearLayout layBgbg;
        TextView tvDate, tvMsg;
    }

    /**
     * Maps each NotifikasiPage type constant to its icon drawable, and any other value to
     * R.drawable.empty.
     */
    int tipeNotif(int tipedarijson) { //kemana
        int tipeIcon;
        switch (tipedarijson) {
            case NotifikasiPage._TYPENOTIF_GAKADA:
                tipeIcon = R.drawable.broadcast_icon;
                break;
            case NotifikasiPage._TYPENOTIF_RIWAYATPENJUALAN:
                tipeIcon = R.drawable.content_update;
                break;
            case NotifikasiPage._TYPENOTIF_PRODUCT:
                tipeIcon = R.drawable.sell_icon;
                break;
            case NotifikasiPage._TYPENOTIF_CS:
                tipeIcon = R.drawable.dm_icon;
                break;
            case NotifikasiPage._TYPENOTIF_PLAYSTORE:
                tipeIcon = R.drawable.app_update;
                break;
            default:
                tipeIcon = R.drawable.empty;
        }

        return tipeIcon;
    }

    // applies the font to every TextView tagged with the given tag
    private void overrideFonts(View v,String tag,Typeface font) {
        // Each recursive call has its own try, so an exception on one child, such as a TextView
        // with a null tag, is swallowed there and its siblings are still visited. Buttons count as
        // TextViews here too.
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child,tag,font);
                }
            } else if (v instanceof TextView && v.getTag().toString().equalsIgnoreCase(tag)){
                ((TextView) v).setTypeface(font);
            }
        } catch (Exception e) {
        }
    }

    /**
     * tipe is the notification's getKemana value; position is the index in the adapter's backing
     * list, not the displayed row.
     */
    public interface setOnClickNotifAdapter {
        void onClickNotifAdapter(int tipe, int position);
    }
}
