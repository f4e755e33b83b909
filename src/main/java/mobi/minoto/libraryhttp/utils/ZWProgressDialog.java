/*
 * Shows a progress dialog with an animated loading image and an optional message, both taken from
 * its own layout. The factory methods build indeterminate dialogs that the user cannot cancel, and
 * can store a message before the view exists. onCreate inflates the layout and keeps the image's
 * AnimationDrawable. show starts that animation, and dismiss hands the actual closing and the
 * animation stop to the main looper.
 */
package mobi.minoto.libraryhttp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.minoto.libraryhttp.R;

@SuppressWarnings("deprecation")
public class ZWProgressDialog extends ProgressDialog {
    /**
     * The message stays null here, so onCreate keeps whatever text the layout defines.
     */
    public static ProgressDialog newInstance(Context context) {
        ZWProgressDialog res = new ZWProgressDialog(context);
        res.setIndeterminate(true);
        res.setCancelable(false);
        return res;
    }

    public static ZWProgressDialog newInstance(Context context, String text) {
        ZWProgressDialog res = new ZWProgressDialog(context);
        res.setIndeterminate(true);
        res.setCancelable(false);

        // onCreate reads this when the dialog is first shown, so it must be set before show;
        // changing it later does not touch the view.
        res.text = text;
        return res;
    }

    AnimationDrawable animationDrawable;
    ImageView imageView;
    String text;
    public ZWProgressDialog(Context context) {
        super(context);
    }

    public ZWProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zw_progress_dialog);
        imageView = (ImageView)findViewById(R.id.anim);
        TextView tvMessage = (TextView)findViewById(R.id.text);

        imageView.setImageResource(R.drawable.loading_gif);
        // This cast only holds if loading_gif is an animation-list drawable; any other drawable
        // type throws ClassCastException here.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();

        if (text != null) {
            tvMessage.setText(text);
        }
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate, which assigns animationDrawable, so the animation
        // can only be started after it.
        super.show();

        animationDrawable.start();
    }

    @Override
    public void dismiss() {
        // Closing is posted to the main looper so dismiss can be called from any thread; the
        // dialog closes on a later pass of the main loop, not before this returns.
        Handler mHandler = new Handler(getContext().getMainLooper());

        /* Post the code to dismiss the dialog */
        mHandler.post(new PRunnable(this));
    }

    /**
     * The isShowing check keeps a second posted dismiss, or one on a never-shown dialog, from
     * closing anything.
     */
    void superDismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    private class PRunnable implements Runnable {
        final ZWProgressDialog that;

        PRunnable(final ZWProgressDialog that) {
            this.that = that;
        }

        @Override
        public void run() {
            if(that != null){
                that.superDismiss();
            }
            // animationDrawable stays null if onCreate never ran, for example when dismiss is
            // called before show.
            if (animationDrawable != null) {
                animationDrawable.stop();
            }

        }
    }
}
