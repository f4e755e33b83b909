/*
 * Lists history entries newest first by reversing positions in getItem. It styles each row by a
 * flag and a status code and reports taps to a registered listener. getView reuses rows through a
 * ViewHolder, applies one font to the five text fields, and fills in the venue, the status
 * description and a date shown as day, full month name and year. Row taps and change-status taps
 * both send the listener the item's index in the underlying array, not the displayed position. A
 * row tap sends an empty status string and a link tap sends the item's status code, so the
 * receiver can tell the two apart.
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.model.HistoryModel;

public class HistoryAdapter extends ArrayAdapter<HistoryModel> {

    LayoutInflater inflater;
    ViewHolder holder;
    int resource;
    View row;
    Context context;
    /**
     * Stays null until registerForListener is called. Both click handlers call it directly, so it
     * must be registered before any row can be tapped.
     */
    setOnClickHistoryAdapter listener;
    public interface setOnClickHistoryAdapter{
        void onClickHistoryAdapter(String statusString, int position);
    }

    public void registerForListener(setOnClickHistoryAdapter listener){
        this.listener = listener;
    }

    public HistoryAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    // Items are shown in reverse order, newest first
    @Override
    public HistoryModel getItem(int position) {
        // Maps a displayed position to the reverse stored index. With 5 items, position 0 reads
        // index 4 and position 4 reads index 0.
        return super.getItem(getCount()-position-1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {        // if it's not recycled, initialize some attributes
            view = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.bg = (LinearLayout) view.findViewById(R.id.history_item_container);
            holder.venue = (TextView) view.findViewById(R.id.history_item_venue);
            holder.status = (TextView) view.findViewById(R.id.history_item_status);
            holder.txChangeStatus = (TextView) view.findViewById(R.id.history_item_changeStatus);
            holder.txStatus = (TextView) view.findViewById(R.id.history_item_txStatus);
            holder.date = (TextView) view.findViewById(R.id.history_item_date);

            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Loaded from assets for every row bound.
        Typeface tf = Typeface.createFromAsset(parent.getContext().getAssets(), "TitilliumWeb-Regular.ttf");

        holder.venue.setTypeface(tf);
        holder.status.setTypeface(tf);
        holder.txChangeStatus.setTypeface(tf);
        holder.txStatus.setTypeface(tf);
        holder.date.setTypeface(tf);

        final HistoryModel model = getItem(position);

        // A value of 0 gives a light gray background and any other value gives white. Both
        // branches set a colour, so a recycled row never keeps the old one.
        if(model.getAbu2() == 0)
            holder.bg.setBackgroundColor(Color.parseColor("#F8F8F8"));
        else
            holder.bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holder.venue.setText(model.getName());

        holder.status.setText(model.getStatus_desc());
        try {
            // If parsing fails, a recycled row keeps its previous date text.
            holder.date.setText(convertDateFormat(model.getCreated_date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Handles status codes "0" to "5". Only "0" and "5" show the change-status link, each with
        // its own text. Any other code leaves the colour and link visibility from the recycled row.
        if(model.getStatus().equalsIgnoreCase("0")) {
            holder.status.setTextColor(Color.parseColor("#000000"));
            holder.txChangeStatus.setText("Ubah Status");
            holder.txChangeStatus.setVisibility(View.VISIBLE);
        }else if(model.getStatus().equalsIgnoreCase("1")) {
            holder.status.setTextColor(Color.parseColor("#2EC92E"));
            holder.txChangeStatus.setVisibility(View.GONE);
        }else if(model.getStatus().equalsIgnoreCase("2")) {
            holder.status.setTextColor(Color.parseColor("#000000"));
            holder.txChangeStatus.setVisibility(View.GONE);
        }else if(model.getStatus().equalsIgnoreCase("3")) {
            holder.status.setTextColor(Color.parseColor("#000000"));
            holder.txChangeStatus.setVisibility(View.GONE);
        }else if(model.getStatus().equalsIgnoreCase("4")) {
            holder.status.setTextColor(Color.parseColor("#2EC92E"));
            holder.txChangeStatus.setVisibility(View.GONE);
        }else if(model.getStatus().equalsIgnoreCase("5")) {
            holder.status.setTextColor(Color.parseColor("#ff0000"));
            holder.txChangeStatus.setText("Cek Alasan Pembatalan");
            holder.txChangeStatus.setVisibility(View.VISIBLE);
        }

        // The listeners are replaced on every bind, so a recycled row always reports the position
        // it currently shows.
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the displayed position back into the stored index. With 5 items, tapping
                // displayed row 0 sends 4, the same index getItem read from the superclass.
                listener.onClickHistoryAdapter("", getCount()-position-1);
            }
        });

        holder.txChangeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same stored index as a row tap, plus the item's status code instead of
                // an empty string.
                listener.onClickHistoryAdapter(model.getStatus(), getCount()-position-1);
            }
        });

        return view;
    }

    class ViewHolder{
        LinearLayout bg;
        TextView venue, status, txChangeStatus, txStatus, date;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and outputs "dd MMMM yyyy", which drops the time and spells out
     * the month in the default locale. It throws ParseException on input that does not match.
     */
    String convertDateFormat(String oldDate) throws ParseException {
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM yyyy");
        java.util.Date oDate = oldFormat.parse(oldDate);
        return newFormat.format(oDate);
    }
}
