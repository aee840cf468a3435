package com.obsatix.cdgdriver;

public final class R {
    public static final class anim {
        /**  Fade_in Animation 
         */
        public static final int fade_in=0x7f050000;
        /**  Fade_out Animation 
         */
        public static final int fade_out=0x7f050001;
        public static final int slide_down=0x7f050002;
        public static final int slide_in_left=0x7f050003;
        public static final int slide_out_right=0x7f050004;
        public static final int slide_up=0x7f050005;
        /**  Anticlockwise Rotation 
         */
        public static final int spin_anticlockwise=0x7f050006;
        /**  Clockwise Rotation 
         */
        public static final int spin_clockwise=0x7f050007;
        /**  Clockwise Rotation 
         */
        public static final int spin_clockwise_02=0x7f050008;
        /**  Clockwise Rotation 
         */
        public static final int spin_clockwise_03=0x7f050009;
    }
    public static final class attr {
        /**  choose type of image scaling 
         */
        public static final int actualImageScaleType=0x7f01000c;
        public static final int alpha_factor=0x7f01001a;
        /**  background image 
         */
        public static final int backgroundImage=0x7f01000d;
        public static final int circular_parallax=0x7f01001d;
        /**  fade in fade out time 
         */
        public static final int fadeDuration=0x7f010001;
        /**  failure image 
         */
        public static final int failureImage=0x7f010007;
        /**  choose type of image scaling 
         */
        public static final int failureImageScaleType=0x7f010008;
        public static final int hasStickyHeaders=0x7f010033;
        public static final int inner_parallax_factor=0x7f01001b;
        public static final int isDrawingListUnderStickyHeader=0x7f010034;
        /**  overlay image on top of others 
         */
        public static final int overlayImage=0x7f01000e;
        public static final int parallax_factor=0x7f010019;
        public static final int parallax_views_num=0x7f01001c;
        /**  placeholder image 
         */
        public static final int placeholderImage=0x7f010003;
        /**  choose type of image scaling 
         */
        public static final int placeholderImageScaleType=0x7f010004;
        /**  state image on pressed 
         */
        public static final int pressedStateOverlayImage=0x7f01000f;
        /**  progress bar automatically rotating animation interval in milliseconds 
         */
        public static final int progressBarAutoRotateInterval=0x7f01000b;
        /**  progress bar image 
         */
        public static final int progressBarImage=0x7f010009;
        /**  choose type of image scaling 
         */
        public static final int progressBarImageScaleType=0x7f01000a;
        /**  header background 
         */
        public static final int ptrHeaderBackground=0x7f01001e;
        /**  header height 
         */
        public static final int ptrHeaderHeight=0x7f01001f;
        public static final int ptrHeaderStyle=0x7f010000;
        /**  header title color, font size and style. 
         */
        public static final int ptrHeaderTitleTextAppearance=0x7f010020;
        /**  progress bar color 
         */
        public static final int ptrProgressBarColor=0x7f010021;
        /**  the style of ProgressBar. 
         */
        public static final int ptrProgressBarStyle=0x7f010022;
        /**  progress bar height 
         */
        public static final int ptrProgressBarHeight=0x7f010023;
        /**  text when pulling to refresh 
         */
        public static final int ptrPullText=0x7f010024;
        /**  text when refreshing 
         */
        public static final int ptrRefreshingText=0x7f010025;
        /**  text when release 
         */
        public static final int ptrReleaseText=0x7f010026;
        public static final int ptrViewDelegateClass=0x7f010027;
        /**  retry image 
         */
        public static final int retryImage=0x7f010005;
        /**  choose type of image scaling 
         */
        public static final int retryImageScaleType=0x7f010006;
        /**  round as a circle 
         */
        public static final int roundAsCircle=0x7f010010;
        /**  round the bottom left corner if it's not a circle 
         */
        public static final int roundBottomLeft=0x7f010015;
        /**  round the bottom right corner if it's not a circle 
         */
        public static final int roundBottomRight=0x7f010014;
        /**  round the top left corner if it's not a circle 
         */
        public static final int roundTopLeft=0x7f010012;
        /**  round the top right corner if it's not a circle 
         */
        public static final int roundTopRight=0x7f010013;
        /**  if true round the corner else square the corner 
         */
        public static final int roundWithOverlayColor=0x7f010016;
        /**  round the corner if your view is a rectangular 
         */
        public static final int roundedCornerRadius=0x7f010011;
        public static final int roundingBorderColor=0x7f010018;
        /**  border width in pixel 
         */
        public static final int roundingBorderWidth=0x7f010017;
        /**  choose the aspect ratio of the view, eg., use 1.3333333 for a 4:3 ratio frame 
         */
        public static final int viewAspectRatio=0x7f010002;
        public static final int spbStyle=0x7f010028;
        public static final int spb_color=0x7f010029;
        public static final int spb_colors=0x7f010031;
        public static final int spb_interpolator=0x7f01002e;
        public static final int spb_mirror_mode=0x7f010030;
        public static final int spb_reversed=0x7f01002f;
        public static final int spb_sections_count=0x7f01002c;
        public static final int spb_speed=0x7f01002d;
        public static final int spb_stroke_separator_length=0x7f01002b;
        public static final int spb_stroke_width=0x7f01002a;
        public static final int stickyListHeadersListViewStyle=0x7f010032;
        public static final int stuckShadowDrawable=0x7f010036;
        public static final int stuckShadowHeight=0x7f010035;
    }
    public static final class color {
        public static final int black_01=0x7f080000;
        public static final int black_01_disabled=0x7f080001;
        public static final int black_01_normal=0x7f080002;
        public static final int black_01_selected=0x7f080003;
        public static final int black_02=0x7f080004;
        public static final int black_03=0x7f080005;
        public static final int blue_01=0x7f080006;
        public static final int blue_01_disabled=0x7f080007;
        public static final int blue_01_normal=0x7f080008;
        public static final int blue_01_selected=0x7f080009;
        public static final int blue_02=0x7f08000a;
        public static final int colorAccent=0x7f08000b;
        public static final int colorPrimary=0x7f08000c;
        public static final int colorPrimaryDark=0x7f08000d;
        public static final int error_red=0x7f08000e;
        public static final int green_01=0x7f08000f;
        public static final int grey_01=0x7f080010;
        public static final int grey_02=0x7f080011;
        public static final int hint_light_grey_01=0x7f080012;
        public static final int light_grey_01=0x7f080013;
        public static final int light_red_01=0x7f080014;
        public static final int orange_01=0x7f080015;
        public static final int red_01_selected=0x7f080016;
        public static final int red_02=0x7f080017;
        public static final int text_btn_continue_color_selector=0x7f080021;
        public static final int text_btn_forgot_color_selector=0x7f080022;
        public static final int text_btn_set_to_busy_color_selector=0x7f080023;
        public static final int text_btn_sign_in_color_selector=0x7f080024;
        public static final int text_menu_btn_color_selector=0x7f080025;
        public static final int transparent=0x7f080018;
        public static final int white_01=0x7f080019;
        public static final int white_01_disabled=0x7f08001a;
        public static final int white_01_normal=0x7f08001b;
        public static final int white_01_selected=0x7f08001c;
        public static final int yellow_01=0x7f08001d;
        public static final int yellow_01_disabled=0x7f08001e;
        public static final int yellow_01_normal=0x7f08001f;
        public static final int yellow_01_selected=0x7f080020;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int padding_L=0x7f070002;
        public static final int padding_L_2=0x7f070003;
        public static final int padding_L_n=0x7f070004;
        public static final int padding_M=0x7f070005;
        public static final int padding_M_n=0x7f070006;
        public static final int padding_S=0x7f070007;
        public static final int padding_S_n=0x7f070008;
        public static final int padding_XL=0x7f070009;
        public static final int padding_XL_2=0x7f07000a;
        public static final int padding_XL_3=0x7f07000b;
        public static final int padding_XL_n=0x7f07000c;
        public static final int padding_XS=0x7f07000d;
        public static final int padding_XS_n=0x7f07000e;
        public static final int padding_XXL=0x7f07000f;
        public static final int padding_XXL_03=0x7f070010;
        public static final int padding_XXL_2=0x7f070011;
        public static final int padding_XXL_n=0x7f070012;
        public static final int padding_XXS=0x7f070013;
        public static final int padding_XXS_n=0x7f070014;
        public static final int padding_XXXL=0x7f070015;
        public static final int padding_XXXL_02=0x7f070016;
        public static final int padding_XXXL_n=0x7f070017;
        public static final int padding_action_bar=0x7f070018;
        public static final int padding_no=0x7f070019;
        public static final int size_L=0x7f07001a;
        public static final int size_M=0x7f07001b;
        public static final int size_S=0x7f07001c;
        public static final int size_XL=0x7f07001d;
        public static final int size_XS=0x7f07001e;
        public static final int size_XS_2=0x7f07001f;
        public static final int size_XXL=0x7f070020;
        public static final int size_XXS=0x7f070021;
        public static final int size_XXXL=0x7f070022;
        public static final int size_XXXXL=0x7f070023;
        public static final int sticky_height_booking_history=0x7f070024;
        public static final int top_height_booking_history=0x7f070025;
    }
    public static final class drawable {
        public static final int bg_01=0x7f020000;
        public static final int bg_01_01=0x7f020001;
        public static final int bg_02=0x7f020002;
        public static final int bg_03=0x7f020003;
        public static final int bg_04=0x7f020004;
        public static final int bg_actionbar_home_selector=0x7f020005;
        public static final int bg_booking_summary=0x7f020006;
        public static final int bg_car_fare_promo=0x7f020007;
        public static final int bg_decimal_point=0x7f020008;
        public static final int bg_dialog_02=0x7f020009;
        public static final int bg_dotted_line_v=0x7f02000a;
        public static final int bg_edittext_double_02_mid=0x7f02000b;
        public static final int bg_edittext_double_bottom=0x7f02000c;
        public static final int bg_edittext_double_top=0x7f02000d;
        public static final int bg_fare_box_01=0x7f02000e;
        public static final int bg_fare_box_02=0x7f02000f;
        public static final int bg_input_01=0x7f020010;
        public static final int bg_map_dialog_01=0x7f020011;
        public static final int bg_map_dialog_02=0x7f020012;
        public static final int bg_map_dialog_03=0x7f020013;
        public static final int bg_map_info=0x7f020014;
        public static final int bg_map_pin_a=0x7f020015;
        public static final int bg_map_pin_b=0x7f020016;
        public static final int bg_map_pin_me=0x7f020017;
        public static final int bg_menu=0x7f020018;
        public static final int bg_menu_list=0x7f020019;
        public static final int bg_menu_list_02=0x7f02001a;
        public static final int bg_msg_box=0x7f02001b;
        public static final int bg_no_credit=0x7f02001c;
        public static final int bg_pickup_point=0x7f02001d;
        public static final int bg_pickup_point_arrow=0x7f02001e;
        public static final int bg_preloader=0x7f02001f;
        public static final int bg_progress_linear=0x7f020020;
        public static final int bg_radar=0x7f020021;
        public static final int bg_radar_02=0x7f020022;
        public static final int bg_red=0x7f020023;
        public static final int bg_tab_ready=0x7f020024;
        public static final int bg_tab_rest=0x7f020025;
        public static final int bg_timestamp=0x7f020026;
        public static final int bg_z_01=0x7f020027;
        public static final int bg_z_02=0x7f020028;
        public static final int bg_z_03=0x7f020029;
        public static final int btn_back_dark_blue_disabled=0x7f02002a;
        public static final int btn_back_dark_blue_full_selector=0x7f02002b;
        public static final int btn_back_dark_blue_normal=0x7f02002c;
        public static final int btn_blue_01_disabled=0x7f02002d;
        public static final int btn_blue_01_full_selector=0x7f02002e;
        public static final int btn_blue_01_normal=0x7f02002f;
        public static final int btn_blue_02_disabled=0x7f020030;
        public static final int btn_blue_02_normal=0x7f020031;
        public static final int btn_blue_02_selector=0x7f020032;
        public static final int btn_cash_payment=0x7f020033;
        public static final int btn_cashless_payment=0x7f020034;
        public static final int btn_forgot=0x7f020035;
        public static final int btn_green_01_disabled=0x7f020036;
        public static final int btn_green_01_normal=0x7f020037;
        public static final int btn_green_01_selector=0x7f020038;
        public static final int btn_logout=0x7f020039;
        public static final int btn_map_pin=0x7f02003a;
        public static final int btn_map_pin_disabled=0x7f02003b;
        public static final int btn_map_pin_normal=0x7f02003c;
        public static final int btn_phone=0x7f02003d;
        public static final int btn_phone_disabled=0x7f02003e;
        public static final int btn_phone_normal=0x7f02003f;
        public static final int btn_red_01_disabled=0x7f020040;
        public static final int btn_red_01_normal=0x7f020041;
        public static final int btn_red_01_selector=0x7f020042;
        public static final int btn_red_02_disabled=0x7f020043;
        public static final int btn_red_02_normal=0x7f020044;
        public static final int btn_red_02_selector=0x7f020045;
        public static final int btn_sms=0x7f020046;
        public static final int btn_sms_disabled=0x7f020047;
        public static final int btn_sms_normal=0x7f020048;
        public static final int btn_yellow_01_disabled=0x7f020049;
        public static final int btn_yellow_01_normal=0x7f02004a;
        public static final int btn_yellow_01_selector=0x7f02004b;
        public static final int btn_yellow_02_disabled=0x7f02004c;
        public static final int btn_yellow_02_normal=0x7f02004d;
        public static final int btn_yellow_02_selector=0x7f02004e;
        public static final int btn_yellow_03_disabled=0x7f02004f;
        public static final int btn_yellow_03_normal=0x7f020050;
        public static final int btn_yellow_03_selector=0x7f020051;
        public static final int custom_progressbar=0x7f020052;
        public static final int dialog_border_aj=0x7f020053;
        public static final int divider_h_01=0x7f020054;
        public static final int divider_h_02=0x7f020055;
        public static final int divider_h_03=0x7f020056;
        public static final int divider_h_04=0x7f020057;
        public static final int divider_h_05=0x7f020058;
        public static final int divider_h_color_01=0x7f020059;
        public static final int divider_v_01=0x7f02005a;
        public static final int ic_address=0x7f02005b;
        public static final int ic_aj_job_accept=0x7f02005c;
        public static final int ic_aj_job_reject=0x7f02005d;
        public static final int ic_alert=0x7f02005e;
        public static final int ic_arrow_back_white=0x7f02005f;
        public static final int ic_arrow_right_blue=0x7f020060;
        public static final int ic_busy=0x7f020061;
        public static final int ic_car_type=0x7f020062;
        public static final int ic_close_menu=0x7f020063;
        public static final int ic_email=0x7f020064;
        public static final int ic_fare=0x7f020065;
        public static final int ic_job_accept=0x7f020066;
        public static final int ic_job_reject=0x7f020067;
        public static final int ic_license=0x7f020068;
        public static final int ic_masterpass=0x7f020069;
        public static final int ic_menu_aj=0x7f02006a;
        public static final int ic_menu_history=0x7f02006b;
        public static final int ic_menu_jobs=0x7f02006c;
        public static final int ic_menu_logout=0x7f02006d;
        public static final int ic_menu_msg=0x7f02006e;
        public static final int ic_menu_profile=0x7f02006f;
        public static final int ic_menu_white=0x7f020070;
        public static final int ic_mobile=0x7f020071;
        public static final int ic_msg_inbox=0x7f020072;
        public static final int ic_msg_outbox=0x7f020073;
        public static final int ic_msg_refresh=0x7f020074;
        public static final int ic_msg_send=0x7f020075;
        public static final int ic_notes=0x7f020076;
        public static final int ic_password=0x7f020077;
        public static final int ic_point_a=0x7f020078;
        public static final int ic_point_b=0x7f020079;
        public static final int ic_profile=0x7f02007a;
        public static final int ic_ready=0x7f02007b;
        public static final int ic_selected=0x7f02007c;
        public static final int icon_noti=0x7f02007d;
        public static final int logo_01=0x7f02007e;
        public static final int oldbg_tab_ready=0x7f02007f;
        public static final int oldbg_tab_rest=0x7f020080;
        public static final int oldlogo_01=0x7f020081;
        public static final int scrollbar_handle_holo_dark=0x7f020082;
        public static final int scrollbar_handle_holo_light=0x7f020083;
    }
    public static final class id {
        public static final int action_logout=0x7f0d0154;
        public static final int action_rest=0x7f0d0153;
        public static final int btn_accept_job=0x7f0d00ee;
        public static final int btn_agree=0x7f0d0022;
        public static final int btn_aj_accept_job=0x7f0d0043;
        public static final int btn_aj_reject_job=0x7f0d0042;
        public static final int btn_arrived=0x7f0d00cc;
        public static final int btn_arrived_at_destination=0x7f0d00c9;
        public static final int btn_arrow_change_password=0x7f0d011d;
        public static final int btn_arrow_select_vehicle=0x7f0d011a;
        public static final int btn_back=0x7f0d0021;
        public static final int btn_cash=0x7f0d0110;
        public static final int btn_cashless=0x7f0d010f;
        public static final int btn_change_password=0x7f0d011c;
        public static final int btn_close=0x7f0d0079;
        public static final int btn_close_left_menu=0x7f0d012c;
        public static final int btn_continue=0x7f0d0037;
        public static final int btn_delete=0x7f0d012f;
        public static final int btn_drive_now=0x7f0d003a;
        public static final int btn_edit_bank_acct=0x7f0d0117;
        public static final int btn_edit_email=0x7f0d002a;
        public static final int btn_edit_mobile=0x7f0d002e;
        public static final int btn_feedback=0x7f0d012a;
        public static final int btn_forgot=0x7f0d0018;
        public static final int btn_inbox=0x7f0d0150;
        public static final int btn_map_pin_point_a=0x7f0d00d0;
        public static final int btn_map_pin_point_b=0x7f0d00d1;
        public static final int btn_navigate=0x7f0d00bf;
        public static final int btn_no_show=0x7f0d00cb;
        public static final int btn_outbox=0x7f0d0151;
        public static final int btn_phone=0x7f0d00db;
        public static final int btn_received=0x7f0d0130;
        public static final int btn_refresh=0x7f0d0152;
        public static final int btn_reject_job=0x7f0d00ed;
        public static final int btn_save=0x7f0d011e;
        public static final int btn_sendMsg=0x7f0d014f;
        public static final int btn_set_to_busy=0x7f0d0039;
        public static final int btn_sign_in=0x7f0d0017;
        public static final int btn_sms=0x7f0d00da;
        public static final int btn_start_trip=0x7f0d00cd;
        public static final int btn_tnc=0x7f0d012d;
        public static final int btn_top_up_credits=0x7f0d0102;
        public static final int btn_update=0x7f0d0036;
        public static final int btn_verify_otp=0x7f0d011f;
        public static final int center=0x7f0d0000;
        public static final int centerCrop=0x7f0d0001;
        public static final int centerInside=0x7f0d0002;
        public static final int content_frame=0x7f0d001b;
        public static final int dialog_btn_delete=0x7f0d00b5;
        public static final int dialog_btn_end_trip=0x7f0d009a;
        public static final int dialog_btn_left=0x7f0d0076;
        public static final int dialog_btn_neutral=0x7f0d00bd;
        public static final int dialog_btn_retry=0x7f0d00bc;
        public static final int dialog_btn_right=0x7f0d0077;
        public static final int dialog_btn_send=0x7f0d00b7;
        public static final int dialog_message=0x7f0d00b8;
        public static final int dialog_progress_bar=0x7f0d00b6;
        public static final int dialog_snippet=0x7f0d00b2;
        public static final int dialog_title=0x7f0d0067;
        public static final int drawer_layout=0x7f0d001a;
        public static final int empty=0x7f0d00c7;
        public static final int et_bank=0x7f0d0113;
        public static final int et_bank_acct=0x7f0d0116;
        public static final int et_booking_fee_01=0x7f0d00a3;
        public static final int et_booking_fee_02=0x7f0d00a5;
        public static final int et_current_password=0x7f0d006c;
        public static final int et_email=0x7f0d0029;
        public static final int et_erp_charges_input=0x7f0d0080;
        public static final int et_extra_stops_input=0x7f0d0083;
        public static final int et_meter_fare_01=0x7f0d009e;
        public static final int et_meter_fare_02=0x7f0d00a0;
        public static final int et_mobile=0x7f0d002d;
        public static final int et_new_password=0x7f0d0070;
        public static final int et_nric=0x7f0d0012;
        public static final int et_otp=0x7f0d00bb;
        public static final int et_password=0x7f0d0014;
        public static final int et_retype_new_password=0x7f0d0074;
        public static final int et_total_fare=0x7f0d0096;
        public static final int fitCenter=0x7f0d0003;
        public static final int fitEnd=0x7f0d0004;
        public static final int fitStart=0x7f0d0005;
        public static final int fitXY=0x7f0d0006;
        public static final int focusCrop=0x7f0d0007;
        public static final int ic_left_menu=0x7f0d0128;
        public static final int inside=0x7f0d0009;
        public static final int iv_address_point_arrow=0x7f0d00d4;
        public static final int iv_aj_address_point_arrow=0x7f0d0049;
        public static final int iv_aj_booking_fees=0x7f0d0055;
        public static final int iv_aj_divider_02=0x7f0d0050;
        public static final int iv_aj_divider_a=0x7f0d004f;
        public static final int iv_aj_divider_b=0x7f0d0051;
        public static final int iv_aj_divider_fee_01=0x7f0d010a;
        public static final int iv_aj_divider_fee_02=0x7f0d010b;
        public static final int iv_aj_divider_fee_03=0x7f0d010c;
        public static final int iv_aj_divider_notes_01=0x7f0d005f;
        public static final int iv_aj_divider_notes_02=0x7f0d0060;
        public static final int iv_aj_divider_notes_03=0x7f0d0061;
        public static final int iv_aj_ic_notes=0x7f0d0063;
        public static final int iv_aj_point_a=0x7f0d004d;
        public static final int iv_aj_point_b=0x7f0d004e;
        public static final int iv_aj_point_connector=0x7f0d004c;
        public static final int iv_alert=0x7f0d0065;
        public static final int iv_booking_fee=0x7f0d00a2;
        public static final int iv_booking_fees=0x7f0d00e1;
        public static final int iv_decimal_point_booking_fee=0x7f0d00a4;
        public static final int iv_decimal_point_meter_fare=0x7f0d009f;
        public static final int iv_divider=0x7f0d0092;
        public static final int iv_divider_01=0x7f0d0032;
        public static final int iv_divider_01a=0x7f0d00dd;
        public static final int iv_divider_02=0x7f0d00e8;
        public static final int iv_divider_fee_01=0x7f0d00f2;
        public static final int iv_divider_fee_02=0x7f0d00f3;
        public static final int iv_divider_fee_03=0x7f0d00f4;
        public static final int iv_divider_notes_01=0x7f0d00f7;
        public static final int iv_divider_notes_02=0x7f0d00f8;
        public static final int iv_divider_notes_03=0x7f0d00f9;
        public static final int iv_divider_v_01=0x7f0d0145;
        public static final int iv_divider_v_02=0x7f0d014a;
        public static final int iv_ic_address=0x7f0d002f;
        public static final int iv_ic_bank=0x7f0d0111;
        public static final int iv_ic_bank_acct=0x7f0d0114;
        public static final int iv_ic_email=0x7f0d0027;
        public static final int iv_ic_license=0x7f0d0033;
        public static final int iv_ic_mobile=0x7f0d002b;
        public static final int iv_ic_notes=0x7f0d00eb;
        public static final int iv_ic_password=0x7f0d011b;
        public static final int iv_ic_profile=0x7f0d0024;
        public static final int iv_ic_selected=0x7f0d0134;
        public static final int iv_ic_vehicle=0x7f0d0118;
        public static final int iv_logo=0x7f0d0016;
        public static final int iv_masterpass=0x7f0d0099;
        public static final int iv_meter_fare=0x7f0d009d;
        public static final int iv_no_credit=0x7f0d0100;
        public static final int iv_no_job=0x7f0d003e;
        public static final int iv_point_a=0x7f0d00d7;
        public static final int iv_point_b=0x7f0d00d8;
        public static final int iv_point_connector=0x7f0d00d6;
        public static final int iv_resting_01=0x7f0d00fc;
        public static final int iv_resting_02=0x7f0d00fd;
        public static final int iv_resting_03=0x7f0d00fe;
        public static final int iv_total_fare=0x7f0d0085;
        public static final int layout_addresses=0x7f0d00cf;
        public static final int layout_aj_booking_tips=0x7f0d0056;
        public static final int layout_aj_btn_job=0x7f0d0041;
        public static final int layout_aj_btns=0x7f0d0040;
        public static final int layout_aj_driver_start_meter=0x7f0d005d;
        public static final int layout_aj_job=0x7f0d003f;
        public static final int layout_aj_taxi_booking_fees=0x7f0d0052;
        public static final int layout_aj_taxi_promo_amount=0x7f0d0059;
        public static final int layout_booking_fee=0x7f0d00a6;
        public static final int layout_booking_fees=0x7f0d00df;
        public static final int layout_booking_tips=0x7f0d00a8;
        public static final int layout_btn=0x7f0d0020;
        public static final int layout_btn_job=0x7f0d00ca;
        public static final int layout_btn_navigate=0x7f0d00be;
        public static final int layout_btns=0x7f0d0075;
        public static final int layout_burn_fuel=0x7f0d00ab;
        public static final int layout_car_fare=0x7f0d0086;
        public static final int layout_car_fare_details=0x7f0d0084;
        public static final int layout_center=0x7f0d000f;
        public static final int layout_change_password=0x7f0d0068;
        public static final int layout_content=0x7f0d001e;
        public static final int layout_credits_left=0x7f0d013d;
        public static final int layout_current_password=0x7f0d0069;
        public static final int layout_current_password_details=0x7f0d006a;
        public static final int layout_date_status=0x7f0d012e;
        public static final int layout_date_status_fare=0x7f0d0121;
        public static final int layout_dialog=0x7f0d003b;
        public static final int layout_dialog_message=0x7f0d003c;
        public static final int layout_driver_start_meter=0x7f0d00e6;
        public static final int layout_erp_charges=0x7f0d008c;
        public static final int layout_erp_charges_and_extra_stops=0x7f0d007d;
        public static final int layout_erp_charges_input=0x7f0d007e;
        public static final int layout_extra_stops_charges=0x7f0d008f;
        public static final int layout_extra_stops_input=0x7f0d0081;
        public static final int layout_header=0x7f0d00c4;
        public static final int layout_input=0x7f0d0010;
        public static final int layout_job=0x7f0d00c8;
        public static final int layout_jobs=0x7f0d00ec;
        public static final int layout_last_updated_timestamp=0x7f0d0107;
        public static final int layout_logo=0x7f0d0015;
        public static final int layout_low_credit_reminder=0x7f0d0064;
        public static final int layout_message=0x7f0d00b3;
        public static final int layout_meter_fare=0x7f0d009b;
        public static final int layout_msgs=0x7f0d0131;
        public static final int layout_new_password=0x7f0d006d;
        public static final int layout_new_password_details=0x7f0d006e;
        public static final int layout_no_credit=0x7f0d00ff;
        public static final int layout_no_job=0x7f0d003d;
        public static final int layout_notes=0x7f0d00e9;
        public static final int layout_passenger=0x7f0d00d9;
        public static final int layout_payment=0x7f0d013a;
        public static final int layout_payment_method=0x7f0d010e;
        public static final int layout_payment_mode=0x7f0d0097;
        public static final int layout_promo_amount=0x7f0d0089;
        public static final int layout_resting=0x7f0d00fa;
        public static final int layout_result_fare=0x7f0d00af;
        public static final int layout_retype_new_password=0x7f0d0071;
        public static final int layout_retype_new_password_details=0x7f0d0072;
        public static final int layout_row=0x7f0d0120;
        public static final int layout_row_header=0x7f0d0135;
        public static final int layout_selected_vehicle=0x7f0d00c1;
        public static final int layout_summary=0x7f0d0139;
        public static final int layout_taxi_booking_fees=0x7f0d00f5;
        public static final int layout_taxi_details=0x7f0d00de;
        public static final int layout_taxi_promo_amount=0x7f0d00e2;
        public static final int layout_toll_and_surcharges=0x7f0d007b;
        public static final int layout_total_fare=0x7f0d0093;
        public static final int layout_trip_summary_01=0x7f0d0141;
        public static final int layout_trip_summary_02=0x7f0d0146;
        public static final int layout_trip_summary_03=0x7f0d014b;
        public static final int layout_trips_summary=0x7f0d0140;
        public static final int layout_vehicle_info=0x7f0d0104;
        public static final int layout_verify_otp=0x7f0d00b9;
        public static final int left_drawer=0x7f0d001c;
        public static final int lv_booking_history=0x7f0d00c6;
        public static final int lv_msg_history=0x7f0d010d;
        public static final int lv_vehicle=0x7f0d0038;
        public static final int map_full=0x7f0d00c0;
        public static final int none=0x7f0d0008;
        public static final int outside=0x7f0d000a;
        public static final int pb_aj_countdown=0x7f0d0045;
        public static final int pb_countdown=0x7f0d00f0;
        public static final int placeholder=0x7f0d0138;
        public static final int refresh_layout=0x7f0d00c5;
        public static final int row_left_menu=0x7f0d0127;
        public static final int row_left_menu_layout=0x7f0d012b;
        public static final int row_left_menu_title=0x7f0d0129;
        public static final int spb_interpolator_accelerate=0x7f0d000b;
        public static final int spb_interpolator_acceleratedecelerate=0x7f0d000c;
        public static final int spb_interpolator_decelerate=0x7f0d000d;
        public static final int spb_interpolator_linear=0x7f0d000e;
        public static final int sv_aj_job_info=0x7f0d0046;
        public static final int sv_dialog_message=0x7f0d0078;
        public static final int sv_job_info=0x7f0d00ce;
        public static final int sv_layout_content=0x7f0d001d;
        public static final int topTransparent=0x7f0d0137;
        public static final int tv_address=0x7f0d0031;
        public static final int tv_address_point_a=0x7f0d00d3;
        public static final int tv_address_point_b=0x7f0d00d2;
        public static final int tv_aj_address_point_a=0x7f0d0048;
        public static final int tv_aj_address_point_b=0x7f0d004b;
        public static final int tv_aj_booking_fees=0x7f0d0054;
        public static final int tv_aj_booking_tips=0x7f0d0058;
        public static final int tv_aj_driver_start_meter=0x7f0d005e;
        public static final int tv_aj_label=0x7f0d0047;
        public static final int tv_aj_label_booking_fee=0x7f0d0053;
        public static final int tv_aj_notes=0x7f0d0062;
        public static final int tv_aj_pickup_point=0x7f0d004a;
        public static final int tv_aj_taxi_promo_amount=0x7f0d005c;
        public static final int tv_aj_waiting_for_confirmation=0x7f0d0044;
        public static final int tv_booking_fee=0x7f0d00a7;
        public static final int tv_booking_fees=0x7f0d00e0;
        public static final int tv_booking_tips=0x7f0d00aa;
        public static final int tv_burn_fuel=0x7f0d00ad;
        public static final int tv_car_fare=0x7f0d0088;
        public static final int tv_cj_distance=0x7f0d00f1;
        public static final int tv_content=0x7f0d001f;
        public static final int tv_credits_left=0x7f0d013f;
        public static final int tv_datetime=0x7f0d0122;
        public static final int tv_description=0x7f0d0023;
        public static final int tv_driver_start_meter=0x7f0d00e7;
        public static final int tv_erp_charges=0x7f0d008e;
        public static final int tv_extra_stops_charges=0x7f0d0091;
        public static final int tv_fare=0x7f0d0126;
        public static final int tv_header=0x7f0d0136;
        public static final int tv_label_address=0x7f0d0030;
        public static final int tv_label_aj_booking_tips=0x7f0d0057;
        public static final int tv_label_aj_taxi_promo_amount=0x7f0d005a;
        public static final int tv_label_aj_taxi_promo_note=0x7f0d005b;
        public static final int tv_label_bank=0x7f0d0112;
        public static final int tv_label_bank_acct=0x7f0d0115;
        public static final int tv_label_booking_fee=0x7f0d00a1;
        public static final int tv_label_booking_tips=0x7f0d00a9;
        public static final int tv_label_burn_fuel=0x7f0d00ac;
        public static final int tv_label_car_fare=0x7f0d0087;
        public static final int tv_label_credits_left=0x7f0d013e;
        public static final int tv_label_current_password=0x7f0d006b;
        public static final int tv_label_email=0x7f0d0028;
        public static final int tv_label_enter_metered_fare=0x7f0d009c;
        public static final int tv_label_erp_charges=0x7f0d008d;
        public static final int tv_label_erp_charges_input=0x7f0d007f;
        public static final int tv_label_extra_stops_charges=0x7f0d0090;
        public static final int tv_label_extra_stops_input=0x7f0d0082;
        public static final int tv_label_last_updated=0x7f0d0108;
        public static final int tv_label_license=0x7f0d0034;
        public static final int tv_label_mobile=0x7f0d002c;
        public static final int tv_label_name=0x7f0d0025;
        public static final int tv_label_new_password=0x7f0d006f;
        public static final int tv_label_nric=0x7f0d0011;
        public static final int tv_label_otp=0x7f0d00ba;
        public static final int tv_label_password=0x7f0d0013;
        public static final int tv_label_payment=0x7f0d013b;
        public static final int tv_label_promo_amount=0x7f0d008a;
        public static final int tv_label_promo_amount_refund=0x7f0d00ae;
        public static final int tv_label_result_fare=0x7f0d00b0;
        public static final int tv_label_retype_new_password=0x7f0d0073;
        public static final int tv_label_taxi_promo_amount=0x7f0d00e3;
        public static final int tv_label_taxi_promo_amount_refund=0x7f0d00e4;
        public static final int tv_label_taxi_promo_note=0x7f0d00f6;
        public static final int tv_label_toll_and_surcharges=0x7f0d007c;
        public static final int tv_label_total_fare=0x7f0d0094;
        public static final int tv_label_trips_made_month_01=0x7f0d0143;
        public static final int tv_label_trips_made_month_02=0x7f0d0148;
        public static final int tv_label_trips_made_month_03=0x7f0d014d;
        public static final int tv_label_trips_made_on_01=0x7f0d0142;
        public static final int tv_label_trips_made_on_02=0x7f0d0147;
        public static final int tv_label_trips_made_on_03=0x7f0d014c;
        public static final int tv_label_vehicle=0x7f0d0119;
        public static final int tv_last_updated_timestamp=0x7f0d0109;
        public static final int tv_license=0x7f0d0035;
        public static final int tv_low_credit_reminder=0x7f0d0066;
        public static final int tv_message=0x7f0d00b4;
        public static final int tv_message_out_of_credits=0x7f0d0103;
        public static final int tv_msg=0x7f0d0132;
        public static final int tv_name=0x7f0d0026;
        public static final int tv_notes=0x7f0d00ea;
        public static final int tv_passenger_name=0x7f0d00dc;
        public static final int tv_payment=0x7f0d013c;
        public static final int tv_payment_mode=0x7f0d0098;
        public static final int tv_pickup_point=0x7f0d00d5;
        public static final int tv_promo_amount=0x7f0d008b;
        public static final int tv_result_fare=0x7f0d00b1;
        public static final int tv_row_header=0x7f0d0124;
        public static final int tv_row_header_dummy=0x7f0d0125;
        public static final int tv_selected_vehicle_no=0x7f0d00c2;
        public static final int tv_selected_vehicle_type=0x7f0d00c3;
        public static final int tv_selection=0x7f0d0133;
        public static final int tv_status=0x7f0d0123;
        public static final int tv_taxi_promo_amount=0x7f0d00e5;
        public static final int tv_title_out_of_credits=0x7f0d0101;
        public static final int tv_title_resting=0x7f0d00fb;
        public static final int tv_toll_and_surcharges_instruction=0x7f0d007a;
        public static final int tv_total_fare_description=0x7f0d0095;
        public static final int tv_trips_made_on_01=0x7f0d0144;
        public static final int tv_trips_made_on_02=0x7f0d0149;
        public static final int tv_trips_made_on_03=0x7f0d014e;
        public static final int tv_vehicle_no=0x7f0d0105;
        public static final int tv_vehicle_type=0x7f0d0106;
        public static final int tv_version=0x7f0d0019;
        public static final int tv_waiting_for_confirmation=0x7f0d00ef;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
        public static final int preloader_timing=0x7f090001;
    }
    public static final class layout {
        public static final int activity_login=0x7f040000;
        public static final int activity_main=0x7f040001;
        public static final int activity_pp=0x7f040002;
        public static final int activity_profile_check=0x7f040003;
        public static final int activity_tnc=0x7f040004;
        public static final int activity_vehicle_selection=0x7f040005;
        public static final int dialog_advance_job=0x7f040006;
        public static final int dialog_change_password=0x7f040007;
        public static final int dialog_enter_car_fare=0x7f040008;
        public static final int dialog_enter_meter_fare=0x7f040009;
        public static final int dialog_enter_total_fare=0x7f04000a;
        public static final int dialog_map_info=0x7f04000b;
        public static final int dialog_message=0x7f04000c;
        public static final int dialog_outbox_message=0x7f04000d;
        public static final int dialog_progress=0x7f04000e;
        public static final int dialog_send_message=0x7f04000f;
        public static final int dialog_verify_otp=0x7f040010;
        public static final int dialog_with_single_button=0x7f040011;
        public static final int dialog_with_two_buttons=0x7f040012;
        public static final int fragment_full_map=0x7f040013;
        public static final int fragment_history=0x7f040014;
        public static final int fragment_job_listing=0x7f040015;
        public static final int fragment_job_progress_01=0x7f040016;
        public static final int fragment_job_progress_aj=0x7f040017;
        public static final int fragment_jobs=0x7f040018;
        public static final int fragment_jobs_aj=0x7f040019;
        public static final int fragment_msg=0x7f04001a;
        public static final int fragment_payment=0x7f04001b;
        public static final int fragment_profile=0x7f04001c;
        public static final int fragment_tnc=0x7f04001d;
        public static final int fragment_vehicle_selection=0x7f04001e;
        public static final int fragment_verify_otp=0x7f04001f;
        public static final int row_aj_booking_history=0x7f040020;
        public static final int row_aj_booking_history_header=0x7f040021;
        public static final int row_booking_history=0x7f040022;
        public static final int row_booking_history_header=0x7f040023;
        public static final int row_left_menu=0x7f040024;
        public static final int row_left_menu_footer=0x7f040025;
        public static final int row_left_menu_header=0x7f040026;
        public static final int row_msg_history=0x7f040027;
        public static final int row_msg_history_header=0x7f040028;
        public static final int row_vehicle=0x7f040029;
        public static final int row_vehicle_header=0x7f04002a;
        public static final int top_layout_booking_history=0x7f04002b;
        public static final int top_layout_booking_history_02=0x7f04002c;
        public static final int top_layout_message_history=0x7f04002d;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class raw {
        public static final int taxi_booking_confirmed=0x7f060000;
    }
    public static final class string {
        public static final int action_add=0x7f0a0000;
        public static final int action_edit=0x7f0a0001;
        public static final int action_logout=0x7f0a0002;
        public static final int action_rest=0x7f0a0003;
        public static final int action_settings=0x7f0a0004;
        /**  -------------------------------------------------------------------------------------------------------------------- 
 						Alert Message 

         --------------------------------------------------------------------------------------------------------------------
                     
         **/
        public static final int alert_message_app_update=0x7f0a0005;
        public static final int alert_message_baidu_map_not_installed=0x7f0a0006;
        public static final int alert_message_google_map_not_installed=0x7f0a0007;
        public static final int alert_message_logout_confirmation=0x7f0a0008;
        public static final int alert_message_new_otp_has_been_generated=0x7f0a0009;
        public static final int alert_message_no_gps_detected=0x7f0a000a;
        public static final int alert_message_press_again_to_exit=0x7f0a000b;
        public static final int alert_message_top_up_credits=0x7f0a000c;
        public static final int app_name=0x7f0a000d;
        /**  -------------------------------------------------------------------------------------------------------------------- 
 						General 
 
                        --------------------------------------------------------------------------- 
                     
          **/
        public static final int btn_agree_and_next=0x7f0a000e;
        public static final int btn_amend=0x7f0a000f;
        public static final int btn_arrived=0x7f0a0010;
        public static final int btn_arrived_at_destination=0x7f0a0011;
        public static final int btn_call=0x7f0a0012;
        public static final int btn_cancel=0x7f0a0013;
        public static final int btn_change=0x7f0a0014;
        public static final int btn_change_password=0x7f0a0015;
        public static final int btn_continue=0x7f0a0016;
        public static final int btn_drive_now=0x7f0a0017;
        public static final int btn_edit=0x7f0a0018;
        public static final int btn_end_trip=0x7f0a0019;
        public static final int btn_feedback=0x7f0a001a;
        public static final int btn_forgot_password=0x7f0a001b;
        public static final int btn_go_to_play_store=0x7f0a001c;
        public static final int btn_maybe_later=0x7f0a001d;
        public static final int btn_navigate=0x7f0a001e;
        public static final int btn_no=0x7f0a001f;
        public static final int btn_no_show=0x7f0a0020;
        public static final int btn_ok=0x7f0a0021;
        public static final int btn_proceed=0x7f0a0022;
        public static final int btn_retry=0x7f0a0023;
        public static final int btn_save=0x7f0a0024;
        public static final int btn_set_to_busy=0x7f0a0025;
        public static final int btn_sign_in=0x7f0a0026;
        public static final int btn_start_trip=0x7f0a0027;
        public static final int btn_tnc=0x7f0a0028;
        public static final int btn_top_up=0x7f0a0029;
        public static final int btn_update=0x7f0a002a;
        public static final int btn_verify=0x7f0a002b;
        public static final int btn_yes=0x7f0a002c;
        public static final int com_crashlytics_android_build_id=0x7f0a002d;
        public static final int contact_email=0x7f0a002e;
        /**  -------------------------------------------------------------------------------------------------------------------- 
 						Dialog Title 
 
                        --------------------------------------------------------------------------- 
                     
          **/
        public static final int dialog_title_alert=0x7f0a002f;
        public static final int dialog_title_app_update=0x7f0a0030;
        public static final int dialog_title_change_password=0x7f0a0031;
        public static final int dialog_title_error=0x7f0a0032;
        public static final int dialog_title_successful=0x7f0a0033;
        public static final int dialog_title_verify_otp=0x7f0a0034;
        public static final int dialog_title_warning=0x7f0a0035;
        public static final int empty=0x7f0a0036;
        public static final int error_message_connection_timeout=0x7f0a0037;
        public static final int error_message_current_password_01=0x7f0a0038;
        public static final int error_message_current_password_02=0x7f0a0039;
        public static final int error_message_email_01=0x7f0a003a;
        public static final int error_message_email_02=0x7f0a003b;
        public static final int error_message_erp_charges_above_range=0x7f0a003c;
        public static final int error_message_erp_charges_below_range=0x7f0a003d;
        public static final int error_message_extra_stop_out_of_range=0x7f0a003e;
        public static final int error_message_meter_fare_out_of_range=0x7f0a003f;
        public static final int error_message_meter_fare_out_of_range_02=0x7f0a0040;
        public static final int error_message_mobile_01=0x7f0a0041;
        public static final int error_message_mobile_02=0x7f0a0042;
        public static final int error_message_new_password_01=0x7f0a0043;
        public static final int error_message_new_password_02=0x7f0a0044;
        public static final int error_message_new_password_03=0x7f0a0045;
        public static final int error_message_no_internet=0x7f0a0046;
        public static final int error_message_nric_01=0x7f0a0047;
        public static final int error_message_nric_02=0x7f0a0048;
        public static final int error_message_otp_01=0x7f0a0049;
        public static final int error_message_password_01=0x7f0a004a;
        public static final int error_message_password_02=0x7f0a004b;
        public static final int error_message_server_error=0x7f0a004c;
        public static final int error_message_total_fare_out_of_range=0x7f0a004d;
        public static final int error_message_total_fare_out_of_range_02=0x7f0a004e;
        public static final int fragment_full_map=0x7f0a004f;
        public static final int fragment_job_progress_01=0x7f0a0050;
        /**  -------------------------------------------------------------------------------------------------------------------- 
							Vehicle Select 
						--------------------------------------------------------------------------- 
		                     
		 **/
        public static final int fragment_vehicle_selection=0x7f0a0051;
        public static final int fragment_verify_otp=0x7f0a0052;
        /**  Google Analytics 
         */
        public static final int ga_tracking_id_codigo=0x7f0a0053;
        public static final int ga_tracking_id_comfort=0x7f0a0054;
        public static final int gcm_send_message=0x7f0a0055;
        public static final int google_api_key=0x7f0a0056;
        public static final int google_map_client_id=0x7f0a0057;
        public static final int google_map_crypto=0x7f0a0058;
        public static final int google_map_fragment_type=0x7f0a0059;
        /**  Google Maps 
         */
        public static final int google_map_meta_data_name=0x7f0a005a;
        public static final int google_map_my_channel=0x7f0a005b;
        /**  -------------------------------------------------------------------------------------------------------------------- 
 						Hint 
 
                        --------------------------------------------------------------------------- 
                     
          **/
        public static final int hint_address=0x7f0a005c;
        public static final int hint_current_password=0x7f0a005d;
        public static final int hint_driver_id=0x7f0a005e;
        public static final int hint_email=0x7f0a005f;
        public static final int hint_license=0x7f0a0060;
        public static final int hint_mobile=0x7f0a0061;
        public static final int hint_name=0x7f0a0062;
        public static final int hint_new_password=0x7f0a0063;
        public static final int hint_otp=0x7f0a0064;
        public static final int hint_password=0x7f0a0065;
        public static final int hint_retype_new_password=0x7f0a0066;
        public static final int hint_value_zero_01=0x7f0a0067;
        public static final int hint_value_zero_02=0x7f0a0068;
        public static final int hint_value_zero_03=0x7f0a0069;
        public static final int hint_value_zero_04=0x7f0a006a;
        /**  -------------------------------------------------------------------------------------------------------------------- 
 						Label 
 
                        --------------------------------------------------------------------------- 
          **/
        public static final int label_address=0x7f0a006b;
        public static final int label_booking_fee=0x7f0a006c;
        public static final int label_booking_fee_02=0x7f0a006d;
        public static final int label_car_fare=0x7f0a006e;
        public static final int label_credits_left=0x7f0a006f;
        public static final int label_current_password=0x7f0a0070;
        public static final int label_driver_id=0x7f0a0071;
        public static final int label_email=0x7f0a0072;
        public static final int label_enter_metered_fare=0x7f0a0073;
        public static final int label_enter_total_fare=0x7f0a0074;
        public static final int label_erp_charges=0x7f0a0075;
        public static final int label_extra_stops=0x7f0a0076;
        public static final int label_extra_stops_charges=0x7f0a0077;
        public static final int label_last_updated=0x7f0a0078;
        public static final int label_license=0x7f0a0079;
        public static final int label_mobile=0x7f0a007a;
        public static final int label_name=0x7f0a007b;
        public static final int label_new_password=0x7f0a007c;
        public static final int label_otp=0x7f0a007d;
        public static final int label_password=0x7f0a007e;
        public static final int label_payment_mode=0x7f0a007f;
        public static final int label_promo_amount=0x7f0a0080;
        public static final int label_promo_amount_02=0x7f0a0081;
        public static final int label_retype_new_password=0x7f0a0082;
        public static final int label_toll_and_surcharges=0x7f0a0083;
        public static final int label_total_fare=0x7f0a0084;
        public static final int label_trips_made_on=0x7f0a0085;
        public static final int label_trips_made_on_this_month=0x7f0a0086;
        public static final int label_vehicle=0x7f0a0087;
        public static final int label_version=0x7f0a0088;
        public static final int label_version_uat=0x7f0a0089;
        public static final int registering_message=0x7f0a008a;
        /**  -------------------------------------------------------------------------------------------------------------------- 
 						Side Navigation Drawer 
 
                        --------------------------------------------------------------------------- 
                     
          **/
        public static final int side_nav_drawer_close=0x7f0a008b;
        public static final int side_nav_drawer_open=0x7f0a008c;
        public static final int side_nav_history=0x7f0a008d;
        public static final int side_nav_jobs=0x7f0a008e;
        public static final int side_nav_logout=0x7f0a008f;
        public static final int side_nav_profile=0x7f0a0090;
        public static final int side_nav_tnc=0x7f0a0091;
        public static final int text_app_is_running=0x7f0a0092;
        public static final int text_dummy=0x7f0a0093;
        public static final int text_email_template_01=0x7f0a0094;
        public static final int text_email_template_02=0x7f0a0095;
        public static final int text_email_template_03=0x7f0a0096;
        public static final int text_email_template_04=0x7f0a0097;
        public static final int text_email_template_05=0x7f0a0098;
        public static final int text_job_accepted_description=0x7f0a0099;
        public static final int text_low_credit_reminder_01=0x7f0a009a;
        public static final int text_low_credit_reminder_02=0x7f0a009b;
        public static final int text_masterpass=0x7f0a009c;
        public static final int text_out_of_credits=0x7f0a009d;
        public static final int text_out_of_credits_detail=0x7f0a009e;
        public static final int text_pay_with=0x7f0a009f;
        public static final int text_profile_check_description=0x7f0a00a0;
        public static final int text_refund_to_driver=0x7f0a00a1;
        public static final int text_resting=0x7f0a00a2;
        public static final int text_select=0x7f0a00a3;
        public static final int text_selected=0x7f0a00a4;
        public static final int text_toll_and_surcharges_instruction=0x7f0a00a5;
        public static final int text_total_car_fare_description=0x7f0a00a6;
        public static final int text_total_fare_description=0x7f0a00a7;
        public static final int text_trip_started_description=0x7f0a00a8;
        public static final int text_value_zero_01=0x7f0a00a9;
        public static final int text_value_zero_02=0x7f0a00aa;
        public static final int text_vehicle_selection_description=0x7f0a00ab;
        public static final int text_waiting_for_confirmation=0x7f0a00ac;
        public static final int text_zero=0x7f0a00ad;
        public static final int text_zero_dollar=0x7f0a00ae;
        public static final int title_busy=0x7f0a00af;
        public static final int title_directions=0x7f0a00b0;
        public static final int title_history=0x7f0a00b1;
        public static final int title_job_accepted=0x7f0a00b2;
        public static final int title_pp=0x7f0a00b3;
        public static final int title_profile=0x7f0a00b4;
        public static final int title_profile_check=0x7f0a00b5;
        public static final int title_ready=0x7f0a00b6;
        public static final int title_tnc=0x7f0a00b7;
        public static final int title_trip_started=0x7f0a00b8;
        public static final int title_vehicle_selection=0x7f0a00b9;
        public static final int title_verify_otp=0x7f0a00ba;
        public static final int title_your_vehicle=0x7f0a00bb;
        public static final int token_error_message=0x7f0a00bc;
        public static final int top_up_credits_contact_number=0x7f0a00bd;
    }
    public static final class style {
        /**  Base application theme. 
         */
        public static final int AppBaseTheme=0x7f0b0000;
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f0b0001;
        /**  change action bar background color 
         */
        public static final int AppTheme_ActionBarStyle=0x7f0b0003;
        /**  change title font for action bar 
         */
        public static final int AppTheme_ActionBar_TitleTextStyle=0x7f0b0002;
    }
    public static final class styleable {
        public static final int[] GenericDraweeView={
				0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
				0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
				0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
				0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
				0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
				0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018
			};
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#fadeDuration}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  fade-in fade-out time
		*/
        public static final int GenericDraweeView_fadeDuration=0;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#viewAspectRatio}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  choose the aspect ratio of the view, eg., use 1.3333333 for a 4:3 ratio frame
		*/
        public static final int GenericDraweeView_viewAspectRatio=1;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#placeholderImage}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  placeholder image
		*/
        public static final int GenericDraweeView_placeholderImage=2;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#placeholderImageScaleType}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  choose type of image scaling
		*/
        public static final int GenericDraweeView_placeholderImageScaleType=3;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#retryImage}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  retry image
		*/
        public static final int GenericDraweeView_retryImage=4;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#retryImageScaleType}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  choose type of image scaling
		*/
        public static final int GenericDraweeView_retryImageScaleType=5;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#failureImage}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  failure image
		*/
        public static final int GenericDraweeView_failureImage=6;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#failureImageScaleType}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  choose type of image scaling
		*/
        public static final int GenericDraweeView_failureImageScaleType=7;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#progressBarImage}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  progress bar image
		*/
        public static final int GenericDraweeView_progressBarImage=8;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#progressBarImageScaleType}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  choose type of image scaling
		*/
        public static final int GenericDraweeView_progressBarImageScaleType=9;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#progressBarAutoRotateInterval}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  progress bar automatically rotating animation interval in milliseconds
		*/
        public static final int GenericDraweeView_progressBarAutoRotateInterval=10;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#actualImageScaleType}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  choose type of image scaling
		*/
        public static final int GenericDraweeView_actualImageScaleType=11;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#backgroundImage}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  background image
		*/
        public static final int GenericDraweeView_backgroundImage=12;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#overlayImage}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  overlay image on top of others
		*/
        public static final int GenericDraweeView_overlayImage=13;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#pressedStateOverlayImage}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  state image on pressed
		*/
        public static final int GenericDraweeView_pressedStateOverlayImage=14;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundAsCircle}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  round as a circle
		*/
        public static final int GenericDraweeView_roundAsCircle=15;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundedCornerRadius}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  round the corner if your view is a rectangular
		*/
        public static final int GenericDraweeView_roundedCornerRadius=16;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundTopLeft}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  round the top left corner if it's not a circle
		*/
        public static final int GenericDraweeView_roundTopLeft=17;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundTopRight}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  round the top right corner if it's not a circle
		*/
        public static final int GenericDraweeView_roundTopRight=18;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundBottomRight}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  round the bottom right corner if it's not a circle
		*/
        public static final int GenericDraweeView_roundBottomRight=19;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundBottomLeft}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  round the bottom left corner if it's not a circle
		*/
        public static final int GenericDraweeView_roundBottomLeft=20;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundWithOverlayColor}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  if true round the corner else square the corner
		*/
        public static final int GenericDraweeView_roundWithOverlayColor=21;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundingBorderWidth}
		  attribute's value can be found in the {@link #GenericDraweeView} array.


		  @attr description
		  border width in pixel
		*/
        public static final int GenericDraweeView_roundingBorderWidth=22;
        /**
		  <p>This symbol is the offset where the {@link com.facebook.drawee.R.attr#roundingBorderColor}
		  attribute's value can be found in the {@link #GenericDraweeView} array.

		*/
        public static final int GenericDraweeView_roundingBorderColor=23;
        public static final int[] ParallaxScroll={
				0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
				0x7f01001d
			};
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#parallax_factor}
		  attribute's value can be found in the {@link #ParallaxScroll} array.

		*/
        public static final int ParallaxScroll_parallax_factor=0;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#alpha_factor}
		  attribute's value can be found in the {@link #ParallaxScroll} array.

		*/
        public static final int ParallaxScroll_alpha_factor=1;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#inner_parallax_factor}
		  attribute's value can be found in the {@link #ParallaxScroll} array.

		*/
        public static final int ParallaxScroll_inner_parallax_factor=2;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#parallax_views_num}
		  attribute's value can be found in the {@link #ParallaxScroll} array.

		*/
        public static final int ParallaxScroll_parallax_views_num=3;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#circular_parallax}
		  attribute's value can be found in the {@link #ParallaxScroll} array.

		*/
        public static final int ParallaxScroll_circular_parallax=4;
        public static final int[] PullToRefreshHeader={
				0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
				0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
				0x7f010026
			};
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrHeaderBackground}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  header background
		*/
        public static final int PullToRefreshHeader_ptrHeaderBackground=0;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrHeaderHeight}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  header height
		*/
        public static final int PullToRefreshHeader_ptrHeaderHeight=1;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrHeaderTitleTextAppearance}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  header title color, font size and style.
		*/
        public static final int PullToRefreshHeader_ptrHeaderTitleTextAppearance=2;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrProgressBarColor}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  progress bar color
		*/
        public static final int PullToRefreshHeader_ptrProgressBarColor=3;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrProgressBarStyle}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  the style of ProgressBar.
		*/
        public static final int PullToRefreshHeader_ptrProgressBarStyle=4;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrProgressBarHeight}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  progress bar height
		*/
        public static final int PullToRefreshHeader_ptrProgressBarHeight=5;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrPullText}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  text when pulling to refresh
		*/
        public static final int PullToRefreshHeader_ptrPullText=6;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrRefreshingText}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  text when refreshing
		*/
        public static final int PullToRefreshHeader_ptrRefreshingText=7;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrReleaseText}
		  attribute's value can be found in the {@link #PullToRefreshHeader} array.


		  @attr description
		  text when release
		*/
        public static final int PullToRefreshHeader_ptrReleaseText=8;
        public static final int[] PullToRefreshView={
				0x7f010027
			};
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#ptrViewDelegateClass}
		  attribute's value can be found in the {@link #PullToRefreshView} array.

		*/
        public static final int PullToRefreshView_ptrViewDelegateClass=0;
        public static final int[] SmoothProgressBar={
				0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
				0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
				0x7f010030, 0x7f010031
			};
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spbStyle}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spbStyle=0;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_color}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_color=1;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_stroke_width}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_stroke_width=2;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_stroke_separator_length}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_stroke_separator_length=3;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_sections_count}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_sections_count=4;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_speed}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_speed=5;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_interpolator}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_interpolator=6;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_reversed}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_reversed=7;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_mirror_mode}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_mirror_mode=8;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#spb_colors}
		  attribute's value can be found in the {@link #SmoothProgressBar} array.

		*/
        public static final int SmoothProgressBar_spb_colors=9;
        public static final int[] StickyListHeadersListView={
				0x0101007f, 0x010100d5, 0x010100d6, 0x010100d7,
				0x010100d8, 0x010100d9, 0x010100de, 0x010100e0,
				0x010100eb, 0x010100fb, 0x010100fc, 0x010100fd,
				0x010100fe, 0x01010100, 0x01010101, 0x01010129,
				0x0101012a, 0x0101012b, 0x01010226, 0x010102c1,
				0x01010335, 0x010103a5, 0x7f010032, 0x7f010033,
				0x7f010034
			};
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#scrollbarStyle}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:scrollbarStyle
		*/
        public static final int StickyListHeadersListView_android_scrollbarStyle=0;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#padding}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:padding
		*/
        public static final int StickyListHeadersListView_android_padding=1;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingLeft}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:paddingLeft
		*/
        public static final int StickyListHeadersListView_android_paddingLeft=2;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingTop}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:paddingTop
		*/
        public static final int StickyListHeadersListView_android_paddingTop=3;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingRight}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:paddingRight
		*/
        public static final int StickyListHeadersListView_android_paddingRight=4;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#paddingBottom}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:paddingBottom
		*/
        public static final int StickyListHeadersListView_android_paddingBottom=5;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#scrollbars}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:scrollbars
		*/
        public static final int StickyListHeadersListView_android_scrollbars=6;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:fadingEdgeLength
		*/
        public static final int StickyListHeadersListView_android_fadingEdgeLength=7;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:clipToPadding
		*/
        public static final int StickyListHeadersListView_android_clipToPadding=8;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#listSelector}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:listSelector
		*/
        public static final int StickyListHeadersListView_android_listSelector=9;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#drawSelectorOnTop}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:drawSelectorOnTop
		*/
        public static final int StickyListHeadersListView_android_drawSelectorOnTop=10;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#stackFromBottom}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:stackFromBottom
		*/
        public static final int StickyListHeadersListView_android_stackFromBottom=11;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#scrollingCache}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:scrollingCache
		*/
        public static final int StickyListHeadersListView_android_scrollingCache=12;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#transcriptMode}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:transcriptMode
		*/
        public static final int StickyListHeadersListView_android_transcriptMode=13;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#cacheColorHint}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:cacheColorHint
		*/
        public static final int StickyListHeadersListView_android_cacheColorHint=14;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#divider}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:divider
		*/
        public static final int StickyListHeadersListView_android_divider=15;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#dividerHeight}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:dividerHeight
		*/
        public static final int StickyListHeadersListView_android_dividerHeight=16;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#choiceMode}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:choiceMode
		*/
        public static final int StickyListHeadersListView_android_choiceMode=17;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#fastScrollEnabled}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:fastScrollEnabled
		*/
        public static final int StickyListHeadersListView_android_fastScrollEnabled=18;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#overScrollMode}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:overScrollMode
		*/
        public static final int StickyListHeadersListView_android_overScrollMode=19;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#fastScrollAlwaysVisible}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:fastScrollAlwaysVisible
		*/
        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible=20;
        /**
		  <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.


		  @attr name android:requiresFadingEdge
		*/
        public static final int StickyListHeadersListView_android_requiresFadingEdge=21;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#stickyListHeadersListViewStyle}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.

		*/
        public static final int StickyListHeadersListView_stickyListHeadersListViewStyle=22;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#hasStickyHeaders}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.

		*/
        public static final int StickyListHeadersListView_hasStickyHeaders=23;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#isDrawingListUnderStickyHeader}
		  attribute's value can be found in the {@link #StickyListHeadersListView} array.

		*/
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader=24;
        public static final int[] StickyScrollView={
				0x7f010035, 0x7f010036
			};
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#stuckShadowHeight}
		  attribute's value can be found in the {@link #StickyScrollView} array.

		*/
        public static final int StickyScrollView_stuckShadowHeight=0;
        /**
		  <p>This symbol is the offset where the {@link com.obsatix.cdgdriver.R.attr#stuckShadowDrawable}
		  attribute's value can be found in the {@link #StickyScrollView} array.

		*/
        public static final int StickyScrollView_stuckShadowDrawable=1;
    };
}
