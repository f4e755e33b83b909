package com.open.crop;

public final class R {
    public static final class drawable {
        public static final int clip_point = 2130837628;
        public static final int crop_control_bl = 2130837681;
        public static final int crop_control_br = 2130837682;
        public static final int crop_control_tl = 2130837683;
        public static final int crop_control_tr = 2130837684;
        public static final int ic_launcher = 2130837723;
    }
}
