package androidx.coordinatorlayout;

public final class R {

    public static final class attr {
        public static int coordinatorLayoutStyle = 2130903390;
        public static int keylines = 2130903699;
        public static int layout_anchor = 2130903712;
        public static int layout_anchorGravity = 2130903713;
        public static int layout_behavior = 2130903714;
        public static int layout_dodgeInsetEdges = 2130903763;
        public static int layout_insetEdge = 2130903773;
        public static int layout_keyline = 2130903774;
        public static int statusBarBackground = 2130904146;

        private attr() {
        }
    }

    public static final class id {
        public static int bottom = 2131296369;
        public static int end = 2131296454;
        public static int left = 2131296525;
        public static int none = 2131296610;
        public static int right = 2131296664;
        public static int start = 2131296733;
        public static int top = 2131296779;

        private id() {
        }
    }

    public static final class style {
        public static int Widget_Support_CoordinatorLayout = 2131887233;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = {2130903699, 2130904146};
        public static int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, 2130903712, 2130903713, 2130903714, 2130903763, 2130903773, 2130903774};
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;

        private styleable() {
        }
    }

    private R() {
    }
}
