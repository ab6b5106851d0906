package com.example.testhotspot;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020082;
    }
    public static final class id {
        public static final int Invite=0x7f09005e;
        public static final int Join=0x7f09005f;
        public static final int action_settings=0x7f090156;
        public static final int button1=0x7f090060;
        public static final int list=0x7f090089;
        public static final int network=0x7f0900f5;
        public static final int textView1=0x7f09005d;
        public static final int txtBSSID=0x7f0900f8;
        public static final int txtCapabilities=0x7f0900f7;
        public static final int txtFrecuency=0x7f0900f9;
        public static final int txtLevel=0x7f0900fa;
        public static final int txtSSID=0x7f0900f6;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000f;
        public static final int activitymain=0x7f030017;
        public static final int net_list_row=0x7f03003a;
    }
    public static final class menu {
        public static final int main=0x7f0e0007;
    }
    public static final class string {
        public static final int action_settings=0x7f070002;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070001;
    }
}
