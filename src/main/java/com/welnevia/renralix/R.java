package com.welnevia.renralix;

public final class R {
	private R() {}

	public static final class anim {
		/** 天翼外层旋转 */
		public static final int ct_account_rotate_anim_iv = 2130771968;
		public static final int umcsdk_anim_loading = 2130771969;
		public static final int umcsdk_anim_shake = 2130771970;
		public static final int umcsdk_anim_shake_interpolator = 2130771971;

		private anim() {}
	}

	public static final class array {
		public static final int entries_private_sms = 2130837504;

		private array() {}
	}

	public static final class attr {
		public static final int account_type = 2130903040;

		private attr() {}
	}

	public static final class color {
		public static final int black = 2130968581;
		public static final int blue = 2130968582;
		public static final int blue_ctc = 2130968583;
		public static final int colorAccent = 2130968584;
		public static final int colorPrimary = 2130968585;
		public static final int colorPrimaryDark = 2130968586;
		/** 天翼一键登录页面按钮颜色 */
		public static final int ct_account_other_text_selector = 2130968587;
		public static final int cta_headView_bg_color = 2130968588;
		public static final int cta_line_gray = 2130968589;
		public static final int cucc_black = 2130968590;
		public static final int cucc_blue = 2130968591;
		public static final int cucc_blue_ctc = 2130968592;
		public static final int cucc_efefef = 2130968593;
		public static final int cucc_gray = 2130968594;
		public static final int cucc_red = 2130968595;
		public static final int cucc_translucent = 2130968596;
		public static final int cucc_white = 2130968597;
		public static final int efefef = 2130968598;
		public static final int game_sdk_black = 2130968599;
		public static final int game_sdk_white = 2130968600;
		public static final int gray = 2130968601;
		public static final int red = 2130968602;
		public static final int translucent = 2130968603;
		public static final int white = 2130968604;
		public static final int white_bg = 2130968605;
		public static final int renralix_game_sdk_45 = 2130968606;
		public static final int renralix_game_sdk_60 = 2130968607;
		public static final int renralix_game_sdk_btn_clickable = 2130968608;
		public static final int renralix_game_sdk_btn_unclickable = 2130968609;
		public static final int renralix_game_sdk_et_hint_ce = 2130968610;
		public static final int renralix_game_sdk_main = 2130968611;
		public static final int renralix_game_sdk_tv_blue = 2130968612;
		public static final int renralix_game_sdk_window_bg = 2130968613;
		public static final int renralix_game_sdk_window_title = 2130968614;

		private color() {}
	}

	public static final class dimen {
		public static final int umcsdk_btn_height = 2131034115;
		public static final int umcsdk_capaids_margin = 2131034116;
		public static final int umcsdk_dimen_eight = 2131034117;
		public static final int umcsdk_dimen_fifteen = 2131034118;
		public static final int umcsdk_dimen_ten = 2131034119;
		public static final int umcsdk_dimen_twenty = 2131034120;
		public static final int umcsdk_font_eighteen = 2131034121;
		public static final int umcsdk_font_eleven = 2131034122;
		public static final int umcsdk_font_fourteen = 2131034123;
		public static final int umcsdk_font_seventeen = 2131034124;
		public static final int umcsdk_font_sixteen = 2131034125;
		public static final int umcsdk_font_ten = 2131034126;
		public static final int umcsdk_font_thirteen = 2131034127;
		public static final int umcsdk_font_twenteen = 2131034128;
		public static final int umcsdk_loginbtn_left = 2131034129;
		public static final int umcsdk_loginbtn_margin = 2131034130;
		public static final int umcsdk_min_width = 2131034131;
		public static final int umcsdk_mobilelogo_margin = 2131034132;
		public static final int umcsdk_padding_account = 2131034133;
		public static final int umcsdk_padding_container = 2131034134;
		public static final int umcsdk_server_checkbox_size = 2131034135;
		public static final int umcsdk_server_clause_margin = 2131034136;
		public static final int umcsdk_smscode_login_margin = 2131034137;
		public static final int umcsdk_smscode_margin = 2131034138;
		public static final int umcsdk_title_height = 2131034139;
		public static final int umcsdk_version_margin = 2131034140;
		public static final int renralix_game_sdk_anti_addiction_btn_width = 2131034141;
		public static final int renralix_game_sdk_auth_title_top = 2131034142;
		public static final int renralix_game_sdk_auth_window_height = 2131034143;
		public static final int renralix_game_sdk_auth_window_width = 2131034144;
		public static final int renralix_game_sdk_reg_window_height = 2131034145;
		public static final int renralix_game_sdk_window_height_300 = 2131034146;

		private dimen() {}
	}

