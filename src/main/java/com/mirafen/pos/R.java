package com.mirafen.pos;

public final class R {
  private R() {}

  public static final class color {
    public static int Linen = 2131034112;
    public static int black = 2131034146;
    public static int black_100 = 2131034147;
    public static int black_200 = 2131034148;
    public static int black_300 = 2131034149;
    public static int black_400 = 2131034150;
    public static int black_500 = 2131034151;
    public static int blue = 2131034152;
    public static int blue_100 = 2131034153;
    public static int blue_200 = 2131034154;
    public static int cool_gray = 2131034182;
    public static int dark_brown = 2131034183;
    public static int dark_charcoal = 2131034184;
    public static int dark_gray = 2131034185;
    public static int dropdown_background = 2131034229;
    public static int gray = 2131034234;
    public static int gray_100 = 2131034235;
    public static int gray_200 = 2131034236;
    public static int gray_300 = 2131034237;
    public static int gray_400 = 2131034238;
    public static int gray_500 = 2131034239;
    public static int gray_600 = 2131034240;
    public static int gray_700 = 2131034241;
    public static int gray_800 = 2131034242;
    public static int green = 2131034243;
    public static int light_black = 2131034246;
    public static int light_blue = 2131034247;
    public static int light_gray_blue = 2131034248;
    public static int light_lavender_gray = 2131034249;
    public static int light_paech = 2131034250;
    public static int line_gray = 2131034251;
    public static int linen = 2131034252;
    public static int orange = 2131034909;
    public static int orange_100 = 2131034910;
    public static int orange_200 = 2131034911;
    public static int peach = 2131034912;
    public static int red = 2131034921;
    public static int selected_item = 2131034928;
    public static int transparent_gray = 2131034937;
    public static int very_dark_gray = 2131034938;
    public static int white = 2131034939;
    public static int white_100 = 2131034940;
    public static int white_200 = 2131034941;
    public static int white_300 = 2131034942;
    public static int white_400 = 2131034943;
    public static int white_500 = 2131034944;
    public static int white_600 = 2131034945;
    public static int yellow = 2131034946;
    public static int yellow_100 = 2131034947;
    public static int yellow_200 = 2131034948;

    private color() {}
  }

  public static final class dimen {
    public static int fab_margin = 2131099793;

    private dimen() {}
  }

