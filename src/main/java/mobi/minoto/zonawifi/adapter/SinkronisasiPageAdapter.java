/*
 * Fills the rows of a synchronisation list from the SinkronisasiPageModel items held by the
 * ArrayAdapter. It inflates item_synctransaksi and caches the row's views in a RecordHolder stored
 * as the row tag. Each bind sets a striped background, the transaction name and either a formatted
 * or a placeholder date. It then wires the detail link to the registered listener and walks the
 * row to apply the text typeface to the tagged TextViews.
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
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
import mobi.minoto.zonawifi.model.SinkronisasiPageModel;

public class SinkronisasiPageAdapter extends ArrayAdapter<SinkronisasiPageModel> {
    final Context ctx;
    /**
     * Shared across calls and overwritten at the start of every getView, so it only ever refers to
     * the row currently being bound.
     */
    RecordHolder holder;

    public SinkronisasiPageAdapter(Context context, int resource) {
        super(context, resource);
        ctx = context;
    }

    SetOnClickSinkronisasiPageAdapter listener;

    public void registerForListener(SetOnClickSinkronisasiPageAdapter listener) {
        this.listener = listener;
    }

    public interface SetOnClickSinkronisasiPageAdapter {
        void onClickSinkronisasiPageAdapter(String status, int id);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);

            row = inflater.inflate(R.layout.item_synctransaksi, parent, false);

            holder = new RecordHolder();
            holder.layMain = (LinearLayout) row.findViewById(R.id.layMain);
            holder.tvNamaTransaksi = (TextView) row.findViewById(R.id.tvTransaksiApa);
            holder.tvTgl=(TextView)row.findViewById(R.id.tvTglTransaksi);
            holder.tvLihatDetail=(TextView)row.findViewById(R.id.tvLihatDetail);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        SinkronisasiPageModel data = getItem(position);
        // The stripe colour follows the model's getAbubg value, not the position: odd values such
        // as 3 get the radio background colour, and even values such as 4 get white.
        if (data.getAbubg() % 2 != 0) {
            holder.layMain.setBackgroundColor(ctx.getResources().getColor(R.color.zwifiColorRadioBg));
        } else {
            holder.layMain.setBackgroundColor(ctx.getResources().getColor(R.color.zwputih));
        }
        holder.tvNamaTransaksi.setText(data.getNamaTransaksi());
        // The all-zero date shows a fixed message instead of being parsed. If parsing any other
        // value fails, the stack trace is printed and the text view keeps whatever it held before.
        if(data.getTgl().equalsIgnoreCase("0000-00-00")){
            holder.tvTgl.setText("Tidak melakukan pemasangan");
        }else {
            try {
                holder.tvTgl.setText(convertDateFormat(data.getTgl()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.tvLihatDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports status "0" and the row position as the id.
                listener.onClickSinkronisasiPageAdapter("0", position);
            }
        });
        Typeface textFace = Typeface.createFromAsset(ctx.getAssets(), "TitilliumWeb-Regular.ttf");
        overrideFonts(holder.layMain, "text", textFace);
        return row;

    }

    static class RecordHolder {
        LinearLayout   layMain;
        TextView tvNamaTransaksi,tvTgl,tvLihatDetail;
    }
    /**
     * Recurses depth-first through every ViewGroup child and applies the font only to TextViews
     * whose tag equals the given tag, ignoring case; a Button counts as a TextView here. A
     * TextView without a tag throws inside its own call, where the empty catch swallows the error,
     * so its siblings are still visited.
     */
    private void overrideFonts(final View v, String tag, Typeface font ) {
        try {
            if ( v instanceof ViewGroup ) {
                ViewGroup vg = (ViewGroup) v;
                for ( int i = 0; i < vg.getChildCount(); i++ ) {
                    final View child = vg.getChildAt( i );
                    overrideFonts( child, tag, font );
                }
            } else if (v instanceof TextView) {
                if(v.getTag().toString().equalsIgnoreCase(tag)){
                    ((TextView)v).setTypeface(font);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Reformats from year-month-day digits to day, abbreviated month name and year; the month name
     * follows the default locale. A string that does not match the input pattern raises
     * ParseException to the caller.
     */
    String convertDateFormat(String oldDate) throws ParseException {

        // first date format, i.e the date format of the string you want to convert
        SimpleDateFormat odf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat ndf = new SimpleDateFormat("dd MMM yyyy");
        return ndf.format(odf.parse(oldDate));

    }
}
