package mobi.minoto.zonawifi.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every TextView (and so every Button and EditText) under a view the app's regular text
 * face from assets.
 */
public class MyOveridefonts {

    public static void overrideFonts(final Context context, final View v) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "TitilliumWeb-Regular.ttf");
        applyFont(v, font);
    }

    static void applyFont(View v, Typeface font) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyFont(vg.getChildAt(i), font);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(font);
        }
    }
}
