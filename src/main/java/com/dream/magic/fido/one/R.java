package com.dream.magic.fido.one;

public final class R {
  private R() {}

  public static final class anim {
    public static final int slide_in_down = 0x7f010019;
    public static final int slide_out_down = 0x7f01001a;

    private anim() {}
  }
  public static final class attr {
    public static final int circleColor = 0x7f04004f;
    public static final int dotColor = 0x7f040077;
    public static final int gridColumns = 0x7f0400a2;
    public static final int gridRows = 0x7f0400a3;
    public static final int maxSize = 0x7f0400fb;
    public static final int pathColor = 0x7f04011a;

    private attr() {}
  }
  public static final class color {
    public static final int color_alertDialog_divider = 0x7f060030;
    public static final int fido_color_fp_error = 0x7f060047;
    public static final int fido_color_fp_none = 0x7f060048;

    private color() {}
  }
  public static final class dimen {
    public static final int mf_auth_list_image_size = 0x7f070084;
    public static final int mf_auth_list_text_margin = 0x7f070085;
    public static final int mf_auth_list_text_size = 0x7f070086;
    public static final int mf_auth_list_top_bottom_margin = 0x7f070087;
    public static final int mf_title_button_margin = 0x7f070088;
    public static final int mf_title_button_top_margin = 0x7f070089;
    public static final int passcode_insertBox_height = 0x7f07009d;

    private dimen() {}
  }
  public static final class drawable {
    public static final int asmlist_layout_bg = 0x7f080050;
    public static final int auth_btn_cancel = 0x7f080051;
    public static final int auth_btn_ok = 0x7f080052;
    public static final int auth_btn_search_nor = 0x7f080053;
    public static final int auth_circle = 0x7f080054;
    public static final int auth_eye = 0x7f080055;
    public static final int auth_face = 0x7f080056;
    public static final int auth_finger = 0x7f080057;
    public static final int auth_passcode = 0x7f080058;
    public static final int auth_pattern = 0x7f080059;
    public static final int auth_textfield = 0x7f08005a;
    public static final int auth_voice = 0x7f08005b;
    public static final int btn_b_nor = 0x7f080060;
    public static final int btn_b_press = 0x7f080061;
    public static final int btn_back = 0x7f080062;
    public static final int btn_back02 = 0x7f080063;
    public static final int btn_back_cancel = 0x7f080064;
    public static final int btn_back_ov = 0x7f080065;
    public static final int btn_back_selector = 0x7f080066;
    public static final int btn_confirm = 0x7f08006b;
    public static final int btn_confirm_ov = 0x7f08006c;
    public static final int btn_confirm_selector = 0x7f08006d;
    public static final int btn_no_06_nor = 0x7f08006e;
    public static final int btn_regist = 0x7f080073;
    public static final int btn_search_press = 0x7f080074;
    public static final int btn_spacebar_press = 0x7f080075;
    public static final int btn_w_nor = 0x7f080076;
    public static final int btn_w_press = 0x7f080077;
    public static final int cert_bg = 0x7f080097;
    public static final int cert_bg_press = 0x7f080098;
    public static final int cert_bg_selector = 0x7f080099;
    public static final int certi = 0x7f08009a;
    public static final int certi_bg = 0x7f08009b;
    public static final int certi_field = 0x7f08009c;
    public static final int certyfi = 0x7f08009e;
    public static final int con_bg = 0x7f0800b2;
    public static final int cursor_anim = 0x7f0800b3;
    public static final int cursor_line = 0x7f0800b4;
    public static final int cursor_line_transparent = 0x7f0800b5;
    public static final int d_loading_blue = 0x7f0800b6;
    public static final int fc_border = 0x7f080155;
    public static final int fc_con_bg = 0x7f080156;
    public static final int fc_defaultbutton = 0x7f080157;
    public static final int fi_icon_fc = 0x7f080158;
    public static final int fi_icon_fc_01 = 0x7f080159;
    public static final int fi_icon_fc_02 = 0x7f08015a;
    public static final int fi_icon_fc_03 = 0x7f08015b;
    public static final int finger_shake = 0x7f08015c;
    public static final int no_c0 = 0x7f08018f;
    public static final int no_txt_bg_selector = 0x7f080190;
    public static final int pass_btn_blue_n = 0x7f0801bd;
    public static final int pass_btn_grey_n = 0x7f0801be;
    public static final int pass_icon_lock = 0x7f0801bf;
    public static final int pass_icon_lock_r = 0x7f0801c0;
    public static final int pass_shake = 0x7f0801c1;
    public static final int pass_text_field = 0x7f0801c2;
    public static final int passcodeedit = 0x7f0801c3;
    public static final int pattern_circle_blue = 0x7f0801c4;
    public static final int pattern_circle_red = 0x7f0801c5;
    public static final int pattern_circle_white = 0x7f0801c6;
    public static final int pw_box = 0x7f080211;
    public static final int pw_box_dot = 0x7f080212;
    public static final int row_btn_back_blue = 0x7f08027b;
    public static final int textfild01 = 0x7f08027c;
    public static final int textfild_btn = 0x7f08027d;

