package com.velritix.ane.AirTWShare;

public final class R {
    public static final class style {
        public static final int AppTheme = 2131492864;

        public static final int ContactListView = 2131492865;

        public static final int Theme_NoShadow = 2131492873;

        public static final int addressButton = 2131492872;

        public static final int addressDetail = 2131492870;

        public static final int addressHeader = 2131492869;

        public static final int contactNameTitle = 2131492871;

        public static final int listViewActivatedStyle = 2131492866;

        public static final int quickContactBadgeStyle = 2131492867;

        public static final int searchTextHiglight = 2131492868;
    }

    public static final class string {
        public static final int IDA_APP_DEBUGGER_TIMEOUT_INFO = 2131361890;

        public static final int IDA_APP_UNABLE_LISTEN_ERROR = 2131361888;

        public static final int IDA_APP_WAITING_DEBUGGER_TITLE = 2131361887;

        public static final int IDA_APP_WAITING_DEBUGGER_WARNING = 2131361889;

        public static final int IDA_CERTIFICATE_DETAILS = 2131361886;

        public static final int IDA_CURL_INTERFACE_ALLSESS = 2131361880;

        public static final int IDA_CURL_INTERFACE_CERTIFICATE_DETAILS_TITLE = 2131361885;

        public static final int IDA_CURL_INTERFACE_CNAME_MSG = 2131361883;

        public static final int IDA_CURL_INTERFACE_NOSESS = 2131361877;

        public static final int IDA_CURL_INTERFACE_OK = 2131361878;

        public static final int IDA_CURL_INTERFACE_SERVER = 2131361881;

        public static final int IDA_CURL_INTERFACE_THISSESS = 2131361876;

        public static final int IDA_CURL_INTERFACE_TRUSTSER = 2131361882;

        public static final int IDA_CURL_INTERFACE_UNVERSER_2 = 2131361879;

        public static final int IDA_CURL_INTERFACE_VIEW_CERT = 2131361884;

        public static final int IDA_CURL_SSL_SECURITY_WARNING = 2131361875;

        public static final int activity_contact_detail = 2131361794;

        public static final int activity_contacts_list = 2131361793;

        public static final int address_button_description = 2131361798;

        public static final int alphabet = 2131361806;

        public static final int app_description = 2131361796;

        public static final int app_name = 2131361792;

        public static final int app_version = 2131361891;

        public static final int application_name = 2131361861;

        public static final int audio_files = 2131361863;

        public static final int btn_submit = 2131361816;

        public static final int btn_title_add_photo = 2131361841;

        public static final int btn_title_cancel = 2131361828;

        public static final int btn_title_change_number = 2131361845;

        public static final int btn_title_done = 2131361829;

        public static final int btn_title_mainex_suggest_members = 2131361812;

        public static final int btn_title_postquestion = 2131361850;

        public static final int btn_title_postreply = 2131361851;

        public static final int btn_title_refernow = 2131361847;

        public static final int btn_title_remind = 2131361848;

        public static final int btn_title_resend_otp = 2131361844;

        public static final int btn_title_search_members = 2131361858;

        public static final int btn_title_select_community = 2131361821;

        public static final int btn_title_select_location = 2131361820;

        public static final int btn_title_sendmsg = 2131361854;

        public static final int btn_title_update_number = 2131361846;

        public static final int button_cancel = 2131361868;

        public static final int button_continue = 2131361869;

        public static final int button_exit = 2131361893;

        public static final int button_install = 2131361892;

        public static final int button_install_air_from_playstore = 2131361903;

        public static final int button_no = 2131361874;

        public static final int button_ok = 2131361867;

        public static final int button_yes = 2131361873;

        public static final int contacts_list_search_results_title = 2131361795;

        public static final int empty_file_list = 2131361866;

        public static final int empty_nochat_msgs = 2131361857;

        public static final int empty_nochats = 2131361856;

        public static final int empty_nocontacts = 2131361824;

        public static final int empty_nomembers = 2131361822;

        public static final int empty_nomessages = 2131361823;

        public static final int empty_noposts = 2131361826;

        public static final int empty_noreferrals = 2131361825;

        public static final int empty_noreplies = 2131361827;

        public static final int file_download = 2131361871;

        public static final int file_save_as = 2131361870;

