package com.zennotec.analytics.sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static int hina_cloud_tag_view_activity;
        public static int hina_cloud_tag_view_fragment_name;
        public static int hina_cloud_tag_view_fragment_name2;
        public static int hina_cloud_tag_view_id;
        public static int hina_cloud_tag_view_ignored;
        public static int hina_cloud_tag_view_keyboard;
        public static int hina_cloud_tag_view_onclick_timestamp;
        public static int hina_cloud_tag_view_properties;
        public static int hina_cloud_tag_view_rn_key;
        public static int hina_cloud_tag_view_value;
        public static int hina_cloud_tag_view_webview;

        static {
            hina_cloud_tag_view_properties = 2131230918;
            hina_cloud_tag_view_ignored = 2131230915;
            hina_cloud_tag_view_onclick_timestamp = 2131230917;
            hina_cloud_tag_view_fragment_name = 2131230912;
            hina_cloud_tag_view_fragment_name2 = 2131230913;
            hina_cloud_tag_view_value = 2131230920;
            hina_cloud_tag_view_rn_key = 2131230919;
            hina_cloud_tag_view_id = 2131230914;
            hina_cloud_tag_view_activity = 2131230911;
            hina_cloud_tag_view_webview = 2131230921;
            hina_cloud_tag_view_keyboard = 2131230916;
        }

        private id() {
        }
    }

    public static final class string {
        public static int hina_cloud_carrier0;
        public static int hina_cloud_carrier1;
        public static int hina_cloud_carrier2;
        public static int hina_cloud_carrier_mobile;
        public static int hina_cloud_carrier_satellite;
        public static int hina_cloud_carrier_telecom;
        public static int hina_cloud_carrier_tietong;
        public static int hina_cloud_carrier_unicom;
        public static int hina_cloud_carrier_unknown;

        static {
            hina_cloud_carrier0 = 2131624336;
            hina_cloud_carrier1 = 2131624337;
            hina_cloud_carrier2 = 2131624338;
            hina_cloud_carrier_mobile = 2131624339;
            hina_cloud_carrier_satellite = 2131624340;
            hina_cloud_carrier_telecom = 2131624341;
            hina_cloud_carrier_tietong = 2131624342;
            hina_cloud_carrier_unicom = 2131624343;
            hina_cloud_carrier_unknown = 2131624344;
        }

        private string() {
        }
    }
}