    private drawable() {}
  }
  public static final class id {
    public static final int Circle_state = 0x7f09000d;
    public static final int LocalVerif_Layout = 0x7f090017;
    public static final int alert_btn = 0x7f090058;
    public static final int alert_detail = 0x7f090059;
    public static final int alert_title = 0x7f09005a;
    public static final int asmListLayout = 0x7f090065;
    public static final int asm_List = 0x7f090066;
    public static final int asm_display_png_layout = 0x7f090067;
    public static final int asmlist_cancel_btn = 0x7f090068;
    public static final int asmlist_explain = 0x7f090069;
    public static final int asmlist_explain_rl = 0x7f09006a;
    public static final int asmlist_title = 0x7f09006b;
    public static final int back_btn = 0x7f090072;
    public static final int btnLayout = 0x7f09007e;
    public static final int btn_asm_dtc_cancel = 0x7f090081;
    public static final int btn_asm_dtc_confirm = 0x7f090082;
    public static final int btn_auv_cancel = 0x7f090083;
    public static final int btn_auv_confirm = 0x7f090084;
    public static final int btn_back = 0x7f090085;
    public static final int btn_cancel = 0x7f090087;
    public static final int btn_confirm = 0x7f09008e;
    public static final int btn_reregist = 0x7f090097;
    public static final int cancel_btn = 0x7f0900a6;
    public static final int cancel_btn_box = 0x7f0900a7;
    public static final int cancel_button = 0x7f0900a8;
    public static final int certDN = 0x7f0900aa;
    public static final int certType = 0x7f0900ab;
    public static final int cert_box = 0x7f0900ac;
    public static final int cert_info = 0x7f0900ad;
    public static final int cert_list_view = 0x7f0900af;
    public static final int char_keypad = 0x7f0900bc;
    public static final int cursor_first = 0x7f0900ca;
    public static final int cursor_prepw = 0x7f0900cb;
    public static final int cursor_second = 0x7f0900cc;
    public static final int dialog_patternview_certification = 0x7f0900e2;
    public static final int dialog_patternview_text = 0x7f0900e3;
    public static final int dialog_patternview_title = 0x7f0900e4;
    public static final int editLayout = 0x7f0900ef;
    public static final int edit_pw4_1 = 0x7f0900f3;
    public static final int edit_pw4_2 = 0x7f0900f4;
    public static final int edit_pw4_3 = 0x7f0900f5;
    public static final int edit_pw4_4 = 0x7f0900f6;
    public static final int edit_pw6_1 = 0x7f0900f7;
    public static final int edit_pw6_2 = 0x7f0900f8;
    public static final int edit_pw6_3 = 0x7f0900f9;
    public static final int edit_pw6_4 = 0x7f0900fa;
    public static final int edit_pw6_5 = 0x7f0900fb;
    public static final int edit_pw6_6 = 0x7f0900fc;
    public static final int edit_pw_first = 0x7f0900fd;
    public static final int edit_pw_first_box = 0x7f0900fe;
    public static final int edit_pw_prepw = 0x7f0900ff;
    public static final int edit_pw_prepw_box = 0x7f090100;
    public static final int edit_pw_second = 0x7f090101;
    public static final int edit_pw_second_box = 0x7f090102;
    public static final int edit_take_box = 0x7f090104;
    public static final int etxt_auv_passcode = 0x7f090114;
    public static final int expireDate = 0x7f090117;
    public static final int finger_layout = 0x7f090118;
    public static final int finger_title = 0x7f090119;
    public static final int fingerprint_container = 0x7f09011a;
    public static final int fingerprint_description = 0x7f09011b;
    public static final int fingerprint_icon = 0x7f09011c;
    public static final int fingerprint_status = 0x7f09011d;
    public static final int general_01 = 0x7f090120;
    public static final int icon_passcode = 0x7f09012e;
    public static final int imAuthIcon = 0x7f090130;
    public static final int image1 = 0x7f090132;
    public static final int image2 = 0x7f090133;
    public static final int image3 = 0x7f090134;
    public static final int img_small_auth = 0x7f090136;
    public static final int infoText = 0x7f090138;
    public static final int issuerDN = 0x7f090144;
    public static final int keypadView = 0x7f0901cc;
    public static final int li_passbox = 0x7f0901f9;
    public static final int num_Keyboard_row = 0x7f090240;
    public static final int num_keypad = 0x7f090249;
    public static final int num_keypad_fourlines = 0x7f09024a;
    public static final int passcode_title = 0x7f09025c;
    public static final int pinTitleScroll = 0x7f090261;
    public static final int pngView = 0x7f090268;
    public static final int reset_callback_btn = 0x7f090278;
    public static final int scrollview_title = 0x7f09029f;
    public static final int square_input_4box = 0x7f0902c3;
    public static final int square_input_6box = 0x7f0902c4;
    public static final int squre_input_box = 0x7f0902c5;
    public static final int test = 0x7f0902de;
    public static final int text1 = 0x7f0902e0;
    public static final int text2 = 0x7f0902e1;
    public static final int text3 = 0x7f0902e2;
    public static final int titleLayout = 0x7f0902ed;
    public static final int title_box = 0x7f0902ee;
    public static final int tv_exp1 = 0x7f09031e;
    public static final int tv_exp2 = 0x7f09031f;
    public static final int tv_exp3 = 0x7f090320;
    public static final int tv_explain = 0x7f090321;
    public static final int tv_title = 0x7f090345;
    public static final int txtTitle = 0x7f090357;
    public static final int txt_asm_dtc_content = 0x7f090358;
    public static final int userVerifyInfoScroll = 0x7f090360;
    public static final int vk_keypad = 0x7f09036b;

