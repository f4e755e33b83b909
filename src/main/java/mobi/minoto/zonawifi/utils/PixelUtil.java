package mobi.minoto.zonawifi.utils;

import android.content.res.Resources;

/**
 * Density conversion for layout sizes set from code.
 */
public class PixelUtil {

    /**
     * Converts density-independent pixels to whole screen pixels, rounded to the nearest one,
     * using the display density of the device.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
