package com.octo.android.robodemo;

/**
 * Wrapper for resource Ids.
 * 
 * DO NOT MODIFY.
 */
public final class R {
    public static final class drawable {
        public static final int ic_lockscreen_handle_pressed = 2130837638;
    }
    public static final class id {
        public static final int drawView_move_content_demo = 2131296334;
    }
    public static final class layout {
        public static final int activity_demo = 2130903047;
    }
    public static final class string {
        public static final int app_name = 2131165184;
        public static final int text_OK = 2131165223;
        public static final int text_never_again = 2131165224;
    }
    public static final class style {
        public static final int Theme_RoboDemo = 2131230732;
    }
}