    private id() {}
  }
  public static final class layout {
    public static final int auth_activity_cert_list = 0x7f0c002a;
    public static final int auth_activity_main = 0x7f0c002b;
    public static final int auth_activity_user_verification = 0x7f0c002c;
    public static final int auth_activity_verify_normal = 0x7f0c002d;
    public static final int auth_alert_container = 0x7f0c002e;
    public static final int auth_alert_wait_circle = 0x7f0c002f;
    public static final int auth_cert_info = 0x7f0c0030;
    public static final int auth_dialog_asm_display_tc = 0x7f0c0031;
    public static final int auth_title_layout = 0x7f0c0032;
    public static final int dialogfragment_pattern = 0x7f0c0058;
    public static final int dialogfragment_pattern_row = 0x7f0c0059;
    public static final int fc_activity_asmlist = 0x7f0c0064;
    public static final int fc_activity_main = 0x7f0c0065;
    public static final int fingerprint_dialog = 0x7f0c0066;
    public static final int fingerprint_full_dialog = 0x7f0c0067;
    public static final int passcode_new_ui = 0x7f0c0080;
    public static final int passcode_new_ui_square = 0x7f0c0081;
    public static final int passcode_trans_ui = 0x7f0c0082;
    public static final int passcode_ui_inputbox4 = 0x7f0c0083;
    public static final int passcode_ui_inputbox6 = 0x7f0c0084;
    public static final int vk_wrapper = 0x7f0c0097;

