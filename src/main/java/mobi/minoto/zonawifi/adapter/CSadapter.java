/*
 * Shows a list of chat-style messages and picks one of two row layouts for each item from its isMe
 * flag. getView inflates or reuses the layout for the item's type and caches its message and time
 * TextViews in a RecordHolder stored as the row tag. It then fills in the message and a
 * reformatted timestamp. Last, it walks the row's view tree and applies a font to the TextViews
 * tagged "font".
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.model.CSmodel;

public class CSadapter extends ArrayAdapter<CSmodel> {
    Context ctx;
    /**
     * Holds whichever holder getView is filling at the moment. Each call reassigns it, so it
     * carries no state from one row to the next.
     */
    RecordHolder holder;
    /**
     * View type ids must fall in 0..getViewTypeCount()-1 for ListView recycling, and 0 and 1 fit a
     * count of 2.
     */
    int VIEWTYPE_ME = 0;
    int VIEWTYPE_DIA = 1;
    public CSadapter(Context context, int resource) {
        super(context, resource);
        this.ctx = context;
    }

    @Override
    public int getItemViewType(int position) {
        CSmodel model = getItem(position);
        // An isMe of exactly 1 selects the red layout. Any other value, such as 0 or 2, selects
        // the gray one.
        return model.getIsMe() == 1 ? VIEWTYPE_ME : VIEWTYPE_DIA;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns. The ListView then
        // keeps a separate recycle pool per layout and never hands a gray row to a "me" item.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        int type = getItemViewType(position);
        // The font is read from assets again on every getView call.
        Typeface font= Typeface.createFromAsset(ctx.getAssets(), "TitilliumWeb-Regular.ttf");

        if (type == VIEWTYPE_ME){
            if(row == null){
                LayoutInflater inflater = LayoutInflater.from(ctx);
                row = inflater.inflate(R.layout.item_cs_red, parent,false);
                holder = new RecordHolder();
                holder.tvMsg = (TextView) row.findViewById(R.id.tvMsg);
                holder.tvTime =(TextView) row.findViewById(R.id.tvTime);
                row.setTag(holder);
            }
            else{
                // Recycled rows come only from the pool of the same type, so this tag is a
                // RecordHolder whose views belong to the matching layout.
                holder = (RecordHolder)row.getTag();
            }
        }
        else if (type == VIEWTYPE_DIA){
            if(row == null){
                LayoutInflater inflater = LayoutInflater.from(ctx);
                row = inflater.inflate(R.layout.item_cs_gray, parent,false);
                holder = new RecordHolder();
                holder.tvMsg = (TextView) row.findViewById(R.id.tvMsg);
                holder.tvTime =(TextView) row.findViewById(R.id.tvTime);
                row.setTag(holder);
            }
            else{
                holder = (RecordHolder)row.getTag();
            }
        }

        CSmodel item = getItem(position);
        holder.tvMsg.setText(item.getMsg());

        try {
            // If parsing fails, the exception is only printed, and a recycled row keeps the time
            // text of its previous item.
            holder.tvTime.setText(convertSDF(item.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        overrideFonts(row, "font", font);
        return row;
    }
    private void overrideFonts(final View v, final String tag, final Typeface typeface) {
        // Each recursive call has its own try. A TextView with no tag throws inside its own call
        // and is caught there, and the parent loop moves on to the next child.
        try {  if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i <vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                overrideFonts(child, tag, typeface);
            }
        } else if (v instanceof TextView ) {
            // Only TextViews whose tag matches get the font
            if(((TextView) v).getTag().toString().equalsIgnoreCase(tag)){
                ((TextView) v).setTypeface(typeface);
            }

        }
        }
        catch (Exception e) {
        }
    }

    class RecordHolder {
        TextView tvMsg;
        TextView tvTime;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "dd-MMM-yyyy HH:mm", which drops the seconds and shows the
     * month as a short name in the default locale. It throws ParseException when the input does
     * not match the first pattern.
     */
    String convertSDF(String time) throws ParseException {
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        java.util.Date oldDate = oldFormat.parse(time);
        return newFormat.format(oldDate);
    }

}