  public static final class drawable {
    public static int android_pos_icon = 2131165319;
    public static int android_pos_splash = 2131165320;
    public static int arrow_left_ic = 2131165321;
    public static int arrow_right = 2131165322;
    public static int assets_androidposicon = 2131165323;
    public static int assets_ldw_conic = 2131165324;
    public static int assets_loginbg = 2131165325;
    public static int assets_pill_pillactiveleft = 2131165326;
    public static int assets_pill_pillactivemid = 2131165327;
    public static int assets_pill_pillactiveright = 2131165328;
    public static int assets_pill_pillleft = 2131165329;
    public static int assets_pill_pillmid = 2131165330;
    public static int assets_pill_pillright = 2131165331;
    public static int assets_poskinglogo = 2131165332;
    public static int baseline_add_alert_24 = 2131165336;
    public static int baseline_announcement_24 = 2131165337;
    public static int baseline_block_flipped_24 = 2131165338;
    public static int baseline_downloading_24 = 2131165339;
    public static int baseline_home_24 = 2131165340;
    public static int baseline_info_24 = 2131165341;
    public static int cake_ic = 2131165350;
    public static int calendar_icon = 2131165351;
    public static int calendar_today_ic = 2131165352;
    public static int camera_switch = 2131165353;
    public static int cash_selected = 2131165354;
    public static int cash_unselected = 2131165355;
    public static int checked_icon = 2131165356;
    public static int circle_close = 2131165357;
    public static int clock_in = 2131165358;
    public static int clock_in_clock_out_bg = 2131165359;
    public static int clock_out = 2131165360;
    public static int close_btn = 2131165361;
    public static int close_ic = 2131165362;
    public static int edit_ic = 2131165387;
    public static int email_ic = 2131165388;
    public static int gear = 2131165389;
    public static int gradient_background = 2131165392;
    public static int happy_lamb = 2131165393;
    public static int happylamb_logo = 2131165394;
    public static int home_bg = 2131165395;
    public static int home_bottom_cash_drawer = 2131165396;
    public static int home_bottom_new_order = 2131165397;
    public static int home_bottom_print_reciept = 2131165398;
    public static int home_bottom_print_summary = 2131165399;
    public static int home_bottom_qr_code = 2131165400;
    public static int home_bottom_switch_table = 2131165401;
    public static int home_selected = 2131165402;
    public static int home_unselected = 2131165403;
    public static int ic_android_pos_notification = 2131165404;
    public static int ic_arrow_down = 2131165406;
    public static int ic_arrow_left = 2131165407;
    public static int ic_arrow_right = 2131165408;
    public static int ic_arrow_upward = 2131165409;
    public static int ic_back = 2131165410;
    public static int ic_basic_cross = 2131165411;
    public static int ic_cancel_paper = 2131165418;
    public static int ic_cash = 2131165419;
    public static int ic_cash_active = 2131165420;
    public static int ic_cross = 2131165423;
    public static int ic_delete = 2131165424;
    public static int ic_dollar = 2131165425;
    public static int ic_edit_document = 2131165426;
    public static int ic_exit = 2131165427;
    public static int ic_fire = 2131165428;
    public static int ic_forbidden = 2131165429;
    public static int ic_hamburger = 2131165430;
    public static int ic_home = 2131165431;
    public static int ic_home_active = 2131165432;
    public static int ic_hum_burger = 2131165433;
    public static int ic_launcher_background = 2131165435;
    public static int ic_launcher_foreground = 2131165436;
    public static int ic_launcher_monochrome = 2131165437;
    public static int ic_logout = 2131165438;
    public static int ic_menu = 2131165442;
    public static int ic_menu_active = 2131165443;
    public static int ic_mobile = 2131165444;
    public static int ic_more = 2131165445;
    public static int ic_notepad = 2131165450;
    public static int ic_online_order = 2131165451;
    public static int ic_order = 2131165452;
    public static int ic_order_active = 2131165453;
    public static int ic_pencil = 2131165454;
    public static int ic_person = 2131165455;
    public static int ic_person_outline = 2131165456;
    public static int ic_print = 2131165457;
    public static int ic_report = 2131165458;
    public static int ic_report_active = 2131165459;
    public static int ic_search = 2131165461;
    public static int ic_share = 2131165463;
    public static int ic_sort = 2131165464;
    public static int ic_split = 2131165465;
    public static int ic_square_down_arrow = 2131165466;
    public static int ic_update = 2131165467;
    public static int ic_upward_arrow = 2131165468;
    public static int keypad_bg = 2131165470;
    public static int keypad_button = 2131165471;
    public static int location_on_ic = 2131165472;
    public static int login_bg = 2131165473;
    public static int login_card_bg = 2131165474;
    public static int logo = 2131165475;
    public static int logout = 2131165476;
    public static int menu_selected = 2131165498;
    public static int menu_unselected = 2131165499;
    public static int minus_icon = 2131165500;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165539;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165540;
    public static int orders_selected = 2131165554;
    public static int orders_unselected = 2131165555;
    public static int person_name_ic = 2131165557;
    public static int person_search = 2131165558;
    public static int phone_ic = 2131165559;
    public static int plus_icon = 2131165560;
    public static int mirafen_logo = 2131165561;
    public static int mirafen_logo_2 = 2131165562;
    public static int reports_selected = 2131165564;
    public static int reports_unselected = 2131165565;
    public static int rounded_black_button = 2131165567;
    public static int rounded_button = 2131165568;
    public static int rounded_card_background = 2131165569;
    public static int sales_icon = 2131165570;
    public static int search_icon = 2131165571;
    public static int setting_back = 2131165572;
    public static int setting_bg = 2131165573;
    public static int settings_form_bg = 2131165574;
    public static int settings_fragment_bg = 2131165575;
    public static int sort_icon = 2131165576;
    public static int speaker_notes_ic = 2131165577;
    public static int star_icon = 2131165578;
    public static int support_icon = 2131165579;
    public static int time = 2131165581;
    public static int two_left_arrows_ic = 2131165584;
    public static int two_right_arow_ic = 2131165585;
    public static int unchecked_icon = 2131165586;
    public static int update_ic = 2131165587;
    public static int vegs_bowl = 2131165588;
    public static int yellow_close_ic = 2131165589;
    public static int yellow_dollar_ic = 2131165590;

    private drawable() {}
  }

  public static final class font {
    public static int roboto_bold = 2131230720;
    public static int roboto_medium = 2131230721;
    public static int roboto_regular = 2131230722;

