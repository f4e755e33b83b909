/*
 * Stand-in for MediaController of the wkvideoplayer library (com.android.tedcoder.wkvideoplayer),
 * which no package registry serves. Written from this app's callers: the control bar of
 * SuperVideoPlayer (play/pause, full screen/small, close), built in code, and its PageType.
 */
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaController extends LinearLayout {

    /** EXPAND: the player fills the screen; SHRINK: the player sits in its page. */
    public enum PageType {
        EXPAND, SHRINK
    }

    final TextView playButton;
    final TextView pageTypeButton;
    final TextView closeButton;

    public MediaController(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0x99000000);
        playButton = addButton(context);
        pageTypeButton = addButton(context);
        closeButton = addButton(context);
        closeButton.setText("Tutup");
        setPlaying(false);
        setPageType(PageType.SHRINK);
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    void setPlaying(boolean playing) {
        playButton.setText(playing ? "Jeda" : "Putar");
    }

    void setPageType(PageType pageType) {
        pageTypeButton.setText(pageType == PageType.EXPAND ? "Perkecil" : "Layar penuh");
    }
}
