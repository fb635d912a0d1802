package zenbetra.ezManager.eztcpsearch;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int spinner_item = 2131165184;
        public static final int text = 2131165185;
    }

    public static final class dimen {
        public static final int padding_large = 2130968578;
        public static final int padding_medium = 2130968577;
        public static final int padding_small = 2130968576;
    }

    public static final class drawable {
        public static final int ic_action_search = 2130837504;
        public static final int ic_bg = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int ic_reload = 2130837507;
        public static final int ic_reload_disable = 2130837508;
        public static final int ic_search = 2130837509;
        public static final int ic_search_b = 2130837510;
        public static final int ic_search_disable = 2130837511;
        public static final int ic_web = 2130837512;
        public static final int ic_web_disable = 2130837513;
        public static final int ic_write = 2130837514;
        public static final int ic_write_disable = 2130837515;
        public static final int reload = 2130837516;
        public static final int search = 2130837517;
        public static final int write = 2130837518;
    }

    public static final class id {
        public static final int PWbutton = 2131296264;
        public static final int Search_all = 2131296256;
        public static final int WLAN = 2131296283;
        public static final int WLAN_OPTION = 2131296285;
        public static final int adhoc = 2131296291;
        public static final int channel = 2131296294;
        public static final int detail_layout = 2131296265;
        public static final int dns_server = 2131296281;
        public static final int dynamic_ip_address = 2131296274;
        public static final int editPassword = 2131296263;
        public static final int edit_channel = 2131296295;
        public static final int edit_dns_server = 2131296282;
        public static final int edit_gateway = 2131296280;
        public static final int edit_ip = 2131296276;
        public static final int edit_mac = 2131296271;
        public static final int edit_shared_key = 2131296299;
        public static final int edit_ssid = 2131296297;
        public static final int edit_subnet = 2131296278;
        public static final int firm_ver = 2131296267;
        public static final int gateway = 2131296279;
        public static final int img_web = 2131296260;
        public static final int infrastructure = 2131296292;
        public static final int ip_address = 2131296275;
        public static final int ip_option = 2131296272;
        public static final int linearLayout1 = 2131296261;
        public static final int list = 2131296257;
        public static final int maintext = 2131296258;
        public static final int menu_settings = 2131296300;
        public static final int product_name = 2131296266;
        public static final int reload = 2131296268;
        public static final int shared_key = 2131296298;
        public static final int softAP = 2131296293;
        public static final int ssid = 2131296296;
        public static final int static_ip_address = 2131296273;
        public static final int subnet_mask = 2131296277;
        public static final int subtext = 2131296259;
        public static final int topology = 2131296289;
        public static final int txtPassword = 2131296262;
        public static final int web = 2131296270;
        public static final int wlan_disable = 2131296288;
        public static final int wlan_enable = 2131296287;
        public static final int wlan_option = 2131296286;
        public static final int wlan_topology = 2131296284;
        public static final int wlan_topology_option = 2131296290;
        public static final int write = 2131296269;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int itemlist = 2130903041;
        public static final int password = 2130903042;
        public static final int viewvalue = 2130903043;
    }

    public static final class menu {
        public static final int activity_main = 2131230720;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int but_web = 2131034127;
        public static final int but_write = 2131034115;
        public static final int dynamic_ip_address = 2131034123;
        public static final int menu_settings = 2131034113;
        public static final int static_ip_address = 2131034122;
        public static final int txt_dns_server = 2131034121;
        public static final int txt_gateway = 2131034120;
        public static final int txt_ip_address = 2131034117;
        public static final int txt_ip_change = 2131034116;
        public static final int txt_mac_address = 2131034119;
        public static final int txt_subnet_mask = 2131034118;
        public static final int txt_wlan = 2131034126;
        public static final int version_num = 2131034114;
        public static final int wlan_disable = 2131034125;
        public static final int wlan_enable = 2131034124;
    }

    public static final class style {
        public static final int AppTheme = 2131099648;
    }
}