    private layout() {}
  }
  public static final class string {
    public static final int AlertTitle = 0x7f0f0000;
    public static final int Alert_OK = 0x7f0f0001;
    public static final int CannotUseFingerPrint = 0x7f0f0006;
    public static final int EnableDevice = 0x7f0f0007;
    public static final int Invaild_Cert_PW = 0x7f0f0008;
    public static final int Invaild_Reg_Finger_Fail = 0x7f0f0009;
    public static final int Invalid_CertPW_Retry = 0x7f0f000a;
    public static final int Invalid_Set_AttestKey = 0x7f0f000b;
    public static final int RP_ALREADY_REGI_USER = 0x7f0f0013;
    public static final int RP_AUTH_READY_SUCCESS = 0x7f0f0014;
    public static final int RP_BIO_STATE_CHANGED = 0x7f0f0015;
    public static final int RP_CANNOT_USE_FIDO = 0x7f0f0016;
    public static final int RP_CHANNEL_BINDING = 0x7f0f0017;
    public static final int RP_ERROR_ATTESTATION_KEY = 0x7f0f0018;
    public static final int RP_ERROR_AUTH_REQUEST_NOT_EXIST = 0x7f0f0019;
    public static final int RP_ERROR_MAX_LOCK_COUNT_OVER = 0x7f0f001a;
    public static final int RP_FORBIDDEN_FIDO = 0x7f0f001b;
    public static final int RP_IGNORE_LOCK_OPTION_SET = 0x7f0f001c;
    public static final int RP_INVALID_CERT_PATH = 0x7f0f001d;
    public static final int RP_INVALID_PARAMETER = 0x7f0f001e;
    public static final int RP_INVALID_USERNAME = 0x7f0f001f;
    public static final int RP_JSON_PARSER = 0x7f0f0020;
    public static final int RP_LOCAL_FAIL_CHANGE = 0x7f0f0021;
    public static final int RP_LOCAL_FAIL_RESET = 0x7f0f0022;
    public static final int RP_LOCAL_FAIL_VERIFY = 0x7f0f0023;
    public static final int RP_LOCAL_FAIL_VERIFY_Locking = 0x7f0f0024;
    public static final int RP_NETOWRK_ERROR_STATE = 0x7f0f0025;
    public static final int RP_NOT_EXIST_USER_DATA = 0x7f0f0026;
    public static final int RP_NOT_MATCH_FIDO_CLIENT = 0x7f0f0027;
    public static final int RP_NOT_MATCH_FINGER = 0x7f0f0028;
    public static final int RP_NOT_MATCH_PW_CERT = 0x7f0f0029;
    public static final int RP_NOT_MATCH_REG_FINGER = 0x7f0f002a;
    public static final int RP_NOT_REGISTER_SIGNCERT = 0x7f0f002b;
    public static final int RP_NOT_REGIST_AUTHENTICATOR = 0x7f0f002c;
    public static final int RP_NOT_SUPPORT_FUNCTION = 0x7f0f002d;
    public static final int RP_NO_SUITABLE_AUTHENTICATOR = 0x7f0f002e;
    public static final int RP_REMOVE_KEYSTORE_IN_SW = 0x7f0f002f;
    public static final int RP_SET_KCERTIFICATE = 0x7f0f0030;
    public static final int RP_SUCCESS = 0x7f0f0031;
    public static final int RP_UNACCEPTED_PERMISSION = 0x7f0f0032;
    public static final int RP_UNKNOWN = 0x7f0f0033;
    public static final int RP_UNSUPPORTED_VERSION = 0x7f0f0034;
    public static final int RP_UNTRUSTED_FACET_ID = 0x7f0f0035;
    public static final int RP_USER_CANCEL = 0x7f0f0036;
    public static final int RP_USER_SELECT_REREG = 0x7f0f0037;
    public static final int Tran_Cancel = 0x7f0f0039;
    public static final int Tran_OK = 0x7f0f003a;
    public static final int Tran_Text = 0x7f0f003b;
    public static final int VerifyFingerPrintTimeOut = 0x7f0f003c;
    public static final int authenticator_names_fingerprint = 0x7f0f005a;
    public static final int authenticator_names_passcode = 0x7f0f005b;
    public static final int authenticator_names_pattern = 0x7f0f005c;
    public static final int changeValue = 0x7f0f0086;
    public static final int fip_m_authentification_fail = 0x7f0f00a6;
    public static final int fip_m_cancel = 0x7f0f00a7;
    public static final int fip_m_explain = 0x7f0f00a8;
    public static final int fip_m_fail = 0x7f0f00a9;
    public static final int fip_m_notreg = 0x7f0f00aa;
    public static final int fip_m_quality_fail = 0x7f0f00ab;
    public static final int fip_m_sensor_fail = 0x7f0f00ac;
    public static final int fip_m_timeout = 0x7f0f00ad;
    public static final int fip_m_user_by_touch_outside_fail = 0x7f0f00ae;
    public static final int fip_m_verify = 0x7f0f00af;
    public static final int pc_m_empty = 0x7f0f010b;
    public static final int pc_m_expression = 0x7f0f010c;
    public static final int pc_m_fail = 0x7f0f010d;
    public static final int pc_m_hint_input = 0x7f0f010e;
    public static final int pc_m_hint_reinput = 0x7f0f010f;
    public static final int pc_m_hint_verify = 0x7f0f0110;
    public static final int pc_m_lock = 0x7f0f0111;
    public static final int pc_m_long = 0x7f0f0112;
    public static final int pc_m_mismatch = 0x7f0f0113;
    public static final int pc_m_modify = 0x7f0f0114;
    public static final int pc_m_notreg = 0x7f0f0115;
    public static final int pc_m_regist = 0x7f0f0116;
    public static final int pc_m_short = 0x7f0f0117;
    public static final int pc_m_verify = 0x7f0f0118;
    public static final int pc_t_modify = 0x7f0f0119;
    public static final int pc_t_regist = 0x7f0f011a;
    public static final int pc_t_verify = 0x7f0f011b;
    public static final int pt_m_fail = 0x7f0f011f;
    public static final int pt_m_hint_input = 0x7f0f0120;
    public static final int pt_m_hint_reinput = 0x7f0f0121;
    public static final int pt_m_hint_verify = 0x7f0f0122;
    public static final int pt_m_lock = 0x7f0f0123;
    public static final int pt_m_mismatch = 0x7f0f0124;
    public static final int pt_m_notreg = 0x7f0f0125;
    public static final int pt_m_short = 0x7f0f0126;
    public static final int pt_t_modify = 0x7f0f0127;
    public static final int pt_t_regist = 0x7f0f0128;
    public static final int pt_t_verify = 0x7f0f0129;

    private string() {}
  }
  public static final class style {
    public static final int PatternDialogStyle = 0x7f1000a9;
    public static final int PatternFullStyle = 0x7f1000aa;
    public static final int Transaction_AlertDialog = 0x7f10012f;
    public static final int custom_cursor_style = 0x7f10017c;
    public static final int inputbox_style = 0x7f10019b;

    private style() {}
  }
  public static final class styleable {
    public static final int[] PatternView = { 0x7f04004f, 0x7f040077, 0x7f0400a2, 0x7f0400a3, 0x7f0400fb, 0x7f04011a };
    public static final int PatternView_circleColor = 0;
    public static final int PatternView_dotColor = 1;
    public static final int PatternView_gridColumns = 2;
    public static final int PatternView_gridRows = 3;
    public static final int PatternView_maxSize = 4;
    public static final int PatternView_pathColor = 5;

    private styleable() {}
  }
}