        public static final int file_upload = 2131361872;

        public static final int flash_browser_plugin = 2131361862;

        public static final int greeting = 2131361811;

        public static final int hint_type_otp = 2131361843;

        public static final int hint_typehere = 2131361833;

        public static final int image_files = 2131361864;

        public static final int imageview_description = 2131361797;

        public static final int label_active = 2131361849;

        public static final int label_caste = 2131361815;

        public static final int label_city = 2131361819;

        public static final int label_country = 2131361817;

        public static final int label_dob = 2131361839;

        public static final int label_father_surname = 2131361832;

        public static final int label_fathername = 2131361834;

        public static final int label_female = 2131361838;

        public static final int label_gender = 2131361836;

        public static final int label_lastmsg = 2131361859;

        public static final int label_locality = 2131361830;

        public static final int label_male = 2131361837;

        public static final int label_message = 2131361855;

        public static final int label_mobileno = 2131361840;

        public static final int label_mother_tongue = 2131361814;

        public static final int label_otp = 2131361842;

        public static final int label_question = 2131361852;

        public static final int label_religion = 2131361813;

        public static final int label_reply = 2131361853;

        public static final int label_state = 2131361818;

        public static final int label_surname = 2131361831;

        public static final int label_timestamp = 2131361860;

        public static final int label_yourname = 2131361835;

        public static final int menu_add_contact = 2131361800;

        public static final int menu_edit_contact = 2131361802;

        public static final int menu_search = 2131361799;

        public static final int menu_upload_contacts = 2131361801;

        public static final int no_address = 2131361808;

        public static final int no_contact_selected = 2131361804;

        public static final int no_contacts = 2131361803;

        public static final int no_intent_found = 2131361809;

        public static final int no_phone = 2131361810;

        public static final int search_hint = 2131361805;

        public static final int search_match_other = 2131361807;

        public static final int text_air_missing_header = 2131361901;

        public static final int text_air_missing_text = 2131361902;

        public static final int text_dont_show_again = 2131361904;

        public static final int text_gamepreview_loading = 2131361898;

        public static final int text_gamepreview_loading_error = 2131361899;

        public static final int text_install_gamepreview_app = 2131361900;

        public static final int text_install_runtime = 2131361896;

        public static final int text_runtime_on_external_storage = 2131361897;

        public static final int text_runtime_required = 2131361895;

        public static final int title_adobe_air = 2131361894;

        public static final int video_files = 2131361865;
    }

    public static final class raw {
        public static final int addresses = 2131034112;

        public static final int adobelogo = 2131034113;

        public static final int countries = 2131034114;

        public static final int debugger = 2131034115;

        public static final int debuginfo = 2131034116;

        public static final int icon = 2131034117;

        public static final int languages = 2131034118;

        public static final int mms_cfg = 2131034119;

        public static final int religions = 2131034120;

        public static final int rgba8888 = 2131034121;

        public static final int ss_cfg = 2131034122;

        public static final int ss_sgn = 2131034123;

        public static final int startga = 2131034124;
    }

    public static final class menu {
        public static final int contact_detail_menu = 2131558400;

        public static final int contact_list_menu = 2131558401;
    }

    public static final class layout {
        public static final int activity_add_individual = 2130903040;

        public static final int activity_main = 2130903041;

        public static final int activity_main_twopanes = 2130903042;

        public static final int activity_mainex = 2130903043;

        public static final int activity_select_caste = 2130903044;

        public static final int activity_select_location = 2130903045;

        public static final int activity_send_message = 2130903046;

        public static final int activity_view_chat_details = 2130903047;

        public static final int activity_view_chats = 2130903048;

        public static final int activity_view_forum = 2130903049;

        public static final int activity_view_members = 2130903050;

        public static final int activity_view_messages = 2130903051;

        public static final int activity_view_referrals = 2130903052;

        public static final int activity_view_replies = 2130903053;

        public static final int contact_detail_fragment = 2130903054;

        public static final int contact_list_fragment = 2130903055;

        public static final int contact_list_fragment_multiselect = 2130903056;

        public static final int contact_list_item = 2130903057;

        public static final int expandable_chooser_row = 2130903058;

        public static final int expandable_multiple_chooser_row = 2130903059;

        public static final int fragment_add_individual = 2130903060;

