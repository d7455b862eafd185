package com.example.ruankoversionmanager;

public final class R {

    public static final class color {
        public static final int black = 2131034113;
        public static final int bookshelf_bg = 2131034114;
        public static final int keyword = 2131034116;
        public static final int line = 2131034115;
        public static final int rank_click_color = 2131034117;
        public static final int rank_primitive_color = 2131034118;
        public static final int tab_click_color = 2131034119;
        public static final int tab_primitive_color = 2131034120;
        public static final int white = 2131034112;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int apkdownload_button = 2130837507;
        public static final int apkdownload_button_click = 2130837508;
        public static final int download_cancel_button = 2130837521;
        public static final int download_cancel_click = 2130837522;
        public static final int download_cancel_primitive = 2130837523;
        public static final int ic_launcher = 2130837524;
        public static final int seekbar_bg = 2130837529;
        public static final int seekbar_progress_bg = 2130837530;
        public static final int shared_apk_download = 2130837547;
        public static final int update_bar = 2130837554;
        public static final int update_bg = 2130837555;
    }

    public static final class id {
        public static final int TextView01 = 2131296274;
        public static final int TextView02 = 2131296270;
        public static final int TextView03 = 2131296272;
        public static final int action_settings = 2131296287;
        public static final int cannelBt = 2131296277;
        public static final int newVersion = 2131296271;
        public static final int oldVersion = 2131296269;
        public static final int panel_container = 2131296268;
        public static final int sureBt = 2131296276;
        public static final int updateMsg = 2131296273;
        public static final int upprogress = 2131296275;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int update_progress_dialog = 2130903045;
    }

    public static final class menu {
        public static final int main = 2131230720;
    }

    public static final class string {
        public static final int action_settings = 2130968602;
        public static final int app_name = 2130968601;
        public static final int hello_world = 2130968603;
        public static final int new_version_tip_1 = 2130968604;
        public static final int new_version_tip_2 = 2130968605;
        public static final int noupdate_tip = 2130968608;
        public static final int str_current_version = 2130968606;
        public static final int str_new_version = 2130968607;
        public static final int update_error = 2130968609;
        public static final int z2r_about_version = 2130968615;
        public static final int z2r_productId = 2130968613;
        public static final int z2r_product_host = 2130968610;
        public static final int z2r_updata_info = 2130968611;
        public static final int z2r_update_name = 2130968612;
        public static final int z2r_versonFlag = 2130968614;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165185;
        public static final int updateDialog = 2131165184;
    }
}
