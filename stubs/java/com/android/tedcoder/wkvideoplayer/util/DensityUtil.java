/*
 * Stand-in for DensityUtil of the wkvideoplayer library (com.android.tedcoder.wkvideoplayer),
 * which no package registry serves. Written from this app's callers: screen size in pixels and
 * dp to pixel conversion.
 */
package com.android.tedcoder.wkvideoplayer.util;

import android.content.Context;

public class DensityUtil {

    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
