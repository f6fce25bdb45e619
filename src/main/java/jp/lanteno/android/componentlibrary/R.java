package jp.lanteno.android.componentlibrary;

public final class R {
    public static final class attr {
        public static final int unit=0x7f010038;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f05000d;
        public static final int activity_vertical_margin=0x7f05000e;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007c;
    }
    public static final class id {
        public static final int action_settings=0x7f09003c;
        public static final int uITimePicker1=0x7f09001c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f070046;
        public static final int app_name=0x7f070045;
        public static final int hello_world=0x7f070047;
    }
    public static final class style {

        public static final int AppBaseTheme=0x7f080007;
        public static final int AppTheme=0x7f080008;

    }
    public static final class styleable {
    	/** Attributes that can be used with a UITimePicker.
           @see #UITimePicker_unit
         */
        public static final int[] UITimePicker = {
            0x7f010038
        };
        public static final int UITimePicker_unit = 0;
    }
}
