/*
 * Backs a Spinner with a fixed String array and uses one caller-supplied layout for both the
 * closed view and the dropdown rows. getView and getDropDownView both go through getCustomView.
 * That method inflates or reuses the row, caches its row_text TextView in a ListContent tag, then
 * sets the font and the array entry at that position. The dropdown-theme methods keep a separate
 * inflater and report its theme back, while getCustomView always inflates with the constructor's
 * inflater.
 */
package mobi.minoto.zonawifi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mobi.minoto.zonawifi.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    Context context;
    int layout;
    String[] dataArray;
    private LayoutInflater inflater;
    private LayoutInflater mDropDownInflater;

    /**
     * The layout must contain a TextView with id row_text, because getCustomView calls methods on
     * it directly. The array also goes to super, so getCount equals its length and every position
     * indexes dataArray safely.
     */
    public CustomSpinnerAdapter(Context context, int layout, String[] dataArray) {
        super(context,layout,dataArray);
        this.layout = layout;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.dataArray = dataArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ListContent holder;
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            holder = new ListContent();
            holder.name = (TextView) convertView.findViewById(R.id.row_text);
            convertView.setTag(holder);
        } else {
            holder = (ListContent) convertView.getTag();
        }

        // The typeface is created from assets on each call, for the closed view and for every
        // dropdown row.
        Typeface fontEt = Typeface.createFromAsset(context.getAssets(), "TitilliumWeb-Regular.ttf");
        holder.name.setTypeface(fontEt);
        holder.name.setText(dataArray[position]);

        return convertView;
    }

    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        // A null theme clears the dropdown inflater. The exact theme of the existing inflater's
        // context reuses that inflater. Any other theme gets a new inflater over a
        // ContextThemeWrapper.
        if (theme == null) {
            mDropDownInflater = null;
        } else if (theme == inflater.getContext().getTheme()) {
            mDropDownInflater = inflater;
        } else {
            final Context context = new ContextThemeWrapper(this.context, theme);
            mDropDownInflater = LayoutInflater.from(context);
        }
    }

    @Nullable
    @Override
    public Resources.Theme getDropDownViewTheme() {
        // Returns null until a non-null theme has been set, or after it is cleared with null.
        return mDropDownInflater == null ? null : mDropDownInflater.getContext().getTheme();
    }

    class ListContent {
        TextView name;
    }

}