	public static final class drawable {
		public static final int bamboo_advert_bg_shade = 2131099649;
		/** 天翼页面返回透明背景 */
		public static final int ct_account_auth_goback_nomal = 2131099660;
		public static final int ct_account_auth_goback_press = 2131099661;
		public static final int ct_account_auth_goback_selector = 2131099662;
		/** 天翼登录页面登录按钮颜色 */
		public static final int ct_account_auth_loginbtn_disable = 2131099663;
		public static final int ct_account_auth_loginbtn_selector = 2131099664;
		/** 天翼隐私条款的同意、未同意按钮 */
		public static final int ct_account_auth_privacy_checkbox = 2131099665;
		public static final int ct_account_auth_privacy_checked = 2131099666;
		public static final int ct_account_auth_privacy_uncheck = 2131099667;
		public static final int ct_account_brand_logo = 2131099668;
		public static final int ct_account_dialog_cancel_selector = 2131099669;
		public static final int ct_account_dialog_confirm_selector = 2131099670;
		/** 天翼登录验证提示框 */
		public static final int ct_account_dialog_conner_bg = 2131099671;
		/** 天翼登录页面loading */
		public static final int ct_account_login_loading = 2131099672;
		public static final int ct_account_login_loading_icon = 2131099673;
		public static final int ct_account_logo_circle_shade = 2131099674;
		public static final int ct_account_logo_corner_shade = 2131099675;
		public static final int ct_account_progressbar_gradient = 2131099676;
		public static final int ct_logo_image = 2131099677;
		public static final int cucc_login_bg = 2131099678;
		/** 联通页面背景 */
		public static final int cucc_login_bg_ctc = 2131099679;
		/** 联通页面背景 */
		public static final int cucc_login_bg_gray = 2131099680;
		public static final int cucc_oauth_anim_loading_dialog = 2131099681;
		public static final int cucc_oauth_cursor = 2131099682;
		/** 联通加载提示 */
		public static final int cucc_oauth_loading_bg = 2131099683;
		/** 联通一键登录选择器 */
		public static final int cucc_selector_button_ctc = 2131099684;
		/** 联通一键登录选择器 */
		public static final int cucc_selector_button_cucc = 2131099685;
		public static final int drawable_common_one_key_login = 2131099686;
		public static final int login_bg = 2131099689;
		/** 移动页面背景 */
		public static final int login_bg_ctc = 2131099690;
		/** 移动页面背景 */
		public static final int login_bg_gray = 2131099691;
		public static final int oauth_anim_loading_dialog = 2131099692;
		public static final int oauth_cursor = 2131099693;
		public static final int oauth_loading_bg = 2131099694;
		public static final int rich_oauth_root_bg = 2131099695;
		/** 移动一键登录选择器 */
		public static final int selector_button_ctc = 2131099696;
		/** 移动一键登录选择器 */
		public static final int selector_button_cucc = 2131099697;
		/** 同意条款选择框 */
		public static final int umcsdk_check_image = 2131099698;
		public static final int umcsdk_check_image1 = 2131099699;
		public static final int umcsdk_exception_bg = 2131099700;
		public static final int umcsdk_exception_icon = 2131099701;
		public static final int umcsdk_get_smscode_btn_bg = 2131099702;
		public static final int umcsdk_load_complete_w = 2131099703;
		public static final int umcsdk_load_dot_white = 2131099704;
		public static final int umcsdk_login_btn_bg = 2131099705;
		public static final int umcsdk_login_btn_normal = 2131099706;
		public static final int umcsdk_login_btn_press = 2131099707;
		public static final int umcsdk_login_btn_unable = 2131099708;
		/** 运营商标识 */
		public static final int umcsdk_mobile_logo = 2131099709;
		/** 一键登录页面上的返回按钮 */
		public static final int umcsdk_return_bg = 2131099710;
		public static final int umcsdk_return_nowbg = 2131099711;
		public static final int umcsdk_shape_input = 2131099712;
		public static final int umcsdk_sms_normal = 2131099713;
		public static final int umcsdk_sms_press = 2131099714;
		public static final int umcsdk_sms_unable = 2131099715;
		public static final int umcsdk_toast_bg = 2131099716;
		public static final int umcsdk_uncheck_image = 2131099717;
		public static final int umcsdk_uncheck_image1 = 2131099718;
		public static final int renralix_game_login_bg = 2131099719;
		public static final int renralix_game_sdk_account = 2131099720;
		/** 返回按钮 */
		public static final int renralix_game_sdk_back = 2131099721;
		public static final int renralix_game_sdk_bg = 2131099722;
		public static final int renralix_game_sdk_bind_bg_shade = 2131099724;
		public static final int renralix_game_sdk_btn_bg = 2131099725;
		/** 渐变颜色背景 */
		public static final int renralix_game_sdk_btn_gradient_bg = 2131099726;
		public static final int renralix_game_sdk_btn_gradient_click_bg = 2131099727;
		public static final int renralix_game_sdk_btn_shape = 2131099728;
		/** 关闭按钮 */
		public static final int renralix_game_sdk_close = 2131099729;
		public static final int renralix_game_sdk_et_cursor = 2131099730;
		/** 显示密码按钮-闭眼 */
		public static final int renralix_game_sdk_eye_close = 2131099731;
		/** 显示密码按钮-睁眼 */
		public static final int renralix_game_sdk_eye_open = 2131099732;
		public static final int renralix_game_sdk_kuaibao = 2131099733;
		/** logo */
		public static final int renralix_game_sdk_login_logo = 2131099734;
		public static final int renralix_game_sdk_login_title_bg = 2131099735;
		public static final int renralix_game_sdk_pay_aipay = 2131099736;
		public static final int renralix_game_sdk_pay_wechat = 2131099737;
		public static final int renralix_game_sdk_phone = 2131099738;
		public static final int renralix_game_sdk_phone_et_bg = 2131099739;
		public static final int renralix_game_sdk_phone_gray = 2131099740;
		public static final int renralix_game_sdk_pop_account = 2131099741;
		public static final int renralix_game_sdk_pop_avatar_border_inside = 2131099742;
		public static final int renralix_game_sdk_pop_avatar_border_outside = 2131099743;
		public static final int renralix_game_sdk_pop_fitt = 2131099744;
		public static final int renralix_game_sdk_pop_introduction = 2131099745;
		public static final int renralix_game_sdk_rb_bg = 2131099746;
		public static final int renralix_game_sdk_rb_bg_choose = 2131099747;
		public static final int renralix_game_sdk_rb_bg_default = 2131099748;
		public static final int renralix_game_sdk_select_phone_quick_login = 2131099749;
		public static final int renralix_game_sdk_suspended_ball = 2131099750;
		public static final int renralix_game_sdk_suspended_ball_lift = 2131099751;
		public static final int renralix_game_sdk_suspended_ball_right = 2131099752;
		public static final int renralix_game_sdk_taptap = 2131099753;
		public static final int renralix_game_sdk_text_click = 2131099754;
		public static final int renralix_game_sdk_toast_bg = 2131099755;
		public static final int renralix_game_sdk_toast_success = 2131099756;
		public static final int renralix_game_sdk_wrong = 2131099757;

		private drawable() {}
	}

