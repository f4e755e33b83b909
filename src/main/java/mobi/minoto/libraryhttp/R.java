package mobi.minoto.libraryhttp;

public final class R {
    public static final class drawable {
        public static final int bg_rounded=0x7f020056;
        public static final int bg_rounded_green=0x7f020058;
        public static final int close_button_pop_up=0x7f02007e;
        public static final int fail=0x7f0200c1;
        public static final int ic_close=0x7f0200da;
        public static final int ic_launcher=0x7f0200db;
        public static final int loading_gif=0x7f020103;
        public static final int sprites_baru_lagi=0x7f02013f;
        public static final int success=0x7f020140;
        public static final int wifi_per_frame_a=0x7f02014e;
        public static final int wifi_per_frame_b=0x7f02014f;
        public static final int wifi_per_frame_c=0x7f020150;
        public static final int wifi_per_frame_d=0x7f020151;
    }
    public static final class anim {
        public static final int dismiss_bounce=0x7f04000d;
        public static final int zoom_bounce=0x7f04000e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080014;
        public static final int activity_vertical_margin=0x7f080049;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001c;
        public static final int custom_dialog=0x7f030026;
        public static final int custom_dialog_image=0x7f030027;
        public static final int custom_progress_dialog=0x7f030028;
        public static final int zw_progress_dialog=0x7f030077;
    }
    public static final class id {
        public static final int anim=0x7f0d020f;
        public static final int btnClose=0x7f0d00f9;
        public static final int btnNo=0x7f0d00f8;
        public static final int btnYes=0x7f0d00f7;
        public static final int content=0x7f0d00fa;
        public static final int imageDetail=0x7f0d00fb;
        public static final int imgIconDialog=0x7f0d00f4;
        public static final int lyLoading=0x7f0d00fc;
        public static final int progressBar1=0x7f0d00fd;
        public static final int text=0x7f0d0198;
        public static final int txtMessage=0x7f0d00f6;
        public static final int txtTitle=0x7f0d00f5;
    }
    public static final class string {
        public static final int GPSAlertDialogMessage=0x7f0700b3;
        public static final int GPSAlertDialogTitle=0x7f0700b4;
        public static final int action_settings=0x7f0700c2;
        public static final int appname=0x7f0700c4;
        public static final int appversion=0x7f0700c5;
        public static final int connectionproblem=0x7f0700cd;
        public static final int dialog_waiting_label=0x7f0700de;
        public static final int hello_world=0x7f0700e8;
        public static final int settings=0x7f070123;
        public static final int warning=0x7f070137;
    }
    public static final class style {
        public static final int DialogAnimation=0x7f0900cd;
        public static final int DialogBounceAnim=0x7f0900ce;
    }
}