        public static final int fragment_forum = 2130903061;

        public static final int fragment_otp = 2130903062;

        public static final int fragment_post_question = 2130903063;

        public static final int fragment_post_reply = 2130903064;

        public static final int fragment_referrals = 2130903065;

        public static final int fragment_replies = 2130903066;

        public static final int fragment_view_chat_details = 2130903067;

        public static final int fragment_view_chats = 2130903068;

        public static final int item_list_chat = 2130903069;

        public static final int item_list_chatmsg = 2130903070;

        public static final int item_list_chatmsg_received = 2130903071;

        public static final int item_list_chatmsg_sent = 2130903072;

        public static final int item_list_member = 2130903073;

        public static final int item_list_message = 2130903074;

        public static final int item_list_question = 2130903075;

        public static final int item_list_referal = 2130903076;

        public static final int item_list_reply = 2130903077;

        public static final int main = 2130903078;

        public static final int multiple_file_selection_panel = 2130903079;

        public static final int ssl_certificate_warning = 2130903080;
    }

    public static final class id {
        public static final int ROW1 = 2131624038;

        public static final int ROW2 = 2131624040;

        public static final int ServerName = 2131624041;

        public static final int btnDone = 2131623962;

        public static final int btn_addphonto = 2131623987;

        public static final int btn_change_number = 2131623995;

        public static final int btn_post_reply = 2131624000;

        public static final int btn_refernow = 2131623989;

        public static final int btn_remind = 2131624027;

        public static final int btn_resend = 2131623992;

        public static final int btn_search_members = 2131624004;

        public static final int btn_select_caste = 2131623956;

        public static final int btn_select_location = 2131623955;

        public static final int btn_send_msg = 2131624017;

        public static final int btn_sendmsg = 2131624002;

        public static final int btn_submit = 2131623952;

        public static final int chats_list = 2131623953;

        public static final int contact_detail = 2131623938;

        public static final int contact_details_layout = 2131623961;

        public static final int contact_image = 2131623959;

        public static final int contact_list = 2131623937;

        public static final int contact_name = 2131623960;

        public static final int container = 2131623936;

        public static final int content = 2131623939;

        public static final int datePicker1 = 2131623984;

        public static final int edit_fathername = 2131623975;

        public static final int edit_fathersurname = 2131623973;

        public static final int edit_msg = 2131623951;

        public static final int edit_name = 2131623979;

        public static final int edit_new_msg = 2131624003;

        public static final int edit_new_phonenumber = 2131623994;

        public static final int edit_otp = 2131623991;

        public static final int edit_part = 2131624001;

        public static final int edit_phoneno = 2131623986;

        public static final int edit_question = 2131623997;

        public static final int edit_reply = 2131623999;

        public static final int edit_surname = 2131623977;

        public static final int filecheck = 2131623965;

        public static final int filename = 2131623963;

        public static final int filepath = 2131623964;

        public static final int group_received = 2131624012;

        public static final int group_sent = 2131624009;

        public static final int imageview1 = 2131623988;

        public static final int imageview_report = 2131624024;

        public static final int label = 2131623940;

        public static final int label_cast = 2131623945;

        public static final int label_city = 2131623969;

        public static final int label_country = 2131623967;

        public static final int label_dob = 2131623983;

        public static final int label_fathername = 2131623974;

        public static final int label_fathersurname = 2131623972;

        public static final int label_gender = 2131623980;

        public static final int label_language = 2131623943;

        public static final int label_locality = 2131623970;

        public static final int label_message = 2131623950;

        public static final int label_name = 2131623978;

        public static final int label_phoneno = 2131623985;

        public static final int label_question = 2131623996;

        public static final int label_religion = 2131623941;

        public static final int label_reply = 2131623998;

        public static final int label_state = 2131623968;

        public static final int label_surname = 2131623976;

        public static final int layout_newnumber = 2131623993;

        public static final int profile_imageview = 2131624005;

        public static final int questions_list = 2131623954;

        public static final int rbtn_female = 2131623982;

        public static final int rbtn_male = 2131623981;

        public static final int referrals_list = 2131623957;

        public static final int replies_list = 2131623958;

        public static final int scrollview = 2131623966;

        public static final int spinner_cast = 2131623946;

