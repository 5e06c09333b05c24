package com.tallanex.zp.az.resources;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131623938;
        public static final int ic_launcher_background = 2131623939;
        public static final int ic_launcher_foreground = 2131623940;
        public static final int ic_launcher_round = 2131623941;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131820632;
        public static final int facebook_app_id = 2131820677;
        public static final int fb_login_protocol_scheme = 2131820681;
        public static final int game_view_content_description = 2131820684;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2132017154;
    }
}