	public static final class id {
		public static final int app_name = 2131165184;
		public static final int app_name_ctc = 2131165185;
		public static final int applog_tag_ignore = 2131165186;
		public static final int applog_tag_view_exposure_observe_flag = 2131165187;
		public static final int applog_tag_view_id = 2131165188;
		public static final int applog_tag_view_name = 2131165189;
		public static final int authorize_app = 2131165190;
		public static final int authorize_app_ctc = 2131165191;
		public static final int bamboo_core_sdk_agreement_confirm = 2131165208;
		public static final int brand = 2131165217;
		public static final int brand_ctc = 2131165218;
		public static final int cmcc_ouath_image_logo = 2131165219;
		public static final int cmcc_ouath_navi_container = 2131165220;
		public static final int cmcc_ouath_navi_return = 2131165221;
		public static final int cmcc_ouath_navi_title = 2131165222;
		public static final int cmcc_ouath_other_way = 2131165223;
		public static final int cmcc_ouath_state_text = 2131165224;
		public static final int ct_account_app_logo = 2131165225;
		public static final int ct_account_brand_view = 2131165226;
		/** CT mobile desensitive text */
		public static final int ct_account_desensphone = 2131165227;
		public static final int ct_account_dialog_cancel = 2131165228;
		public static final int ct_account_dialog_confirm = 2131165229;
		public static final int ct_account_dialog_layout = 2131165230;
		public static final int ct_account_dialog_privacy = 2131165231;
		public static final int ct_account_dialog_privacy_dynamic = 2131165232;
		public static final int ct_account_login_btn = 2131165233;
		public static final int ct_account_login_loading = 2131165234;
		public static final int ct_account_login_text = 2131165235;
		public static final int ct_account_nav_goback = 2131165236;
		public static final int ct_account_nav_layout = 2131165237;
		public static final int ct_account_nav_title = 2131165238;
		public static final int ct_account_other_login_way = 2131165239;
		public static final int ct_account_progressbar_gradient = 2131165240;
		public static final int ct_account_webview = 2131165241;
		public static final int ct_account_webview_goback = 2131165242;
		public static final int ct_account_webview_nav_layout = 2131165243;
		public static final int ct_account_webview_nav_title = 2131165244;
		public static final int ct_auth_privacy_checkbox = 2131165245;
		public static final int ct_auth_privacy_layout = 2131165246;
		public static final int ct_auth_privacy_text = 2131165247;
		public static final int ct_auth_privacy_text_dynamic = 2131165248;
		public static final int cuc_webview = 2131165249;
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
		public static final int custom_protocol_1 = 2131165261;
		public static final int game_sdk_account = 2131165262;
		public static final int game_sdk_account_agree = 2131165263;
		/** 登录协议 */
		public static final int game_sdk_account_login_agree = 2131165264;
		public static final int game_sdk_account_other = 2131165265;
		public static final int game_sdk_account_real_auth_name = 2131165266;
		public static final int game_sdk_account_reg_password = 2131165267;
		public static final int game_sdk_account_reg_password_verify = 2131165268;
		public static final int game_sdk_account_reg_reg = 2131165269;
		public static final int game_sdk_age_limit_base = 2131165270;
		public static final int game_sdk_age_limit_confirm = 2131165271;
		public static final int game_sdk_age_limit_hint = 2131165272;
		public static final int game_sdk_age_limit_switch_account = 2131165273;
		public static final int game_sdk_agreement = 2131165274;
		public static final int game_sdk_agreement_agree_rb = 2131165275;
		public static final int game_sdk_agreement_agree_rb_rl = 2131165276;
		public static final int game_sdk_agreement_agreement = 2131165277;
		public static final int game_sdk_agreement_cancel = 2131165278;
		public static final int game_sdk_agreement_confirm = 2131165279;
		public static final int game_sdk_agreement_confirm_tv = 2131165280;
		public static final int game_sdk_agreement_privacy = 2131165281;
		public static final int game_sdk_agreement_tv = 2131165283;
		public static final int game_sdk_anti_addiction_base = 2131165287;
		/** 防沉迷内部确定按钮 */
		public static final int game_sdk_anti_addiction_confirm = 2131165288;
		/** 防沉迷使用切换账号 */
		public static final int game_sdk_anti_addiction_switch_account = 2131165289;
		public static final int game_sdk_auth_title = 2131165290;
		/** 基类的父布局 */
		public static final int game_sdk_base_content = 2131165291;
		public static final int game_sdk_base_pb = 2131165292;
		public static final int game_sdk_bind_btn = 2131165293;
		public static final int game_sdk_bind_phone_num = 2131165294;
		public static final int game_sdk_bind_verification_ll = 2131165295;
		public static final int game_sdk_btn_ll = 2131165296;
		public static final int game_sdk_code_get = 2131165297;
		public static final int game_sdk_exit_cancel = 2131165298;
		public static final int game_sdk_exit_exit = 2131165299;
		public static final int game_sdk_gift_bag = 2131165300;
		public static final int game_sdk_guest_visitor = 2131165301;
		public static final int game_sdk_hint = 2131165302;
		public static final int game_sdk_login_login = 2131165303;
		public static final int game_sdk_login_password = 2131165304;
		public static final int game_sdk_login_title_name = 2131165305;
		public static final int game_sdk_login_title_portrait = 2131165306;
		public static final int game_sdk_login_user_name = 2131165307;
		public static final int game_sdk_logout_cancel = 2131165308;
		public static final int game_sdk_logout_exit = 2131165309;
		public static final int game_sdk_other_code = 2131165310;
		public static final int game_sdk_other_code_empty = 2131165311;
		public static final int game_sdk_other_guest = 2131165312;
		public static final int game_sdk_other_kuaibao = 2131165313;
		public static final int game_sdk_other_kuaibao_empty = 2131165314;
		public static final int game_sdk_other_password_login = 2131165315;
		public static final int game_sdk_other_password_login_empty = 2131165316;
		public static final int game_sdk_other_tap = 2131165317;
		public static final int game_sdk_other_tap_empty = 2131165318;
		public static final int game_sdk_other_two = 2131165319;
		public static final int game_sdk_pay_list_icon = 2131165320;
		public static final int game_sdk_pay_list_lv = 2131165321;
		public static final int game_sdk_pay_list_title = 2131165322;
		public static final int game_sdk_pay_money = 2131165323;
		public static final int game_sdk_phone_agree = 2131165324;
		public static final int game_sdk_phone_bind = 2131165325;
		public static final int game_sdk_phone_bind_back = 2131165326;
		public static final int game_sdk_phone_bind_back_iv = 2131165327;
		public static final int game_sdk_phone_bind_phone_num = 2131165328;
		public static final int game_sdk_phone_bind_verification = 2131165329;
		public static final int game_sdk_phone_code_get = 2131165330;
		public static final int game_sdk_phone_login = 2131165331;
		public static final int game_sdk_phone_other = 2131165332;
		public static final int game_sdk_phone_quick_other = 2131165333;
		/** 区号 “+86” */
		public static final int game_sdk_phone_reg_86 = 2131165334;
		public static final int game_sdk_phone_reg_logo = 2131165335;
		public static final int game_sdk_phone_reg_phone_num = 2131165336;
		public static final int game_sdk_phone_reg_phone_num_ll = 2131165337;
		/** 验证码 */
		public static final int game_sdk_phone_reg_verification = 2131165338;
		public static final int game_sdk_phone_reg_verification_ll = 2131165339;
		public static final int game_sdk_pop_exit = 2131165340;
		public static final int game_sdk_pop_exit_fl = 2131165341;
		public static final int game_sdk_pop_logout = 2131165342;
		public static final int game_sdk_portrait = 2131165343;
		public static final int game_sdk_real_auth = 2131165344;
		public static final int game_sdk_real_auth_ic_card = 2131165345;
		public static final int game_sdk_reg_close = 2131165351;
		public static final int game_sdk_strategy = 2131165352;
		public static final int game_sdk_switch_account = 2131165353;
		public static final int game_sdk_tv_uid = 2131165354;
		public static final int game_sdk_tv_user_name = 2131165355;
		public static final int game_sdk_web_title = 2131165356;
		public static final int game_sdk_webview_back = 2131165357;
		public static final int game_sdk_webview_back_iv = 2131165358;
		public static final int is_agree = 2131165359;
		public static final int is_agree_ctc = 2131165360;
		public static final int loading_parent = 2131165361;
		public static final int login_before_text = 2131165362;
		public static final int login_before_text_ctc = 2131165363;
		public static final int navigation_bar = 2131165364;
		public static final int navigation_bar_ctc = 2131165365;
		public static final int navigation_bar_line = 2131165366;
		public static final int navigation_bar_line_ctc = 2131165367;
		public static final int oauth_back = 2131165368;
		public static final int oauth_back_ctc = 2131165369;
		public static final int oauth_content = 2131165370;
		public static final int oauth_content_ctc = 2131165371;
		public static final int oauth_loading_dialog_img = 2131165372;
		public static final int oauth_loading_dialog_txt = 2131165373;
		public static final int oauth_login = 2131165374;
		public static final int oauth_login_ctc = 2131165375;
		public static final int oauth_logo = 2131165376;
		public static final int oauth_logo_ctc = 2131165377;
		public static final int oauth_mobile_et = 2131165378;
		public static final int oauth_mobile_et_ctc = 2131165379;
		public static final int oauth_title = 2131165380;
		public static final int oauth_title_ctc = 2131165381;
		public static final int other_login = 2131165382;
		public static final int other_login_ctc = 2131165383;
		public static final int phone_quick_login_layout = 2131165384;
		public static final int protocol = 2131165385;
		public static final int protocol_ctc = 2131165386;
		public static final int returnId = 2131165387;
		public static final int service_and_privacy = 2131165388;
		public static final int service_and_privacy_ctc = 2131165389;
		public static final int text_tip = 2131165390;
		public static final int thinking_analytics_tag_view_fragment_name = 2131165391;
		public static final int thinking_analytics_tag_view_id = 2131165392;
		public static final int thinking_analytics_tag_view_ignored = 2131165393;
		public static final int thinking_analytics_tag_view_onclick_timestamp = 2131165394;
		public static final int thinking_analytics_tag_view_properties = 2131165395;
		public static final int thinking_analytics_tag_view_value = 2131165396;
		/** title bar */
		public static final int title_bar_layout = 2131165397;
		public static final int title_tv = 2131165398;
		public static final int tv1 = 2131165399;
		public static final int webview = 2131165401;
		public static final int renralix_game_sdk_bind = 2131165403;
		public static final int renralix_game_sdk_bind_avatar = 2131165404;
		/** 悬浮绑定中的关闭 */
		public static final int renralix_game_sdk_bind_close = 2131165405;
		public static final int renralix_game_sdk_bind_facebook = 2131165406;
		public static final int renralix_game_sdk_bind_fl = 2131165407;
		public static final int renralix_game_sdk_bind_phone_ll = 2131165408;
		public static final int renralix_game_sdk_bind_status = 2131165409;
		public static final int renralix_game_sdk_eye = 2131165410;
		public static final int renralix_game_sdk_eye_iv = 2131165411;
		public static final int renralix_game_sdk_ll = 2131165412;
		public static final int renralix_game_sdk_login_icon = 2131165413;
		public static final int renralix_game_sdk_name = 2131165414;
		public static final int renralix_game_sdk_password_ll = 2131165415;
		public static final int renralix_game_sdk_password_ll2 = 2131165416;
		/** 再次输入密码 */
		public static final int renralix_game_sdk_password_ll3 = 2131165417;
		/** 进度条 */
		public static final int renralix_game_sdk_progress_bar = 2131165418;
		/** 点击显示密码 */
		public static final int renralix_game_sdk_reg_eye = 2131165421;
		public static final int renralix_game_sdk_reg_eye_iv = 2131165422;
		public static final int renralix_game_sdk_reg_eye_iv_verify = 2131165423;
		public static final int renralix_game_sdk_reg_eye_verify = 2131165424;
		public static final int renralix_game_sdk_toast = 2131165425;
		public static final int renralix_game_sdk_toast_iv = 2131165427;
		public static final int renralix_game_sdk_toast_tv = 2131165428;
		public static final int renralix_game_sdk_uid = 2131165429;
		public static final int renralix_payment_sdk_progress_bar = 2131165430;
		public static final int zhuzisdk_payment_webview_fragment_content = 2131165431;

