package androidx.cardview;

public final class R {

    public static final class attr {
        public static int cardBackgroundColor = 2130903211;
        public static int cardCornerRadius = 2130903212;
        public static int cardElevation = 2130903213;
        public static int cardMaxElevation = 2130903215;
        public static int cardPreventCornerOverlap = 2130903216;
        public static int cardUseCompatPadding = 2130903217;
        public static int cardViewStyle = 2130903218;
        public static int contentPadding = 2130903380;
        public static int contentPaddingBottom = 2130903381;
        public static int contentPaddingLeft = 2130903383;
        public static int contentPaddingRight = 2130903384;
        public static int contentPaddingTop = 2130903386;

        private attr() {
        }
    }

    public static final class color {
        public static int cardview_dark_background = 2131034165;
        public static int cardview_light_background = 2131034166;
        public static int cardview_shadow_end_color = 2131034167;
        public static int cardview_shadow_start_color = 2131034168;

        private color() {
        }
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131099731;
        public static int cardview_default_elevation = 2131099732;
        public static int cardview_default_radius = 2131099733;

        private dimen() {
        }
    }

    public static final class style {
        public static int Base_CardView = 2131886098;
        public static int CardView = 2131886372;
        public static int CardView_Dark = 2131886373;
        public static int CardView_Light = 2131886374;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CardView = {android.R.attr.minWidth, android.R.attr.minHeight, 2130903211, 2130903212, 2130903213, 2130903215, 2130903216, 2130903217, 2130903380, 2130903381, 2130903383, 2130903384, 2130903386};
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }

    private R() {
    }
}