    private font() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131361862;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_round = 2131623937;

    private mipmap() {}
  }

  public static final class raw {
    public static int scannersound = 2131755008;

    private raw() {}
  }

  public static final class string {
    public static int action = 2131820571;
    public static int add_guests = 2131820572;
    public static int add_item_note = 2131820573;
    public static int add_ons = 2131820574;
    public static int add_vip_member = 2131820575;
    public static int address_label = 2131820576;
    public static int address_search = 2131820577;
    public static int ali_pay = 2131820579;
    public static int all_k = 2131820580;
    public static int amex = 2131820581;
    public static int amount = 2131820582;
    public static int amount_to_pay = 2131820583;
    public static int app_name = 2131820585;
    public static int available = 2131820587;
    public static int back = 2131820588;
    public static int back_button_description = 2131820589;
    public static int balance = 2131820590;
    public static int balance_points = 2131820591;
    public static int birthday = 2131820592;
    public static int birthday_placeholder = 2131820593;
    public static int camera_bind_error = 2131820607;
    public static int camera_permission_required = 2131820608;
    public static int camera_screen_log_tag = 2131820609;
    public static int cancel = 2131820610;
    public static int cash = 2131820611;
    public static int cash_in = 2131820612;
    public static int cash_in_out = 2131820613;
    public static int cash_in_out_sidebar = 2131820614;
    public static int cash_in_reason = 2131820615;
    public static int cash_out = 2131820616;
    public static int cash_out_reason = 2131820617;
    public static int confirm = 2131820667;
    public static int coupon = 2131820668;
    public static int coupon_code = 2131820669;
    public static int coupon_name = 2131820670;
    public static int debt = 2131820671;
    public static int delete_all = 2131820672;
    public static int discount = 2131820674;
    public static int edit = 2131820675;
    public static int edit_vip = 2131820676;
    public static int email = 2131820677;
    public static int email_placeholder = 2131820678;
    public static int enter_cash_below = 2131820679;
    public static int enter_in_below = 2131820680;
    public static int enter_manually = 2131820681;
    public static int enter_price = 2131820682;
    public static int enter_quantity = 2131820683;
    public static int enter_the_note = 2131820684;
    public static int exist = 2131820687;
    public static int expire_day = 2131820688;
    public static int expire_placeholder = 2131820689;
    public static int first_fragment_label = 2131820693;
    public static int first_name = 2131820694;
    public static int first_name_placeholder = 2131820695;
    public static int gift_card = 2131820696;
    public static int gst = 2131820697;
    public static int history = 2131820700;
    public static int hold = 2131820701;
    public static int home = 2131820702;
    public static int home_bottom_cash_drawer = 2131820703;
    public static int home_bottom_new_order = 2131820704;
    public static int home_bottom_print_receipt = 2131820705;
    public static int home_bottom_print_summary = 2131820706;
    public static int home_bottom_qr_code = 2131820707;
    public static int home_bottom_switch_table = 2131820708;
    public static int item_disc = 2131820712;
    public static int item_name = 2131820713;
    public static int k = 2131820715;
    public static int king = 2131820716;
    public static int kiosk = 2131820717;
    public static int last_name = 2131820718;
    public static int last_name_placeholder = 2131820719;
    public static int less = 2131820720;
    public static int line_animation_label = 2131820721;
    public static int logout = 2131820723;
    public static int lorem_ipsum = 2131820724;
    public static int lqt = 2131820725;
    public static int master = 2131820742;
    public static int menu = 2131820765;
    public static int menu_a = 2131820766;
    public static int menu_b = 2131820767;
    public static int menu_c = 2131820768;
    public static int menu_cash = 2131820769;
    public static int menu_d = 2131820770;
    public static int menu_e = 2131820772;
    public static int menu_f = 2131820773;
    public static int menu_g = 2131820774;
    public static int menu_h = 2131820775;
    public static int menu_home = 2131820776;
    public static int menu_i = 2131820777;
    public static int menu_item = 2131820778;
    public static int menu_j = 2131820779;
    public static int menu_k = 2131820780;
    public static int menu_l = 2131820781;
    public static int menu_logout = 2131820782;
    public static int menu_m = 2131820783;
    public static int menu_n = 2131820784;
    public static int menu_o = 2131820785;
    public static int menu_orders = 2131820786;
    public static int menu_p = 2131820787;
    public static int menu_q = 2131820788;
    public static int menu_r = 2131820789;
    public static int menu_reports = 2131820790;
    public static int menu_s = 2131820791;
    public static int menu_t = 2131820792;
    public static int menu_u = 2131820793;
    public static int modifier_sold_out = 2131820796;
    public static int more = 2131820797;
    public static int new_vip = 2131820862;
    public static int next = 2131820863;
    public static int no_expiry_day = 2131820864;
    public static int no_results_found = 2131820865;
    public static int now = 2131820866;
    public static int now_paying = 2131820867;
    public static int ok = 2131820868;
    public static int online_order = 2131820869;
    public static int onsite = 2131820870;
    public static int order = 2131820871;
    public static int order_disc = 2131820872;
    public static int order_discount = 2131820873;
    public static int order_note = 2131820874;
    public static int orders = 2131820875;
    public static int others = 2131820876;
    public static int pay_total = 2131820882;
    public static int penny_round = 2131820883;
    public static int permission_denied = 2131820884;
    public static int phone = 2131820885;
    public static int phone_number = 2131820886;
    public static int phone_placeholder = 2131820887;
    public static int pickup = 2131820888;
    public static int points = 2131820889;
    public static int pos = 2131820890;
    public static int previous = 2131820891;
    public static int price_override = 2131820892;
    public static int print_summery = 2131820893;
    public static int pst = 2131820895;
    public static int quantity = 2131820896;
    public static int reason = 2131820898;
    public static int receipt = 2131820899;
    public static int reload = 2131820900;
    public static int remarks = 2131820901;
    public static int remarks_placeholder = 2131820902;
    public static int reports = 2131820903;
    public static int resend = 2131820904;
    public static int save = 2131820906;
    public static int scan_qr_code = 2131820907;
    public static int scanner_line_animation_label = 2131820908;
    public static int search = 2131820910;
    public static int search_by_coupn = 2131820911;
    public static int search_by_name = 2131820912;
    public static int search_by_order_id = 2131820913;
    public static int search_by_phone = 2131820914;
    public static int search_by_vip = 2131820915;
    public static int second_fragment_label = 2131820920;
    public static int select = 2131820921;
    public static int send_items = 2131820922;
    public static int show_dialog = 2131820923;
    public static int snappy = 2131820926;
    public static int sold_out = 2131820927;
    public static int split = 2131820929;
    public static int split_order = 2131820930;
    public static int staff_name = 2131820931;
    public static int status = 2131820939;
    public static int status_active = 2131820940;
    public static int status_blocked = 2131820942;
    public static int status_expired = 2131820943;
    public static int status_inactive = 2131820944;
    public static int status_pending = 2131820945;
    public static int status_suspended = 2131820946;
    public static int sutotal = 2131820948;
    public static int switch_camera_description = 2131820949;
    public static int tendered = 2131820951;
    public static int time = 2131820952;
    public static int to_go = 2131820954;
    public static int togo = 2131820955;
    public static int total = 2131820957;
    public static int transaction = 2131820958;
    public static int try_adjusting_search = 2131820959;
    public static int type = 2131820960;
    public static int type_diamond = 2131820961;
    public static int type_gold = 2131820962;
    public static int type_normal = 2131820963;
    public static int type_platinum = 2131820964;
    public static int type_premium = 2131820965;
    public static int type_vip = 2131820966;
    public static int type_vvip = 2131820967;
    public static int valid_date = 2131820968;
    public static int vegetables_bowl_description = 2131820969;
    public static int verify = 2131820970;
    public static int vip = 2131820971;
    public static int vip_ = 2131820972;
    public static int vip_card = 2131820973;
    public static int vip_number = 2131820974;
    public static int vip_placeholder = 2131820975;
    public static int vip_points = 2131820976;
    public static int visa = 2131820977;
    public static int void_order = 2131820978;
    public static int void_receipt = 2131820979;
    public static int wechat = 2131820980;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_CodeLab = 2131886171;
    public static int Theme_AndroidPOS_Starting = 2131886613;
    public static int Theme_CodeLab = 2131886640;

    private style() {}
  }

  public static final class xml {
    public static int audit_export_paths = 2132017152;
    public static int backup_rules = 2132017153;
    public static int data_extraction_rules = 2132017154;
    public static int network_security_config = 2132017155;

    private xml() {}
  }
}