		private id() {}
	}

	public static final class layout {
		public static final int activity_cuc_web_view = 2131230720;
		public static final int activity_oauth = 2131230721;
		public static final int activity_oauth_ctc = 2131230722;
		public static final int applog_activity_simulate = 2131230723;
		/** 动态权限申请界面 */
		public static final int bamboo_request_permissions = 2131230737;
		/** 天翼登录主页 */
		public static final int ct_account_auth_activity = 2131230738;
		public static final int ct_account_auth_activity_dynamic = 2131230739;
		/** 天翼登录隐私条款弹出框 */
		public static final int ct_account_privacy_dialog = 2131230740;
		public static final int ct_account_privacy_dialog_dynamic = 2131230741;
		public static final int ct_account_privacy_webview_activity = 2131230742;
		public static final int custom_notification_layout = 2131230743;
		/** 空布局 */
		public static final int empty_layout = 2131230744;
		/** Loading。 */
		public static final int oauth_loading_dialog = 2131230745;
		/** 移动背景布局。 */
		public static final int oauth_root_view = 2131230746;
		public static final int renralix_game_sdk_account_login = 2131230747;
		public static final int renralix_game_sdk_account_register = 2131230748;
		public static final int renralix_game_sdk_age_limit = 2131230749;
		public static final int renralix_game_sdk_agreement_confirm = 2131230750;
		public static final int renralix_game_sdk_anti_addiction = 2131230751;
		/** 所有Fragment的父布局 */
		public static final int renralix_game_sdk_base_fragment = 2131230752;
		public static final int renralix_game_sdk_bind = 2131230753;
		public static final int renralix_game_sdk_exit = 2131230754;
		public static final int renralix_game_sdk_guest_login = 2131230755;
		/** 加载弹窗 */
		public static final int renralix_game_sdk_loading_window = 2131230756;
		public static final int renralix_game_sdk_login_title = 2131230757;
		public static final int renralix_game_sdk_logout = 2131230758;
		public static final int renralix_game_sdk_other_login = 2131230759;
		public static final int renralix_game_sdk_phone_bind = 2131230760;
		public static final int renralix_game_sdk_phone_login = 2131230761;
		public static final int renralix_game_sdk_phone_quick_title = 2131230762;
		/** 悬浮弹窗 */
		public static final int renralix_game_sdk_popup = 2131230763;
		/** 隐私条款 */
		public static final int renralix_game_sdk_privacy_layout = 2131230764;
		public static final int renralix_game_sdk_real_auth = 2131230765;
		public static final int renralix_game_sdk_toast = 2131230766;
		public static final int renralix_game_sdk_webview = 2131230767;
		public static final int renralix_gamse_sdk_phone_quick_login = 2131230768;
		public static final int renralix_payment_sdk_base_window = 2131230769;
		public static final int renralix_payment_sdk_pay_list = 2131230770;
		public static final int renralix_payment_sdk_pay_list_item = 2131230771;
		public static final int renralix_payment_sdk_progress = 2131230772;
		public static final int renralix_payment_sdk_toast = 2131230773;
		public static final int renralix_payment_webview = 2131230774;