        public static final int spinner_city = 2131623949;

        public static final int spinner_country = 2131623947;

        public static final int spinner_language = 2131623944;

        public static final int spinner_locality = 2131623971;

        public static final int spinner_religion = 2131623942;

        public static final int spinner_state = 2131623948;

        public static final int textMsgType = 2131624020;

        public static final int textTimestamp = 2131624022;

        public static final int text_datestamp = 2131624006;

        public static final int text_fathername = 2131624018;

        public static final int text_lastmessage = 2131624008;

        public static final int text_locality = 2131624019;

        public static final int text_message = 2131624015;

        public static final int text_message_received = 2131624013;

        public static final int text_message_sent = 2131624010;

        public static final int text_name = 2131624007;

        public static final int text_otp = 2131623990;

        public static final int text_question = 2131624023;

        public static final int text_response = 2131624028;

        public static final int text_status = 2131624026;

        public static final int text_timestamp = 2131624016;

        public static final int text_timestamp_received = 2131624014;

        public static final int text_timestamp_sent = 2131624011;

        public static final int viewgroup_status = 2131624025;

        public static final int textview1 = 2131624021;

        public static final int CertificateDetails = 2131624044;
        public static final int Footer = 2131624043;
        public static final int Header = 2131624037;
        public static final int Line1 = 2131624042;
        public static final int Line2 = 2131624045;
        public static final int TrustQuestion = 2131624046;

        public static final int WarningImage = 2131624039;

        public static final int button_cancel = 2131624036;

        public static final int button_ok = 2131624035;

        public static final int empty = 2131624034;

        public static final int file_save_button = 2131624031;

        public static final int file_save_label = 2131624030;

        public static final int file_save_name = 2131624032;

        public static final int file_save_panel = 2131624029;

        public static final int list = 2131624033;


        public static final int menu_add_contact = 2131624049;


        public static final int menu_edit_contact = 2131624047;

        public static final int menu_search = 2131624048;
    }

    public static final class drawable {
        public static final int air_72px_mobile_eula = 2130837504;

        public static final int border_rounded_corner = 2130837505;

        public static final int btn_rc_pink = 2130837506;

        public static final int btn_send_new = 2130837507;

        public static final int calc_rounded_corner = 2130837508;

        public static final int chat_bubble = 2130837509;

        public static final int fanwall_post_background = 2130837510;

        public static final int green_chat_bubble = 2130837511;

        public static final int home = 2130837512;

        public static final int ic_action_add = 2130837513;

        public static final int ic_action_edit = 2130837514;

        public static final int ic_action_map = 2130837515;

        public static final int ic_action_search = 2130837516;

        public static final int ic_contact_picture_180_holo_light = 2130837517;

        public static final int ic_contact_picture_holo_light = 2130837518;

        public static final int ic_launcher = 2130837519;

        public static final int icon = 2130837520;

        public static final int like_unlike_small = 2130837521;

        public static final int mp_warning_32x32_n = 2130837522;

        public static final int ouya_icon = 2130837523;

        public static final int quickcontact_badge_small = 2130837524;

        public static final int quickcontact_badge_small_pressed = 2130837525;

        public static final int quickcontact_badge_small_unpressed = 2130837526;

        public static final int rounded_corner_box = 2130837527;

        public static final int rounded_rectangle = 2130837528;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;

        public static final int activity_vertical_margin = 2131230721;

        public static final int listitem_horizontal_margin = 2131230722;

        public static final int listview_item_padding = 2131230724;

        public static final int padding = 2131230723;
    }

    public static final class color {
        public static final int holo_blue = 2131165184;

        public static final int opaque_blue = 2131165185;
    }

    public static final class bool {
        public static final int has_two_panes = 2131099648;
    }

    public static final class attr {
    }

    public static final class array {
        public static final int country_array = 2131427328;
    }

    public static final class integer {
        public static final int contact_detail_info_percent = 2131296257;

        public static final int contact_detail_percent = 2131296261;

        public static final int contact_detail_photo_percent = 2131296256;

        public static final int contact_list_percent = 2131296260;

        public static final int max_phonenumber_chars = 2131296258;

        public static final int min_referrals = 2131296259;
    }

    public static final class xml {
        public static final int searchable_contacts = 2130968576;
    }
}
