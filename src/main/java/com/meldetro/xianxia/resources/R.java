package com.meldetro.xianxia.resources;

/** Wrapper class for resources.
 */
public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int btn_down = 2131034115;
        public static final int btn_up = 2131034116;
        public static final int ic_launcher = 2131034119;
        public static final int test_btn_selector = 2131034267;
    }

    public static final class id {
        private id() {
        }

        public static final int initBtn = 2131099650;
        public static final int invokeBtn = 2131099651;
        public static final int loginBtn = 2131099839;
        public static final int loginOut = 2131099840;
        public static final int method = 2131099841;
        public static final int param = 2131099842;
        public static final int payBtn = 2131099843;
        public static final int sendRole = 2131099845;
    }

    public static final class layout {
        private layout() {
        }

        public static final int input_layout = 2131165184;
        public static final int main_activity = 2131165210;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131361792;
    }

    public static final class style {
        private style() {
        }

        public static final int BaseUnityTheme = 2131427328;
    }

    public static final class xml {
        private xml() {
        }

        public static final int provider_paths = 2131492866;
    }
}