		private layout() {}
	}

	public static final class mipmap {
		public static final int cucc_left = 2131296258;
		public static final int cucc_logo = 2131296259;
		/** 联通登录主页图标 */
		public static final int cucc_logo_ctc = 2131296260;
		public static final int cucc_oauth_loading_dialog1 = 2131296261;
		public static final int cucc_oauth_loading_dialog10 = 2131296262;
		public static final int cucc_oauth_loading_dialog11 = 2131296263;
		public static final int cucc_oauth_loading_dialog12 = 2131296264;
		public static final int cucc_oauth_loading_dialog2 = 2131296265;
		public static final int cucc_oauth_loading_dialog3 = 2131296266;
		public static final int cucc_oauth_loading_dialog4 = 2131296267;
		public static final int cucc_oauth_loading_dialog5 = 2131296268;
		public static final int cucc_oauth_loading_dialog6 = 2131296269;
		public static final int cucc_oauth_loading_dialog7 = 2131296270;
		public static final int cucc_oauth_loading_dialog8 = 2131296271;
		public static final int cucc_oauth_loading_dialog9 = 2131296272;
		public static final int cucc_small_logo = 2131296273;
		public static final int left = 2131296274;
		public static final int logo = 2131296275;
		/** 移动登录主页图标 */
		public static final int logo_ctc = 2131296276;
		public static final int oauth_loading_dialog1 = 2131296277;
		public static final int oauth_loading_dialog10 = 2131296278;
		public static final int oauth_loading_dialog11 = 2131296279;
		public static final int oauth_loading_dialog12 = 2131296280;
		public static final int oauth_loading_dialog2 = 2131296281;
		public static final int oauth_loading_dialog3 = 2131296282;
		public static final int oauth_loading_dialog4 = 2131296283;
		public static final int oauth_loading_dialog5 = 2131296284;
		public static final int oauth_loading_dialog6 = 2131296285;
		public static final int oauth_loading_dialog7 = 2131296286;
		public static final int oauth_loading_dialog8 = 2131296287;
		public static final int oauth_loading_dialog9 = 2131296288;
		public static final int small_logo = 2131296289;
		public static final int umcsdk_return_nowbg = 2131296290;

		private mipmap() {}
	}

