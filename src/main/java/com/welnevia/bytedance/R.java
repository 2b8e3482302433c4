package com.welnevia.bytedance;

public final class R {
    private R() {
    }

    public static final class color {

        public static final int bamboo_core_sdk_btn_clickable = 2130968576;

        public static final int bamboo_core_sdk_btn_disable = 2130968577;

        public static final int bamboo_core_sdk_btn_unclickable = 2130968578;

        public static final int bamboo_core_sdk_color_main = 2130968579;

        public static final int bamboo_web_title_textColor = 2130968580;

        private color() {
        }
    }

    public static final class dimen {
        public static final int bamboo_web_button_margin_topBottom = 2131034112;

        public static final int bamboo_web_title_margin_topBottom = 2131034113;

        public static final int bamboo_web_title_textSize = 2131034114;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int bamboo_core_sdk_btn_gradient_bg = 2131099650;

        public static final int bamboo_core_sdk_btn_gradient_bg_disable = 2131099651;

        public static final int bamboo_core_sdk_btn_shape = 2131099652;

        public static final int bamboo_core_sdk_close = 2131099653;

        public static final int bamboo_core_sdk_phone_et_bg = 2131099654;

        public static final int bamboo_core_sdk_toast_bg = 2131099655;

        public static final int bamboo_core_sdk_toast_success = 2131099656;

        public static final int bamboo_core_sdk_wrong = 2131099657;

        public static final int bamboo_core_select = 2131099658;

        public static final int bamboo_notify_small_icon = 2131099659;

        public static final int renralix_game_sdk_bg_two = 2131099723;

        private drawable() {
        }
    }

    public static final class id {

        public static final int applog_tag_ignore = 2131165186;

        public static final int applog_tag_view_exposure_observe_flag = 2131165187;

        public static final int applog_tag_view_id = 2131165188;

        public static final int applog_tag_view_name = 2131165189;

        public static final int bamboo_core_cancellation_confirm = 2131165192;

        public static final int bamboo_core_dialog_cancel = 2131165193;

        public static final int bamboo_core_dialog_confirm = 2131165194;

        public static final int bamboo_core_dialog_content = 2131165195;

        public static final int bamboo_core_dialog_content_ll = 2131165196;

        public static final int bamboo_core_dialog_double_ll = 2131165197;

        public static final int bamboo_core_dialog_single = 2131165198;

        public static final int bamboo_core_dialog_single_content = 2131165199;

        public static final int bamboo_core_dialog_tips = 2131165200;

        public static final int bamboo_core_dialog_title = 2131165201;

        public static final int bamboo_core_pb = 2131165202;

        public static final int bamboo_core_sdk_agreement_accept = 2131165204;

        public static final int bamboo_core_sdk_agreement_base = 2131165205;

        public static final int bamboo_core_sdk_agreement_cancellation_cancel = 2131165206;

        public static final int bamboo_core_sdk_agreement_cancellation_confirm = 2131165207;

        public static final int bamboo_core_sdk_agreement_confirm = 2131165208;

        public static final int bamboo_core_sdk_agreement_deny = 2131165209;

        public static final int bamboo_core_sdk_anti_confirm = 2131165210;

        public static final int bamboo_core_sdk_anti_switch_account = 2131165211;

        public static final int bamboo_core_sdk_btn_agreement_cancellation_quit = 2131165212;

        public static final int bamboo_core_sdk_tv_agreement_cancellation = 2131165213;

        public static final int bamboo_core_splash_base = 2131165214;

        public static final int bamboo_core_splash_iv = 2131165215;

        public static final int custom_layout_bg = 2131165250;

        public static final int custom_layout_bottom_content = 2131165251;

        public static final int custom_layout_bottom_timestamp = 2131165252;

        public static final int custom_layout_content = 2131165253;

        public static final int custom_layout_icon_left = 2131165254;

        public static final int custom_layout_icon_right = 2131165255;

        public static final int custom_layout_main_board = 2131165256;

        public static final int custom_layout_main_board_3 = 2131165257;

        public static final int custom_layout_title = 2131165258;

        public static final int custom_layout_top_right_button = 2131165259;

        public static final int custom_layout_top_right_icon = 2131165260;

        public static final int game_sdk_agreement_tip = 2131165282;

        public static final int game_sdk_agreement_tv_privacy_agreement = 2131165284;

        public static final int game_sdk_agreement_tv_sdk = 2131165285;

        public static final int game_sdk_agreement_tv_user_agreement = 2131165286;

        public static final int game_sdk_referrer_cancel = 2131165346;

        public static final int game_sdk_referrer_cancel2 = 2131165347;

        public static final int game_sdk_referrer_confirm = 2131165348;

        public static final int game_sdk_referrer_confirm2 = 2131165349;

        public static final int game_sdk_referrer_et = 2131165350;

        public static final int game_sdk_web_title = 2131165356;

        public static final int game_sdk_webview_back = 2131165357;

        public static final int game_sdk_webview_back_iv = 2131165358;

        public static final int text_tip = 2131165390;

        public static final int thinking_analytics_tag_view_fragment_name = 2131165391;

        public static final int thinking_analytics_tag_view_id = 2131165392;

        public static final int thinking_analytics_tag_view_ignored = 2131165393;

        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131165394;

        public static final int thinking_analytics_tag_view_properties = 2131165395;

        public static final int thinking_analytics_tag_view_value = 2131165396;

        public static final int webview = 2131165401;

        public static final int renralix_bamboo_sdk_progress_bar = 2131165402;

        public static final int renralix_game_sdk_bind_status = 2131165409;

        public static final int renralix_game_sdk_referrer_hint_ll = 2131165419;

