package android.support.a;

public final class R {
    public static final class id {
        public static final int action_container = 2131165206;
        public static final int action_divider = 2131165208;
        public static final int action_image = 2131165209;
        public static final int action_text = 2131165218;
        public static final int actions = 2131165219;
        public static final int async = 2131165225;
        public static final int blocking = 2131165227;
        public static final int chronometer = 2131165237;
        public static final int forever = 2131165255;
        public static final int icon = 2131165260;
        public static final int icon_group = 2131165261;
        public static final int info = 2131165288;
        public static final int italic = 2131165289;
        public static final int line1 = 2131165291;
        public static final int line3 = 2131165292;
        public static final int normal = 2131165304;
        public static final int notification_background = 2131165305;
        public static final int notification_main_column = 2131165306;
        public static final int notification_main_column_container = 2131165307;
        public static final int right_icon = 2131165313;
        public static final int right_side = 2131165314;
        public static final int tag_transition_group = 2131165356;
        public static final int text = 2131165357;
        public static final int text2 = 2131165358;
        public static final int time = 2131165379;
        public static final int title = 2131165380;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130837619, 2130837620, 2130837621, 2130837622, 2130837623, 2130837624};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130837617, 2130837625, 2130837626};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