	public static final class string {
		public static final int action_settings = 2131361797;
		public static final int active_block_mode = 2131361798;
		public static final int anonymous_number = 2131361799;
		/** app的名称 */
		public static final int app_name = 2131361800;
		public static final int block_all = 2131361844;
		/** 黑名单 */
		public static final int block_by_blacklist = 2131361845;
		/** 陌生人拦截 */
		public static final int block_by_contacts = 2131361846;
		/** 自定义拦截 */
		public static final int block_by_custom_rule = 2131361847;
		/** 默认拦截 */
		public static final int block_by_default_rule = 2131361848;
		/** 白名单 */
		public static final int block_by_whitelist = 2131361849;
		public static final int block_fake_basestation = 2131361850;
		public static final int block_filter_date = 2131361851;
		/** 拦截原因:全部拦截 */
		public static final int block_reason_all = 2131361852;
		/** 拦截原因:地区拦截 */
		public static final int block_reason_area = 2131361853;
		/** 拦截原因:黑名单拦截 */
		public static final int block_reason_blacklist = 2131361854;
		/** 拦截原因: 云标记拦截 */
		public static final int block_reason_cloud_marker = 2131361855;
		public static final int block_reason_cloud_ringonce = 2131361856;
		public static final int block_reason_contact = 2131361857;
		public static final int block_reason_contains_keyword = 2131361858;
		/** 拦截原因: 伪基站 */
		public static final int block_reason_fake_base_station = 2131361859;
		public static final int block_reason_hidenumber = 2131361860;
		public static final int block_reason_highly_suspected_fraud = 2131361861;
		public static final int block_reason_local_marker = 2131361862;
		public static final int block_reason_none_contact = 2131361863;
		public static final int block_reason_none_white = 2131361864;
		public static final int block_reason_none_white_contact = 2131361865;
		public static final int block_reason_normal_ringonce = 2131361866;
		public static final int block_reason_public_black_number = 2131361867;
		public static final int block_reason_reported_msg = 2131361868;
		public static final int block_reason_smart = 2131361869;
		public static final int block_reason_stranger_mms = 2131361870;
		public static final int block_reason_stranger_number = 2131361871;
		/** 拦截原因:链接有风险 */
		public static final int block_reason_url_check_dangerous = 2131361872;
		public static final int block_reason_url_check_risky = 2131361873;
		public static final int block_reason_wappush = 2131361874;
		public static final int call_show_display_type_short_number_enterprise = 2131361875;
		public static final int call_show_display_type_short_number_family = 2131361876;
		public static final int call_show_mark_little = 2131361877;
		public static final int call_show_mark_more = 2131361878;
		public static final int captcha = 2131361879;
		public static final int cheat_call = 2131361880;
		public static final int collision_lite_version_toast = 2131361881;
		public static final int collision_mobilesafe_version_toast = 2131361882;
		public static final int ct_account_auth_custom_privacy_text = 2131361883;
		public static final int ct_account_auth_privacy_text = 2131361884;
		public static final int ct_account_brand_text = 2131361885;
		public static final int cucc_app_name = 2131361886;
		public static final int cucc_hint_txt = 2131361887;
		public static final int cucc_loading = 2131361888;
		public static final int cucc_oauth_login = 2131361889;
		public static final int cucc_oauth_title = 2131361890;
		public static final int cucc_other_login = 2131361891;
		public static final int cucc_service_and_privacy = 2131361892;
		public static final int cucc_service_and_privacy_ctc = 2131361893;
		public static final int cucc_service_name = 2131361894;
		public static final int cucc_service_name_ctc = 2131361895;
		public static final int custom_blacklist = 2131361896;
		public static final int custom_ip_header = 2131361897;
		public static final int disturb_call = 2131361898;
		public static final int download = 2131361899;
		public static final int estate_agent = 2131361900;
		public static final int express = 2131361901;
		public static final int fetion_number = 2131361902;
		public static final int flashsms = 2131361903;
		public static final int hello_world = 2131361905;
		public static final int hint_txt = 2131361906;
		public static final int intercept = 2131361907;
		public static final int ip_call = 2131361908;
		public static final int lastUpdateTime = 2131361909;
		public static final int load_full = 2131361910;
		public static final int loading = 2131361911;
		public static final int main_notify_cloud_ring_once = 2131361912;
		public static final int main_notify_ring_once = 2131361913;
		public static final int marker_type_finance = 2131361914;
		public static final int marker_type_recruit = 2131361915;
		public static final int marker_type_taxi = 2131361916;
		public static final int miscall = 2131361917;
		public static final int mobile = 2131361918;
		public static final int more = 2131361919;
		public static final int no_data = 2131361920;
		public static final int notify_title_unread_blocked_call = 2131361921;
		public static final int notify_title_unread_blocked_message = 2131361922;
		public static final int notify_title_web_push_message = 2131361923;
		public static final int oauth = 2131361924;
		public static final int oauth_login = 2131361925;
		public static final int oauth_title = 2131361926;
		/** 其他登录方式的文本 */
		public static final int other_login = 2131361927;
		public static final int pull_to_refresh = 2131361928;
		public static final int reality_show_captcha = 2131361929;
		public static final int release_to_refresh = 2131361930;
		public static final int replace_special_chars = 2131361931;
		public static final int resim = 2131361932;
		public static final int select_pay = 2131361933;
		/** 服务条款 */
		public static final int service_and_privacy = 2131361934;
		/** 天翼询问隐私条款的dialog的文本 */
		public static final int service_and_privacy_ctc = 2131361935;
		/** 一键登录隐私条款文本 */
		public static final int service_name = 2131361936;
		/** 天翼弹出框文本 */
		public static final int service_name_ctc = 2131361937;
		public static final int short_time_ring = 2131361938;
		public static final int spam_call = 2131361939;
		public static final int special_chars = 2131361940;
		public static final int umcsdk_account_login = 2131361941;
		public static final int umcsdk_account_name = 2131361942;
		public static final int umcsdk_auto_login = 2131361943;
		public static final int umcsdk_auto_login_ing = 2131361944;
		public static final int umcsdk_capability = 2131361945;
		public static final int umcsdk_capaids_text = 2131361946;
		public static final int umcsdk_cmcc_wap = 2131361948;
		public static final int umcsdk_cmcc_wifi = 2131361949;
		public static final int umcsdk_get = 2131361950;
		public static final int umcsdk_get_sms_code = 2131361951;
		public static final int umcsdk_getphonenumber_timeout = 2131361952;
		public static final int umcsdk_getsmscode_failure = 2131361953;
		public static final int umcsdk_hint_passwd = 2131361954;
		public static final int umcsdk_hint_username = 2131361955;
		public static final int umcsdk_local_mobile = 2131361956;
		public static final int umcsdk_login = 2131361957;
		public static final int umcsdk_login_account_info_expire = 2131361958;
		public static final int umcsdk_login_failure = 2131361959;
		public static final int umcsdk_login_ing = 2131361960;
		public static final int umcsdk_login_limit = 2131361961;
		public static final int umcsdk_login_other_number = 2131361962;
		public static final int umcsdk_login_owner_number = 2131361963;
		public static final int umcsdk_login_success = 2131361964;
		public static final int umcsdk_network_error = 2131361965;
		public static final int umcsdk_oauth_version_name = 2131361966;
		public static final int umcsdk_openapi_error = 2131361967;
		public static final int umcsdk_other_wap = 2131361968;
		public static final int umcsdk_other_wifi = 2131361969;
		public static final int umcsdk_permission = 2131361970;
		public static final int umcsdk_permission_no = 2131361971;
		public static final int umcsdk_permission_ok = 2131361972;
		public static final int umcsdk_permission_tips = 2131361973;
		public static final int umcsdk_phonenumber_failure = 2131361974;
		public static final int umcsdk_pref_about = 2131361975;
		public static final int umcsdk_pref_item1 = 2131361976;
		public static final int umcsdk_pref_item2 = 2131361977;
		public static final int umcsdk_pref_value1 = 2131361978;
		public static final int umcsdk_pref_value2 = 2131361979;
		public static final int umcsdk_sms_login = 2131361980;
		public static final int umcsdk_smscode_error = 2131361981;
		public static final int umcsdk_smscode_wait_time = 2131361982;
		public static final int umcsdk_smslogin_failure = 2131361983;
		public static final int umcsdk_sure = 2131361984;
		public static final int umcsdk_switch_account = 2131361985;
		public static final int umcsdk_verify_identity = 2131361986;
		public static final int umcsdk_version_name = 2131361987;
		public static final int ussd = 2131361988;
		public static final int vsim = 2131361989;
		public static final int wap_push_danger_content = 2131361990;
		/** WapPush的消息提示 */
		public static final int wap_push_message_header = 2131361991;
		public static final int renralix_game_sdk_86 = 2131361992;
		public static final int renralix_game_sdk_accept_and_login = 2131361993;
		public static final int renralix_game_sdk_account_login = 2131361994;
		public static final int renralix_game_sdk_age_limit = 2131361995;
		public static final int renralix_game_sdk_agree = 2131361996;
		public static final int renralix_game_sdk_agreement_agree = 2131361997;
		public static final int renralix_game_sdk_agreement_disagree = 2131361998;
		public static final int renralix_game_sdk_agreement_text1 = 2131361999;
		public static final int renralix_game_sdk_agreement_text2 = 2131362000;
		public static final int renralix_game_sdk_agreement_text3 = 2131362001;
		public static final int renralix_game_sdk_agreement_text4 = 2131362002;
		public static final int renralix_game_sdk_agreement_text5 = 2131362003;
		public static final int renralix_game_sdk_agreement_title = 2131362004;
		public static final int renralix_game_sdk_already_bind = 2131362005;
		public static final int renralix_game_sdk_and = 2131362006;
		public static final int renralix_game_sdk_anti_addiction_hint = 2131362007;
		public static final int renralix_game_sdk_anti_title = 2131362008;
		public static final int renralix_game_sdk_auth_code = 2131362009;
		public static final int renralix_game_sdk_auth_fail = 2131362010;
		public static final int renralix_game_sdk_auth_hint = 2131362011;
		public static final int renralix_game_sdk_auth_success = 2131362012;
		public static final int renralix_game_sdk_auth_user_null = 2131362013;
		public static final int renralix_game_sdk_back_login = 2131362014;
		public static final int renralix_game_sdk_bind = 2131362015;
		public static final int renralix_game_sdk_bind_fail = 2131362016;
		public static final int renralix_game_sdk_bind_id = 2131362017;
		public static final int renralix_game_sdk_bind_phone = 2131362018;
		public static final int renralix_game_sdk_cancel = 2131362019;
		public static final int renralix_game_sdk_close = 2131362020;
		public static final int renralix_game_sdk_confirm = 2131362021;
		public static final int renralix_game_sdk_confirm_exit = 2131362022;
		public static final int renralix_game_sdk_confirm_pay = 2131362023;
		public static final int renralix_game_sdk_confirm_pay_money = 2131362024;
		public static final int renralix_game_sdk_data_parser_error = 2131362025;
		public static final int renralix_game_sdk_email_code_error = 2131362026;
		public static final int renralix_game_sdk_email_format_error = 2131362027;
		public static final int renralix_game_sdk_email_send_error = 2131362028;
		public static final int renralix_game_sdk_exit = 2131362029;
		public static final int renralix_game_sdk_exit_game = 2131362030;
		public static final int renralix_game_sdk_exit_hint = 2131362031;
		public static final int renralix_game_sdk_fast_reg = 2131362032;
		public static final int renralix_game_sdk_forget_password = 2131362033;
		public static final int renralix_game_sdk_game_auth = 2131362034;
		public static final int renralix_game_sdk_get = 2131362035;
		public static final int renralix_game_sdk_guest = 2131362036;
		public static final int renralix_game_sdk_guest_login = 2131362037;
		public static final int renralix_game_sdk_haoyou_login = 2131362038;
		public static final int renralix_game_sdk_hint = 2131362039;
		public static final int renralix_game_sdk_id_card = 2131362040;
		public static final int renralix_game_sdk_input_id_card = 2131362041;
		public static final int renralix_game_sdk_input_login_reg = 2131362042;
		public static final int renralix_game_sdk_input_name = 2131362043;
		public static final int renralix_game_sdk_input_password = 2131362044;
		public static final int renralix_game_sdk_input_phone_account = 2131362045;
		public static final int renralix_game_sdk_input_sms_code = 2131362046;
		public static final int renralix_game_sdk_input_type_digits = 2131362047;
		public static final int renralix_game_sdk_input_user_name = 2131362048;
		public static final int renralix_game_sdk_login = 2131362049;
		public static final int renralix_game_sdk_login_fail = 2131362050;
		public static final int renralix_game_sdk_logout = 2131362051;
		public static final int renralix_game_sdk_logout_hint = 2131362052;
		public static final int renralix_game_sdk_minor = 2131362053;
		public static final int renralix_game_sdk_name = 2131362054;
		public static final int renralix_game_sdk_net_net_conn = 2131362055;
		public static final int renralix_game_sdk_net_net_error = 2131362056;
		public static final int renralix_game_sdk_net_timeout = 2131362058;
		public static final int renralix_game_sdk_net_url_invalid = 2131362059;
		public static final int renralix_game_sdk_not_account = 2131362060;
		public static final int renralix_game_sdk_not_auth = 2131362061;
		public static final int renralix_game_sdk_not_bind = 2131362062;
		public static final int renralix_game_sdk_open_alipay_error = 2131362063;
		public static final int renralix_game_sdk_open_weixin_error = 2131362064;
		public static final int renralix_game_sdk_order_create_fail = 2131362065;
		public static final int renralix_game_sdk_params_error = 2131362066;
		public static final int renralix_game_sdk_password_error = 2131362067;
		public static final int renralix_game_sdk_password_verify_error = 2131362068;
		public static final int renralix_game_sdk_pay_aipay = 2131362069;
		public static final int renralix_game_sdk_pay_auth_err = 2131362070;
		public static final int renralix_game_sdk_pay_auth_hint = 2131362071;
		public static final int renralix_game_sdk_pay_deliver_fail = 2131362072;
		public static final int renralix_game_sdk_pay_error = 2131362073;
		public static final int renralix_game_sdk_pay_fail = 2131362074;
		public static final int renralix_game_sdk_pay_install_hint = 2131362075;
		public static final int renralix_game_sdk_pay_nonage_hint = 2131362076;
		public static final int renralix_game_sdk_pay_over = 2131362077;
		public static final int renralix_game_sdk_pay_success = 2131362078;
		public static final int renralix_game_sdk_pay_wechat = 2131362079;
		public static final int renralix_game_sdk_pay_wxpay = 2131362080;
		public static final int renralix_game_sdk_pay_zhifubao = 2131362081;
		public static final int renralix_game_sdk_phone_login = 2131362082;
		public static final int renralix_game_sdk_phone_num_error = 2131362083;
		public static final int renralix_game_sdk_phone_quick_login = 2131362084;
		public static final int renralix_game_sdk_pleale_privacy = 2131362085;
		public static final int renralix_game_sdk_please_login = 2131362086;
		public static final int renralix_game_sdk_privacy = 2131362087;
		public static final int renralix_game_sdk_privacy_policy = 2131362088;
		public static final int renralix_game_sdk_real_auth = 2131362089;
		public static final int renralix_game_sdk_reg = 2131362090;
		public static final int renralix_game_sdk_reg_and_login = 2131362091;
		public static final int renralix_game_sdk_request_pay_channel_fail = 2131362092;
		public static final int renralix_game_sdk_select_pay = 2131362093;
		public static final int renralix_game_sdk_sms_resend = 2131362094;
		public static final int renralix_game_sdk_smscode_error = 2131362095;
		public static final int renralix_game_sdk_smscode_send_success = 2131362096;
		public static final int renralix_game_sdk_ssl_ertificate_error = 2131362097;
		public static final int renralix_game_sdk_switch_account = 2131362098;
		public static final int renralix_game_sdk_taptap_login = 2131362099;
		public static final int renralix_game_sdk_unknown_name = 2131362100;
		public static final int renralix_game_sdk_user_agreement = 2131362101;
		public static final int renralix_game_sdk_user_protocol = 2131362102;
		public static final int renralix_game_sdk_username_error = 2131362103;
		public static final int renralix_game_sdk_verify_password = 2131362104;
		public static final int renralix_game_sdk_welcome = 2131362105;
		public static final int renralix_game_sdk_wrong_input_name = 2131362106;