        public static final int renralix_game_sdk_referrer_input_ll = 2131165420;

        public static final int renralix_game_sdk_toast = 2131165425;

        public static final int renralix_game_sdk_toast_close = 2131165426;

        public static final int renralix_game_sdk_toast_iv = 2131165427;

        public static final int renralix_game_sdk_toast_tv = 2131165428;

        private id() {
        }
    }

    public static final class layout {

        public static final int applog_activity_simulate = 2131230723;

        public static final int bamboo_core_cancellation_confirm = 2131230724;

        public static final int bamboo_core_dialog = 2131230725;

        public static final int bamboo_core_sdk_agreement = 2131230726;

        public static final int bamboo_core_sdk_anti_addiction = 2131230727;

        public static final int bamboo_core_sdk_base_fragment = 2131230728;

        public static final int bamboo_core_sdk_base_window = 2131230729;

        public static final int bamboo_core_sdk_cancellation = 2131230730;

        public static final int bamboo_core_sdk_loading = 2131230731;

        public static final int bamboo_core_sdk_referrer_input = 2131230732;

        public static final int bamboo_core_sdk_reminder = 2131230733;

        public static final int bamboo_core_sdk_toast = 2131230734;

        public static final int bamboo_core_sdk_webview_layout = 2131230735;

        public static final int bamboo_core_splash = 2131230736;

        public static final int custom_notification_layout = 2131230743;

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 2131361800;

        public static final int bamboo_core_sdk_accept = 2131361801;

        public static final int bamboo_core_sdk_agreement1 = 2131361802;

        public static final int bamboo_core_sdk_agreement2 = 2131361803;

        public static final int bamboo_core_sdk_agreement3 = 2131361804;

        public static final int bamboo_core_sdk_agreement4 = 2131361805;

        public static final int bamboo_core_sdk_agreement5 = 2131361806;

        public static final int bamboo_core_sdk_agreement_cancellation_1 = 2131361807;

        public static final int bamboo_core_sdk_agreement_cancellation_2 = 2131361808;

        public static final int bamboo_core_sdk_agreement_cancellation_3 = 2131361809;

        public static final int bamboo_core_sdk_agreement_cancellation_4 = 2131361810;

        public static final int bamboo_core_sdk_agreement_cancellation_5 = 2131361811;

        public static final int bamboo_core_sdk_agreement_cancellation_6 = 2131361812;

        public static final int bamboo_core_sdk_agreement_cancellation_7 = 2131361813;

        public static final int bamboo_core_sdk_agreement_cancellation_account = 2131361814;

        public static final int bamboo_core_sdk_agreement_cancellation_count_down = 2131361815;

        public static final int bamboo_core_sdk_agreement_cancellation_title = 2131361816;

        public static final int bamboo_core_sdk_agreement_deny_hint = 2131361817;

        public static final int bamboo_core_sdk_agreement_title = 2131361818;

        public static final int bamboo_core_sdk_anti_addiction_hint = 2131361819;

        public static final int bamboo_core_sdk_anti_title = 2131361820;

        public static final int bamboo_core_sdk_bind_inherit_success = 2131361821;

        public static final int bamboo_core_sdk_cancel = 2131361822;

        public static final int bamboo_core_sdk_cancellation_1 = 2131361823;

        public static final int bamboo_core_sdk_cancellation_2 = 2131361824;

        public static final int bamboo_core_sdk_close = 2131361825;

        public static final int bamboo_core_sdk_confirm = 2131361826;

        public static final int bamboo_core_sdk_game_comment_btn = 2131361827;

        public static final int bamboo_core_sdk_game_comment_msg = 2131361828;

        public static final int bamboo_core_sdk_game_comment_title = 2131361829;

        public static final int bamboo_core_sdk_net_error = 2131361830;

        public static final int bamboo_core_sdk_privacy_agreement = 2131361831;

        public static final int bamboo_core_sdk_prop_build_over = 2131361832;

        public static final int bamboo_core_sdk_referrer_code = 2131361833;

        public static final int bamboo_core_sdk_referrer_empty = 2131361834;

        public static final int bamboo_core_sdk_referrer_hint1 = 2131361835;

        public static final int bamboo_core_sdk_referrer_hint2 = 2131361836;

        public static final int bamboo_core_sdk_referrer_input_et_hint = 2131361837;

        public static final int bamboo_core_sdk_reject = 2131361838;

        public static final int bamboo_core_sdk_ssl_ertificate_error = 2131361839;

        public static final int bamboo_core_sdk_switch_account = 2131361840;

        public static final int bamboo_core_sdk_user_agreement = 2131361841;

        public static final int bamboo_core_sdk_user_agreement_cancellation = 2131361842;

        public static final int bamboo_core_sdk_user_empty = 2131361843;

        public static final int renralix_game_sdk_net_not_conn = 2131362057;

        public static final int zhuzisdk_common_crash_toast = 2131362107;

        private string() {
        }
    }

    public static final class style {

        public static final int Bamboo_core_Dialog = 2131427330;

        public static final int TextAppearanceCompatNotificationInfo = 2131427333;

        public static final int TextAppearanceCompatNotificationTime = 2131427334;

        public static final int TextAppearanceCompatNotificationTitle = 2131427335;

        public static final int TextAppearance_Compat_Notification_Title = 2131427332;

        public static final int bamboo_core_sdk_style_btn_minor = 2131427338;

        public static final int bamboo_core_sdk_style_btn_primary = 2131427339;

        public static final int bamboo_core_sdk_style_et_full = 2131427340;

        public static final int bamboo_core_sdk_style_et_minor = 2131427341;

        private style() {
        }
    }
}