		private string() {}
	}

	public static final class style {
		public static final int AppTheme = 2131427328;
		public static final int BambooDialog = 2131427329;
		public static final int TextAppearance_Compat_Notification_Title = 2131427332;
		public static final int TextAppearanceCompatNotificationInfo = 2131427333;
		public static final int TextAppearanceCompatNotificationTime = 2131427334;
		public static final int TextAppearanceCompatNotificationTitle = 2131427335;
		public static final int loginDialog = 2131427342;
		public static final int renralix_sdk_agreement_layout = 2131427343;
		public static final int renralix_sdk_btn = 2131427344;
		public static final int renralix_sdk_iv_icon = 2131427345;
		public static final int renralix_sdk_iv_pwd_eye = 2131427346;
		/** 次要 */
		public static final int renralix_sdk_style_btn_minor = 2131427347;
		/** 主要色 */
		public static final int renralix_sdk_style_btn_primary = 2131427348;
		public static final int renralix_sdk_style_btn_primary_full = 2131427349;
		public static final int renralix_sdk_style_et_full = 2131427350;
		/** 次要 */
		public static final int renralix_sdk_style_et_minor = 2131427351;
		/** 手机号登录弹窗样式 */
		public static final int renralix_sdk_style_phone_login_dialog = 2131427352;
		public static final int renralix_sdk_tv_agreement = 2131427353;
		public static final int renralix_sdk_tv_agreement_clickable = 2131427354;

		private style() {}
	}

	public static final class styleable {
		/** Attributes that can be supplied by an XML tag. */
		public static final int[] OtherLoginLayout = {
			2130903040
		};
		/** The account_type of OtherLoginLayout */
		public static final int OtherLoginLayout_account_type = 0;

		private styleable() {}
	}

	public static final class xml {
		public static final int network_security_config = 2131558400;

		private xml() {}
	}
}
