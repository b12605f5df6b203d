/*
 * Maps string resource names to the int IDs that Android's compiled resource table uses for them,
 * as public static final int constants in a class that outside code cannot instantiate or
 * subclass. Nothing here runs or holds mutable state. A field's value is the key that a lookup
 * such as Context.getString or Resources.getString takes, and that lookup returns the text for the
 * device's current configuration. Every initializer is a constant expression, so javac copies the
 * number into each class that reads it. A value changed here therefore reaches only code compiled
 * afterward, and it must still match an entry in the compiled table.
 */
package com.tellalix;

/**
 * Final, and its only constructor is private, so the class exists only as a namespace of
 * constants. Each value follows the platform's 0xPPTTEEEE ID layout: the package byte is 0x7F, the
 * type byte is 0x12 for every field here, and the low 16 bits are the entry index. Because the
 * fields are compile-time constants, they can serve as switch case labels.
 */
public final class R$string {
    /**
     * Declared ahead of the constructor and apart from the name-ordered run that starts at
     * Btn_AddMore. Declaration order has no effect on Java field semantics; only the value ties a
     * field to a table entry. 2131886421 minus 2131886080 is 341, so this is 0x7F120155. That
     * value falls between cloudtitle_bucket_selection_restore (0x154) and
     * common_google_play_services_unknown_issue (0x156).
     */
    public static final int com_crashlytics_android_build_id = 2131886421;
    /**
     * This field and the eight after it hold consecutive values 2131886667 to 2131886675, entries
     * 0x24B to 0x253. Each name resolves on its own. Code that computed one of these IDs by adding
     * an offset to the first would depend on that contiguity, and nothing in the class enforces
     * it.
     */
    public static final int library_zxingandroidembedded_author = 2131886667;
    public static final int library_zxingandroidembedded_authorWebsite = 2131886668;
    public static final int library_zxingandroidembedded_isOpenSource = 2131886669;
    public static final int library_zxingandroidembedded_libraryDescription = 2131886670;
    public static final int library_zxingandroidembedded_libraryName = 2131886671;
    public static final int library_zxingandroidembedded_libraryVersion = 2131886672;
    public static final int library_zxingandroidembedded_libraryWebsite = 2131886673;
    public static final int library_zxingandroidembedded_licenseId = 2131886674;
    /**
     * Last of the nine consecutive library_ IDs: 2131886675 is 0x7F120253, entry 595.
     */
    public static final int library_zxingandroidembedded_repositoryLink = 2131886675;
    public static final int no = 2131886762;
    public static final int s1 = 2131886910;
    public static final int s2 = 2131886911;
    public static final int s3 = 2131886912;
    public static final int s4 = 2131886913;
    public static final int s5 = 2131886914;
    public static final int s6 = 2131886915;
    public static final int s7 = 2131886916;
    /**
     * 2131887108 is 0x7F120404, entry 1028 counted from Btn_AddMore at entry 0. By value it sits
     * between wrong_password_of_network (0x403) and yesterday (0x405), even though it is declared
     * near the top.
     */
    public static final int yes = 2131887108;
    /**
     * Private and empty, so no instance can be created from outside. Together with the final
     * modifier and all-static members, this leaves callers with only reads of the R$string
     * constants, and there is no instance state to set up.
     */
    private R$string() {
    }
    /**
     * Lowest value in the class. 2131886080 is 0x7F120000: package byte 0x7F, type byte 0x12,
     * entry 0. Every other field is this number plus its entry index, for example Btn_Continue at
     * 2131886081 is entry 1. If an ID here matched no entry in the compiled table, the platform's
     * getString would throw Resources.NotFoundException instead of returning text.
     */
    public static final int Btn_AddMore = 2131886080;
    public static final int Btn_Continue = 2131886081;
    public static final int Btn_Recover_Data = 2131886083;
    public static final int Btn_Skip_Login = 2131886084;
    public static final int Btn_Transfer_Data = 2131886085;
    /**
     * This field and the next take adjacent values, 0x7F120006 and 0x7F120007. They are separate
     * entries, so text for one never comes from the other.
     */
    public static final int Choose_Network_Local_Internet_Message = 2131886086;
    public static final int Choose_Network_Local_WiFi_Message = 2131886087;
    public static final int InApp_Supported_Column = 2131886089;
    public static final int InApp_Transfers_Left_Column = 2131886090;
    public static final int Login_Business_Users = 2131886091;
    /**
     * The identifier's length has no bearing on the ID. 2131886097 is entry 17 (0x11), and the
     * field must be referenced with exactly this spelling.
     */
    public static final int Please_share_the_following_activation_code_with_the_receiver_device = 2131886097;
    public static final int Restore_Btn = 2131886099;
    public static final int Sender_Auto_Scan = 2131886100;
    public static final int Sender_Connect_Manualy = 2131886101;
    public static final int Title_Cloud_Login = 2131886104;
    /**
     * Values in this run follow ASCII order of the names, and uppercase letters sort before
     * lowercase ones. That is why this field (0x19) comes right after Title_Cloud_Login (0x18) and
     * before any name starting with a lowercase letter but a.
     */
    public static final int a_connection_successfully_established = 2131886105;
    public static final int a_convenient_partner_for_messages_backup_and_restore = 2131886106;
    public static final int a_handy_solution_to_move_your_text_messages_swiftly = 2131886107;
    /**
     * Starts 27 fields with consecutive values. This one is 2131886108, entry 0x1C, and
     * abc_toolbar_collapse_description ends the group at 0x36 with no gaps between them.
     */
    public static final int abc_action_bar_home_description = 2131886108;
    public static final int abc_action_bar_up_description = 2131886109;
    public static final int abc_action_menu_overflow_description = 2131886110;
    public static final int abc_action_mode_done = 2131886111;
    public static final int abc_activity_chooser_view_see_all = 2131886112;
    public static final int abc_activitychooserview_choose_application = 2131886113;
    public static final int abc_capital_off = 2131886114;
    public static final int abc_capital_on = 2131886115;
    public static final int abc_menu_alt_shortcut_label = 2131886116;
    public static final int abc_menu_ctrl_shortcut_label = 2131886117;
    public static final int abc_menu_delete_shortcut_label = 2131886118;
    public static final int abc_menu_enter_shortcut_label = 2131886119;
    public static final int abc_menu_function_shortcut_label = 2131886120;
    public static final int abc_menu_meta_shortcut_label = 2131886121;
    public static final int abc_menu_shift_shortcut_label = 2131886122;
    public static final int abc_menu_space_shortcut_label = 2131886123;
    public static final int abc_menu_sym_shortcut_label = 2131886124;
    public static final int abc_prepend_shortcut_label = 2131886125;
    public static final int abc_search_hint = 2131886126;
    public static final int abc_searchview_description_clear = 2131886127;
    public static final int abc_searchview_description_query = 2131886128;
    public static final int abc_searchview_description_search = 2131886129;
    public static final int abc_searchview_description_submit = 2131886130;
    public static final int abc_searchview_description_voice = 2131886131;
    public static final int abc_shareactionprovider_share_with = 2131886132;
    public static final int abc_shareactionprovider_share_with_application = 2131886133;
    public static final int abc_toolbar_collapse_description = 2131886134;
    /**
     * Entry 0x37 (2131886135), immediately after the last abc_ value at 0x36.
     */
    public static final int accept = 2131886135;
    public static final int accept_connection_from = 2131886136;
    public static final int access_denied = 2131886137;
    public static final int account = 2131886138;
    public static final int action_required = 2131886139;
    public static final int action_required_exclamation = 2131886140;
    public static final int actions_pending = 2131886141;
    public static final int activation_code = 2131886142;
    public static final int activation_code_expire_message = 2131886143;
    public static final int ad_contact_cleaner_app_description = 2131886144;
    public static final int ad_contact_cleaner_app_manual_cleanup = 2131886145;
    public static final int ad_contact_cleaner_app_merge_contacts_cleanup = 2131886146;
    public static final int ad_contact_cleaner_app_name = 2131886147;
    public static final int ad_contact_cleaner_app_remove_full_duplicate = 2131886148;
    public static final int ad_contact_cleaner_app_remove_incomplete_contacts = 2131886149;
    public static final int ad_download_now = 2131886150;
    public static final int ad_label = 2131886151;
    public static final int ad_smart_transfer_app_description = 2131886152;
    public static final int ad_smart_transfer_app_name = 2131886153;
    public static final int ad_sms_transfer_app_description = 2131886154;
    public static final int ad_sms_transfer_app_name = 2131886155;
    /**
     * Holds only the resource ID, entry 0x4C. The configured text lives in the compiled resource
     * table and is read at runtime through a Resources lookup, so reading this int never yields
     * that text itself.
     */
    public static final int admob_application_id = 2131886156;
    public static final int alert = 2131886157;
    public static final int allow_permission_for_camera_in_settings = 2131886158;
    public static final int allow_permissions = 2131886159;
    public static final int already_connected_to_hotspot = 2131886160;
    public static final int an_error_occurred = 2131886161;
    public static final int an_error_occurred_try_again = 2131886162;
    /**
     * The app_desc_ fields take entries 0x53 to 0x56 in name order. app_desc_b2c_line_1 sorts
     * before app_desc_line_1 because b precedes l.
     */
    public static final int app_desc_b2c_line_1 = 2131886163;
    public static final int app_desc_line_1 = 2131886164;
    public static final int app_desc_line_2 = 2131886165;
    public static final int app_desc_line_3 = 2131886166;
    /**
     * Entry 0x57 (2131886167). app_name_long on the next line is a separate entry, 0x58, and does
     * not derive its text from this one.
     */
    public static final int app_name = 2131886167;
    public static final int app_name_long = 2131886168;
    public static final int app_version = 2131886169;
    /**
     * A _behavior name like this one is still only a string ID, entry 0x5A, and not a class
     * reference. Whatever uses the text it points to must look it up like any other string.
     */
    public static final int appbar_scrolling_view_behavior = 2131886170;
    public static final int applications = 2131886171;
    public static final int applovin_list_item_image_description = 2131886172;
    public static final int apps_pending = 2131886173;
    public static final int are_installations_done = 2131886174;
    public static final int are_you_sure = 2131886175;
    public static final int are_you_sure_you_want_to_exit = 2131886176;
    public static final int ask_for_rate = 2131886177;
    public static final int attach_logs = 2131886178;
    public static final int audio = 2131886179;
    public static final int authentication_error = 2131886180;
    public static final int available_devices = 2131886182;
    public static final int back = 2131886183;
    public static final int backing_up_data = 2131886184;
    public static final int backup = 2131886185;
    public static final int backup_btn = 2131886186;
    public static final int backup_complete = 2131886187;
    /**
     * backup_in_progress (0x6C) and backup_in_progress1 (0x6D) are distinct IDs. Editing or
     * translating one entry leaves the other unchanged.
     */
    public static final int backup_in_progress = 2131886188;
    public static final int backup_in_progress1 = 2131886189;
    public static final int backup_restore = 2131886190;
    public static final int blackberry_user = 2131886191;
    public static final int blackberry_users = 2131886192;
    public static final int blog = 2131886193;
    public static final int bookmarks = 2131886194;
    /**
     * Entry 0x73 (2131886195). It is the second _behavior ID in the class after
     * appbar_scrolling_view_behavior.
     */
    public static final int bottom_sheet_behavior = 2131886195;
    public static final int bottomsheet_action_expand_halfway = 2131886196;
    public static final int btn_add = 2131886197;
    public static final int btn_allow = 2131886198;
    public static final int btn_deny = 2131886199;
    public static final int btn_done = 2131886200;
    public static final int bucket_details = 2131886202;
    public static final int bucket_name = 2131886203;
    public static final int build_expired = 2131886204;
    public static final int build_expired_details = 2131886205;
    public static final int buy = 2131886206;
    public static final int buy_for_personal_use = 2131886207;
    public static final int buy_full_version = 2131886208;
    public static final int by_pressing_continue_you_agree_to_our = 2131886209;
    public static final int calculating_space = 2131886210;
    public static final int calendars = 2131886211;
    public static final int call_logs = 2131886212;
    public static final int camera_permission = 2131886213;
    public static final int camera_permission_message = 2131886214;
    /**
     * Entry 0x87 (2131886215), one of many single-word IDs that take their place only by name
     * order.
     */
    public static final int cancel = 2131886215;
    public static final int cannot_connect_to_hotspot = 2131886216;
    public static final int cannot_decode_the_qr_code = 2131886217;
    public static final int capability_grid_info = 2131886218;
    public static final int capibilities_permission_required = 2131886219;
    public static final int change_activation_code = 2131886220;
    public static final int character_counter_content_description = 2131886221;
    public static final int character_counter_overflowed_content_description = 2131886222;
    public static final int character_counter_pattern = 2131886223;
    public static final int chip_text = 2131886224;
    public static final int choose_device_type = 2131886226;
    public static final int choose_network = 2131886227;
    public static final int choose_protocol_hotspot_message = 2131886228;
    public static final int choose_protocol_hotspot_message_ios = 2131886229;
    public static final int choose_protocol_local_wifi_message = 2131886230;
    public static final int choose_type = 2131886231;
    public static final int clear_text_end_icon_content_description = 2131886232;
    public static final int close = 2131886233;
    public static final int close_info = 2131886234;
    public static final int cloud_account_update_add_more_storage = 2131886235;
    public static final int cloud_account_update_code_validation = 2131886236;
    public static final int cloud_account_update_enter_code = 2131886237;
    public static final int cloud_account_update_logout = 2131886238;
    public static final int cloud_account_update_upgrade_button = 2131886239;
    /**
     * First of the cloud_ run, entry 0xA0. The run spans to 0x153 but is not contiguous. For
     * example, cloud_plan_details_status is 0xFE and cloud_plan_per_quarterly is 0x100, so no
     * field in this class holds 0xFF.
     */
    public static final int cloud_an_error_occured = 2131886240;
    public static final int cloud_audio_already_synced = 2131886241;
    public static final int cloud_audio_not_found = 2131886242;
    public static final int cloud_auto_backup = 2131886243;
    public static final int cloud_auto_backup_low_battery = 2131886244;
    public static final int cloud_auto_backup_low_battery_error = 2131886245;
    public static final int cloud_auto_backup_title = 2131886246;
    public static final int cloud_backup_license_consumed = 2131886247;
    public static final int cloud_backup_select_content_type = 2131886248;
    /**
     * The four compaction IDs take 0xA9 to 0xAC. button1 and button2 sort before message and title
     * only by name, and the order implies nothing about how they are shown.
     */
    public static final int cloud_bucket_compaction_alert_button1 = 2131886249;
    public static final int cloud_bucket_compaction_alert_button2 = 2131886250;
    public static final int cloud_bucket_compaction_alert_message = 2131886251;
    public static final int cloud_bucket_compaction_alert_title = 2131886252;
    public static final int cloud_bucket_deletion_alert_message = 2131886253;
    public static final int cloud_bucket_deletion_alert_title = 2131886254;
    public static final int cloud_bucket_details_ = 2131886255;
    public static final int cloud_bucket_details_created_platform = 2131886256;
    public static final int cloud_bucket_details_creation_date = 2131886257;
    public static final int cloud_bucket_details_device_model = 2131886258;
    public static final int cloud_bucket_details_imei = 2131886259;
    public static final int cloud_bucket_details_name = 2131886260;
    public static final int cloud_bucket_details_size = 2131886261;
    public static final int cloud_bucket_details_total_space = 2131886262;
    public static final int cloud_cellular_connection_alert_btn = 2131886263;
    public static final int cloud_cellular_connection_alert_message = 2131886264;
    public static final int cloud_cellular_connection_alert_title = 2131886265;
    public static final int cloud_change_bucket = 2131886266;
    public static final int cloud_connectivity_retry = 2131886267;
    /**
     * Starts eight consecutive IDs, from cloud_created_on at 0xBC to cloud_created_on_year at
     * 0xC3. Each suffix is its own entry, so a caller picks the entry it needs by field and never
     * by adding an offset to this one.
     */
    public static final int cloud_created_on = 2131886268;
    public static final int cloud_created_on_ago = 2131886269;
    public static final int cloud_created_on_day = 2131886270;
    public static final int cloud_created_on_hour = 2131886271;
    public static final int cloud_created_on_minute = 2131886272;
    public static final int cloud_created_on_month = 2131886273;
    public static final int cloud_created_on_second = 2131886274;
    public static final int cloud_created_on_year = 2131886275;
    public static final int cloud_custom_storage = 2131886276;
    public static final int cloud_dashboard_title = 2131886277;
    public static final int cloud_data_settings = 2131886278;
    public static final int cloud_data_settings_title = 2131886279;
    public static final int cloud_delete_account = 2131886280;
    public static final int cloud_delete_account_prompt = 2131886281;
    public static final int cloud_delete_account_prompt_delete = 2131886282;
    public static final int cloud_delete_device = 2131886283;
    public static final int cloud_delete_device_message = 2131886284;
    public static final int cloud_delete_device_title = 2131886285;
    public static final int cloud_device_list_empty = 2131886286;
    public static final int cloud_device_not_protected = 2131886287;
    public static final int cloud_device_not_protected1 = 2131886288;
    public static final int cloud_device_protected_on = 2131886289;
    public static final int cloud_device_storage = 2131886290;
    public static final int cloud_enter_bucket_name = 2131886291;
    public static final int cloud_error_in_restoring = 2131886292;
    public static final int cloud_fetching_restore_list = 2131886293;
    public static final int cloud_ignore = 2131886294;
    public static final int cloud_internet_connectivity_lost = 2131886295;
    public static final int cloud_internet_not_connected = 2131886296;
    public static final int cloud_invalid_backup_license = 2131886297;
    public static final int cloud_invalid_backup_license_message = 2131886298;
    public static final int cloud_invalid_bucket_name = 2131886299;
    public static final int cloud_invalid_license_message = 2131886300;
    public static final int cloud_invalid_restore_license_message = 2131886301;
    public static final int cloud_line_backup_already_synced = 2131886302;
    public static final int cloud_line_backup_not_found = 2131886303;
    public static final int cloud_login_signup_btn = 2131886304;
    public static final int cloud_login_signup_message = 2131886305;
    public static final int cloud_login_signup_message1 = 2131886306;
    public static final int cloud_login_signup_message2 = 2131886307;
    public static final int cloud_manage_subscription = 2131886308;
    public static final int cloud_missing_package_details = 2131886309;
    /**
     * cloud_no_bucket (0xE3) and cloud_no_bucket1 (0xE4) are independent entries with adjacent
     * values.
     */
    public static final int cloud_no_bucket = 2131886310;
    public static final int cloud_no_bucket1 = 2131886311;
    public static final int cloud_no_device_found = 2131886312;
    public static final int cloud_no_file_found = 2131886313;
    public static final int cloud_no_video_found = 2131886314;
    public static final int cloud_not_found = 2131886315;
    public static final int cloud_nothing_has_to_restore = 2131886316;
    public static final int cloud_nothing_new_to_restore = 2131886317;
    public static final int cloud_notification_backup_not_taken_body = 2131886318;
    public static final int cloud_notification_backup_not_taken_ticker = 2131886319;
    public static final int cloud_notification_body = 2131886320;
    public static final int cloud_notification_ticker = 2131886321;
    public static final int cloud_notification_title = 2131886322;
    public static final int cloud_payment_cancelled = 2131886323;
    public static final int cloud_pic_already_synced = 2131886324;
    public static final int cloud_pic_not_found = 2131886325;
    public static final int cloud_plan_details_activated_on = 2131886326;
    public static final int cloud_plan_details_active = 2131886327;
    public static final int cloud_plan_details_amount = 2131886328;
    public static final int cloud_plan_details_billing_cycle = 2131886329;
    public static final int cloud_plan_details_cancelled = 2131886330;
    public static final int cloud_plan_details_expiration_date = 2131886331;
    public static final int cloud_plan_details_plan_name = 2131886332;
    public static final int cloud_plan_details_purchase = 2131886333;
    public static final int cloud_plan_details_status = 2131886334;
    public static final int cloud_plan_per_quarterly = 2131886336;
    public static final int cloud_plan_per_year = 2131886337;
    public static final int cloud_protect_later = 2131886338;
    public static final int cloud_protected_storage = 2131886339;
    /**
     * cloud_reactivatation_cancelled (2131886340, 0x104) and cloud_reactivation_cancelled
     * (2131886341, 0x105) are two different fields with two different IDs. Code must name the
     * exact one whose text it wants.
     */
    public static final int cloud_reactivatation_cancelled = 2131886340;
    public static final int cloud_reactivation_cancelled = 2131886341;
    public static final int cloud_reload = 2131886342;
    public static final int cloud_restore_complete = 2131886343;
    public static final int cloud_restore_error = 2131886344;
    public static final int cloud_restore_error_msg1 = 2131886345;
    public static final int cloud_restore_license_consumed = 2131886346;
    public static final int cloud_restore_select_content_type = 2131886347;
    public static final int cloud_schdule_backup = 2131886348;
    public static final int cloud_schdule_backup_title = 2131886349;
    public static final int cloud_schedule_msg1 = 2131886351;
    public static final int cloud_schedule_msg2 = 2131886352;
    public static final int cloud_select_at_least_device = 2131886353;
    public static final int cloud_select_atleast_plan = 2131886354;
    public static final int cloud_select_bucket_first = 2131886355;
    public static final int cloud_select_device = 2131886356;
    public static final int cloud_select_device_if_have_5 = 2131886357;
    public static final int cloud_select_only_one_bucket = 2131886358;
    public static final int cloud_select_only_one_device = 2131886359;
    public static final int cloud_service_not_reachable = 2131886360;
    public static final int cloud_set_bucket_for_backup = 2131886361;
    public static final int cloud_set_bucket_for_restore = 2131886362;
    public static final int cloud_set_bucket_selection = 2131886363;
    public static final int cloud_settings_duplicate_file = 2131886364;
    public static final int cloud_settings_on_low_space = 2131886365;
    public static final int cloud_settings_on_low_space_title = 2131886366;
    public static final int cloud_settings_upload_duplicates = 2131886367;
    public static final int cloud_settings_upload_duplicates_title = 2131886368;
    public static final int cloud_signup_email = 2131886369;
    public static final int cloud_signup_email_validation = 2131886370;
    public static final int cloud_signup_invalid_email = 2131886371;
    public static final int cloud_signup_message = 2131886372;
    public static final int cloud_signup_password_validation = 2131886373;
    public static final int cloud_signup_username_validation = 2131886374;
    public static final int cloud_signup_validation_enter_email_address = 2131886375;
    public static final int cloud_signup_validation_enter_username = 2131886376;
    public static final int cloud_signup_validation_invalid_email_address = 2131886377;
    public static final int cloud_signup_validation_invalid_user_name = 2131886378;
    public static final int cloud_signup_valition_enter_password = 2131886379;
    public static final int cloud_signup_wifi_or_data = 2131886380;
    public static final int cloud_start_backup = 2131886381;
    public static final int cloud_storage_plan = 2131886382;
    public static final int cloud_storage_recommend = 2131886383;
    public static final int cloud_storage_used = 2131886384;
    public static final int cloud_sub_activated_on = 2131886385;
    public static final int cloud_sub_cancelled = 2131886386;
    public static final int cloud_sub_plan_billing_cycle_monthly = 2131886388;
    public static final int cloud_sub_plan_billing_cycle_yearly = 2131886389;
    public static final int cloud_sub_quarterly = 2131886390;
    public static final int cloud_sub_reactivate = 2131886391;
    public static final int cloud_sub_service_expired = 2131886392;
    public static final int cloud_sub_update_msg1 = 2131886393;
    public static final int cloud_sub_update_msg2 = 2131886394;
    public static final int cloud_sub_upgrade_msg = 2131886395;
    public static final int cloud_sub_yearly = 2131886396;
    public static final int cloud_subscription_exipred = 2131886397;
    public static final int cloud_successfully_reactivated = 2131886398;
    public static final int cloud_successfully_upgraded = 2131886399;
    public static final int cloud_sync = 2131886400;
    public static final int cloud_sync_delete_title = 2131886401;
    public static final int cloud_sync_failed = 2131886402;
    public static final int cloud_title_bucket_selection_backup = 2131886403;
    public static final int cloud_title_cloud_backup = 2131886404;
    public static final int cloud_title_plan_details = 2131886405;
    public static final int cloud_title_protect_device = 2131886406;
    public static final int cloud_title_reactivate_account = 2131886407;
    public static final int cloud_title_sub_upgrade_account = 2131886408;
    public static final int cloud_unable_to_get_pkgs = 2131886409;
    public static final int cloud_unable_to_load_package_detail = 2131886410;
    public static final int cloud_unable_to_sync = 2131886411;
    public static final int cloud_updating_license = 2131886412;
    public static final int cloud_updating_license_info = 2131886413;
    public static final int cloud_upgrade_cancelled = 2131886414;
    public static final int cloud_videos_already_synced = 2131886415;
    public static final int cloud_whats_app_already_synced = 2131886416;
    public static final int cloud_whats_backup_not_found = 2131886417;
    public static final int cloud_wifi_only = 2131886418;
    public static final int cloud_your_device_ready_for_backup = 2131886419;
    /**
     * 2131886420 is entry 0x154, and it follows cloud_your_device_ready_for_backup (0x153). The
     * underscore (code 95) sorts before the letter t (code 116), so cloud_ names come first.
     */
    public static final int cloudtitle_bucket_selection_restore = 2131886420;
    /**
     * Entry 0x156. The value 0x155 between it and the previous field is held by
     * com_crashlytics_android_build_id, declared near the top of the class.
     */
    public static final int common_google_play_services_unknown_issue = 2131886422;
    public static final int company_powered_by = 2131886423;
    public static final int complete = 2131886424;
    public static final int confirm_factory_reset = 2131886426;
    public static final int confirm_trial_support1 = 2131886427;
    public static final int confirm_trial_support2 = 2131886428;
    public static final int connect = 2131886429;
    public static final int connection_failed = 2131886432;
    public static final int connection_request = 2131886433;
    public static final int connection_request_denied = 2131886434;
    public static final int consent = 2131886435;
    public static final int contacts = 2131886436;
    public static final int content_selection = 2131886437;
    public static final int content_type = 2131886438;
    public static final int continue_camelcased = 2131886439;
    public static final int continue_info = 2131886440;
    public static final int continue_transfer_inapp = 2131886441;
    public static final int continue_transfer_limited_license = 2131886442;
    public static final int continue_with_ads = 2131886443;
    public static final int continue_with_selection = 2131886444;
    public static final int converting_video = 2131886445;
    public static final int copied = 2131886446;
    public static final int copy = 2131886447;
    public static final int copy_and_insert_activation_description = 2131886448;
    public static final int copy_info = 2131886449;
    public static final int create = 2131886450;
    public static final int create_btn = 2131886451;
    public static final int dashboard = 2131886454;
    public static final int data_received = 2131886455;
    public static final int data_recovery = 2131886456;
    public static final int data_sent = 2131886457;
    public static final int data_transfer_completed = 2131886458;
    /**
     * date_format_month_day (0x17B) and date_format_year_month_day (0x17C) are plain string IDs.
     * Any pattern they name is read from the table at runtime, not fixed in this class.
     */
    public static final int date_format_month_day = 2131886459;
    public static final int date_format_year_month_day = 2131886460;
    public static final int decoded_qr_code_appid_mismatch = 2131886461;
    /**
     * Entry 0x17E. Like the other configuration-style names here, the field carries only the ID,
     * and the value it names must be fetched through Resources.
     */
    public static final int default_web_client_id = 2131886462;
    /**
     * Entry 0x17F. It sorts by its define_ prefix, so it sits far from the
     * library_zxingandroidembedded_ group at 0x24B to 0x253, although the names share a suffix.
     */
    public static final int define_zxingandroidembedded = 2131886463;
    public static final int delete_and_register_new_activation_code = 2131886464;
    public static final int delete_bucket = 2131886465;
    public static final int description = 2131886466;
    public static final int device_name = 2131886467;
    public static final int device_type_logo_app_desc = 2131886468;
    public static final int device_type_receiver = 2131886469;
    public static final int device_type_sender = 2131886470;
    public static final int different_memos_device = 2131886471;
    public static final int disable_hotspot = 2131886472;
    public static final int disable_icloud_calendars_before_transfer = 2131886473;
    public static final int discard = 2131886474;
    public static final int discard_info = 2131886475;
    public static final int discard_pending_actions = 2131886476;
    public static final int disconnect = 2131886477;
    public static final int disconnect_info = 2131886478;
    public static final int disconnected = 2131886479;
    public static final int disconnected_from = 2131886480;
    public static final int disconnected_from_host = 2131886481;
    public static final int disconnection_occurred = 2131886482;
    public static final int disconnection_occurred_and_paused = 2131886483;
    public static final int do_you_want_to_exit_application = 2131886484;
    public static final int do_you_want_to_terminate_the_transfer = 2131886485;
    public static final int done = 2131886486;
    public static final int done_fixing_videos_or_postpone_remaining_videos_message = 2131886487;
    public static final int duplicate = 2131886488;
    public static final int duplicate_message1 = 2131886489;
    public static final int duplicates_found = 2131886490;
    public static final int email = 2131886491;
    public static final int email_address = 2131886492;
    public static final int empty = 2131886493;
    public static final int ensure_connected_network_description = 2131886495;
    public static final int enter_email_feedback = 2131886496;
    public static final int enter_ip_address = 2131886497;
    public static final int enter_voucher = 2131886498;
    public static final int enter_your_password = 2131886499;
    public static final int error = 2131886500;
    public static final int error_colon = 2131886501;
    public static final int error_icon_content_description = 2131886502;
    public static final int estimated_time = 2131886503;
    public static final int evaluation_only = 2131886504;
    public static final int events = 2131886505;
    public static final int excel = 2131886506;
    public static final int existing_network_info = 2131886507;
    public static final int exit = 2131886508;
    public static final int experience_ad_free_version_in_amount = 2131886509;
    /**
     * fab_transformation_scrim_behavior (0x1AF) and fab_transformation_sheet_behavior (0x1B0) are
     * adjacent string IDs that differ only in the word after transformation_.
     */
    public static final int exposed_dropdown_menu_content_description = 2131886510;
    public static final int fab_transformation_scrim_behavior = 2131886511;
    public static final int fab_transformation_sheet_behavior = 2131886512;
    public static final int failed_to_connect_with_network = 2131886513;
    public static final int failed_to_get_more = 2131886514;
    public static final int failed_to_load = 2131886515;
    public static final int failed_to_refresh = 2131886516;
    public static final int failed_to_save = 2131886517;
    public static final int faq = 2131886518;
    public static final int feedback = 2131886519;
    public static final int feedback_caps = 2131886520;
    public static final int feedback_comments = 2131886521;
    public static final int feedback_email = 2131886522;
    public static final int file_has_been_removed_from_that_path = 2131886523;
    public static final int files = 2131886524;
    public static final int files_more_extension_title = 2131886526;
    public static final int fill_all_fields = 2131886527;
    /**
     * Entry 0x1C1 (2131886529), an ID whose text is resolved like any other string.
     */
    public static final int firebase_database_url = 2131886529;
    public static final int fix = 2131886530;
    public static final int fix_videos = 2131886531;
    public static final int fix_videos_info = 2131886532;
    public static final int for_different_memos_device = 2131886533;
    public static final int for_line_backup = 2131886534;
    public static final int for_line_restore_install = 2131886535;
    public static final int for_line_restore_uninstall = 2131886536;
    public static final int for_same_memos_device = 2131886537;
    public static final int for_whatsapp_backup = 2131886538;
    public static final int for_whatsapp_restore = 2131886539;
    public static final int forget_network_message = 2131886540;
    public static final int forgot_password = 2131886541;
    /**
     * Entry 0x1CE. The name mixes underscores and camel case, and Java identifiers are
     * case-sensitive, so references must match it exactly. The four fields from google_api_key on
     * take 0x1D1 to 0x1D4.
     */
    public static final int gcm_defaultSenderId = 2131886542;
    public static final int getting_more = 2131886543;
    public static final int give_feedback = 2131886544;
    public static final int google_api_key = 2131886545;
    public static final int google_app_id = 2131886546;
    public static final int google_crash_reporting_api_key = 2131886547;
    public static final int google_storage_bucket = 2131886548;
    public static final int help_info = 2131886550;
    /**
     * Starts 74 hiad_ fields with consecutive values, from 2131886551 (0x1D7) through
     * hiad_wifi_loaded_already_zh at 2131886624 (0x220). The count matches the value span: 624
     * minus 551 plus 1 is 74.
     */
    public static final int hiad_ad_label = 2131886551;
    public static final int hiad_ad_label_new = 2131886552;
    public static final int hiad_app_installed = 2131886553;
    public static final int hiad_app_open_notification = 2131886554;
    public static final int hiad_app_permission = 2131886555;
    public static final int hiad_choices_ad_closed = 2131886556;
    public static final int hiad_choices_ad_no_interest = 2131886557;
    public static final int hiad_choices_hide = 2131886558;
    public static final int hiad_choices_whythisad = 2131886559;
    public static final int hiad_consume_data_to_play_video = 2131886560;
    public static final int hiad_consume_data_to_play_video_no_data_size = 2131886561;
    public static final int hiad_continue_download = 2131886562;
    public static final int hiad_continue_download_new = 2131886563;
    public static final int hiad_continue_to_play = 2131886564;
    public static final int hiad_copy_link = 2131886565;
    public static final int hiad_data_size_prompt = 2131886566;
    public static final int hiad_default_app_name = 2131886567;
    public static final int hiad_default_skip_text = 2131886568;
    public static final int hiad_default_skip_text_time = 2131886569;
    public static final int hiad_detail = 2131886570;
    public static final int hiad_detail_download_now = 2131886571;
    public static final int hiad_dialog_accept = 2131886572;
    public static final int hiad_dialog_allow = 2131886573;
    public static final int hiad_dialog_cancel = 2131886574;
    public static final int hiad_dialog_close = 2131886575;
    public static final int hiad_dialog_continue = 2131886576;
    public static final int hiad_dialog_dismiss = 2131886577;
    public static final int hiad_dialog_install_desc = 2131886578;
    public static final int hiad_dialog_install_source = 2131886579;
    public static final int hiad_dialog_ok = 2131886580;
    public static final int hiad_dialog_open = 2131886581;
    public static final int hiad_dialog_reject = 2131886582;
    public static final int hiad_dialog_title = 2131886583;
    public static final int hiad_dialog_title_tip = 2131886584;
    public static final int hiad_download_app_via_mobile_data = 2131886585;
    public static final int hiad_download_download = 2131886586;
    public static final int hiad_download_download_with_size = 2131886587;
    public static final int hiad_download_failed_toast_content = 2131886588;
    public static final int hiad_download_file_corrupted = 2131886589;
    public static final int hiad_download_file_not_exist = 2131886590;
    public static final int hiad_download_install = 2131886591;
    public static final int hiad_download_installing = 2131886592;
    public static final int hiad_download_no_space = 2131886593;
    public static final int hiad_download_open = 2131886594;
    public static final int hiad_download_resume = 2131886595;
    public static final int hiad_download_retry_toast_content = 2131886596;
    /**
     * hiad_download_use_mobile_network (0x205) and the _zh-suffixed field after it (0x206) are
     * distinct entries. Each one's text comes only from its own ID.
     */
    public static final int hiad_download_use_mobile_network = 2131886597;
    public static final int hiad_download_use_mobile_network_zh = 2131886598;
    public static final int hiad_install_completed = 2131886599;
    public static final int hiad_landing_page_open_app = 2131886600;
    public static final int hiad_link_already_copied = 2131886601;
    public static final int hiad_loading_tips = 2131886602;
    public static final int hiad_mobile_download_prompt = 2131886603;
    public static final int hiad_net_error = 2131886604;
    public static final int hiad_network_error = 2131886605;
    public static final int hiad_network_no_available = 2131886606;
    public static final int hiad_no_more_remind = 2131886607;
    public static final int hiad_non_wifi_download_prompt = 2131886608;
    public static final int hiad_non_wifi_download_prompt_zh = 2131886609;
    public static final int hiad_open_in_browser = 2131886610;
    public static final int hiad_page_load_failed = 2131886611;
    public static final int hiad_permission_dialog_title = 2131886612;
    public static final int hiad_prepare_download = 2131886613;
    public static final int hiad_prepare_download_title = 2131886614;
    public static final int hiad_prepare_download_zh = 2131886615;
    public static final int hiad_privacy_policy = 2131886616;
    public static final int hiad_refresh = 2131886617;
    public static final int hiad_reminder_app_over_size = 2131886618;
    public static final int hiad_reward_close_dialog_close = 2131886619;
    public static final int hiad_reward_close_dialog_continue = 2131886620;
    public static final int hiad_reward_close_dialog_message = 2131886621;
    public static final int hiad_whether_download = 2131886622;
    public static final int hiad_wifi_loaded_already = 2131886623;
    /**
     * Last of the hiad_ run at 0x220. hide_bottom_view_on_scroll_behavior follows at 0x221.
     */
    public static final int hiad_wifi_loaded_already_zh = 2131886624;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886625;
    public static final int history = 2131886626;
    public static final int home = 2131886627;
    public static final int hotspot = 2131886628;
    public static final int hotspot_info = 2131886629;
    public static final int hotspot_not_connected_please_connect_it = 2131886630;
    public static final int how_do_you_want_to_receive = 2131886631;
    public static final int how_do_you_want_to_share_files = 2131886632;
    public static final int icon_content_description = 2131886633;
    public static final int inapp_not_supported = 2131886634;
    public static final int insert_sd_card = 2131886635;
    public static final int insert_the_activation_code_copied_from_the_sender = 2131886636;
    public static final int install = 2131886637;
    public static final int install_applications = 2131886638;
    public static final int install_info = 2131886640;
    public static final int install_now = 2131886641;
    public static final int internet = 2131886642;
    public static final int internet_colon = 2131886643;
    public static final int internet_not_available = 2131886644;
    /**
     * internet_not_available_for_appstore_users (0x235) and
     * internet_unavailable_for_appstore_users (0x237) are different fields with different IDs.
     * Choosing between them means choosing a different table entry.
     */
    public static final int internet_not_available_for_appstore_users = 2131886645;
    public static final int internet_unavailable_for_appstore_users = 2131886647;
    public static final int invalid_hotspot_error_msg_title = 2131886649;
    public static final int invalid_promo = 2131886650;
    public static final int invalid_ssid_error_msg_details = 2131886651;
    public static final int invalid_ssid_error_msg_title = 2131886652;
    public static final int invalid_userame_password = 2131886653;
    public static final int invalid_video_format = 2131886654;
    public static final int item_view_role_description = 2131886655;
    public static final int items = 2131886656;
    public static final int items_count_heading = 2131886657;
    public static final int just_before = 2131886658;
    public static final int kindly_rate_it = 2131886659;
    public static final int lable_account = 2131886660;
    public static final int lable_email = 2131886661;
    public static final int last_whatsapp_backup1 = 2131886664;
    public static final int last_whatsapp_backup2 = 2131886665;
    public static final int lets_get_you_started = 2131886666;
    public static final int line_backup = 2131886677;
    public static final int line_installation_found = 2131886678;
    public static final int line_not_available_in_trial = 2131886679;
    public static final int line_restore = 2131886680;
    public static final int loading = 2131886681;
    public static final int local_hotspot = 2131886682;
    public static final int local_wifi = 2131886683;
    public static final int local_wifi_colon = 2131886684;
    public static final int localwifi_info = 2131886685;
    public static final int location_permission = 2131886686;
    public static final int location_permission_message = 2131886687;
    public static final int login = 2131886688;
    public static final int login_business_customers = 2131886689;
    public static final int login_error_message1 = 2131886690;
    public static final int login_error_message3 = 2131886691;
    public static final int make_sure_to_connected_with_same_hotspot_on_both_devices = 2131886692;
    public static final int make_sure_to_connected_with_same_wifi_on_both_devices = 2131886693;
    public static final int manage_bucket = 2131886694;
    /**
     * Starts 15 material_ fields with consecutive values, from 0x268 through
     * material_timepicker_text_input_mode_description at 0x276.
     */
    public static final int material_clock_display_divider = 2131886696;
    public static final int material_clock_toggle_content_description = 2131886697;
    public static final int material_hour_selection = 2131886698;
    public static final int material_hour_suffix = 2131886699;
    public static final int material_minute_selection = 2131886700;
    public static final int material_minute_suffix = 2131886701;
    public static final int material_slider_range_end = 2131886702;
    public static final int material_slider_range_start = 2131886703;
    public static final int material_timepicker_am = 2131886704;
    public static final int material_timepicker_clock_mode_description = 2131886705;
    public static final int material_timepicker_hour = 2131886706;
    public static final int material_timepicker_minute = 2131886707;
    public static final int material_timepicker_pm = 2131886708;
    public static final int material_timepicker_select_time = 2131886709;
    public static final int material_timepicker_text_input_mode_description = 2131886710;
    public static final int mb = 2131886711;
    public static final int memos = 2131886712;
    public static final int message_restore = 2131886713;
    public static final int message_restore_description = 2131886714;
    public static final int messaging_app_needs_changing = 2131886715;
    public static final int minimize = 2131886716;
    public static final int mms = 2131886717;
    public static final int mobile_data_disable = 2131886718;
    public static final int more = 2131886720;
    /**
     * Starts 35 mtrl_ fields with consecutive values. This one is 2131886721 (0x281), and
     * mtrl_picker_toggle_to_year_selection closes the group at 2131886755 (0x2A3): 755 minus 721
     * plus 1 is 35.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886721;
    public static final int mtrl_chip_close_icon_content_description = 2131886722;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886723;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886724;
    public static final int mtrl_picker_a11y_next_month = 2131886725;
    public static final int mtrl_picker_a11y_prev_month = 2131886726;
    public static final int mtrl_picker_announce_current_selection = 2131886727;
    public static final int mtrl_picker_cancel = 2131886728;
    public static final int mtrl_picker_confirm = 2131886729;
    public static final int mtrl_picker_date_header_selected = 2131886730;
    public static final int mtrl_picker_date_header_title = 2131886731;
    public static final int mtrl_picker_date_header_unselected = 2131886732;
    public static final int mtrl_picker_day_of_week_column_header = 2131886733;
    public static final int mtrl_picker_invalid_format = 2131886734;
    public static final int mtrl_picker_invalid_format_example = 2131886735;
    public static final int mtrl_picker_invalid_format_use = 2131886736;
    public static final int mtrl_picker_invalid_range = 2131886737;
    public static final int mtrl_picker_navigate_to_year_description = 2131886738;
    public static final int mtrl_picker_out_of_range = 2131886739;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886740;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886741;
    public static final int mtrl_picker_range_header_selected = 2131886742;
    public static final int mtrl_picker_range_header_title = 2131886743;
    public static final int mtrl_picker_range_header_unselected = 2131886744;
    public static final int mtrl_picker_save = 2131886745;
    public static final int mtrl_picker_text_input_date_hint = 2131886746;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886747;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886748;
    public static final int mtrl_picker_text_input_day_abbr = 2131886749;
    public static final int mtrl_picker_text_input_month_abbr = 2131886750;
    public static final int mtrl_picker_text_input_year_abbr = 2131886751;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886752;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886753;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886754;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886755;
    public static final int music = 2131886756;
    public static final int need_ios_11_or_higher_to_connect_to_hotspot = 2131886757;
    /**
     * Entry 0x2A7. new_one_time_transfer on the next line is a separate entry at 0x2A8.
     */
    public static final int new_license_one_time_transfer = 2131886759;
    public static final int new_one_time_transfer = 2131886760;
    public static final int next = 2131886761;
    public static final int no_content_connection_problem = 2131886764;
    public static final int no_line = 2131886765;
    public static final int no_line_at_all = 2131886766;
    public static final int no_network_found = 2131886767;
    public static final int no_purchases_to_refund = 2131886768;
    public static final int no_voucher_unable_to_register = 2131886769;
    public static final int no_whatsapp = 2131886770;
    public static final int no_whatsapp_at_all = 2131886771;
    public static final int not_authorized_for_tranfer = 2131886773;
    public static final int not_connected = 2131886774;
    public static final int not_connected_or_connected_with_different_network = 2131886775;
    public static final int not_enough_space = 2131886776;
    public static final int not_now = 2131886777;
    public static final int note_broken_screen = 2131886778;
    public static final int note_inapp_content_may_vary = 2131886779;
    public static final int note_try_first = 2131886780;
    /**
     * Starts seven offline_ fields at 0x2BD through 0x2C3. offline_opt_in_confirm and
     * offline_opt_in_confirmation are separate entries, 0x2BF and 0x2C0.
     */
    public static final int offline_notification_text = 2131886781;
    public static final int offline_notification_title = 2131886782;
    public static final int offline_opt_in_confirm = 2131886783;
    public static final int offline_opt_in_confirmation = 2131886784;
    public static final int offline_opt_in_decline = 2131886785;
    public static final int offline_opt_in_message = 2131886786;
    public static final int offline_opt_in_title = 2131886787;
    public static final int ok = 2131886788;
    public static final int once_a_day = 2131886789;
    public static final int once_a_month = 2131886790;
    public static final int once_a_week = 2131886791;
    public static final int open = 2131886792;
    public static final int password = 2131886793;
    public static final int password_toggle_content_description = 2131886794;
    /**
     * Starts four path_ IDs at 0x2CB through 0x2CE. They are string entries like the rest of the
     * class.
     */
    public static final int path_password_eye = 2131886795;
    public static final int path_password_eye_mask_strike_through = 2131886796;
    public static final int path_password_eye_mask_visible = 2131886797;
    public static final int path_password_strike_through = 2131886798;
    public static final int pause_info = 2131886799;
    public static final int pause_transfer = 2131886800;
    public static final int payment_canceled = 2131886801;
    public static final int payment_successful = 2131886802;
    public static final int pdf = 2131886803;
    public static final int pending_actions = 2131886804;
    public static final int pending_apps = 2131886805;
    public static final int pending_line_restore = 2131886806;
    public static final int pending_whatsapp_restore = 2131886807;
    public static final int permission_denied = 2131886809;
    public static final int permission_message_of_apple_music = 2131886810;
    public static final int permission_message_of_calendar = 2131886811;
    public static final int permission_message_of_camera = 2131886812;
    public static final int permission_message_of_contacts = 2131886813;
    public static final int permission_message_of_location = 2131886814;
    public static final int permission_message_of_location_always = 2131886815;
    public static final int permission_message_of_location_always_and_when_in_use = 2131886816;
    public static final int permission_message_of_location_when_in_use = 2131886817;
    public static final int permission_message_of_microphone = 2131886818;
    public static final int permission_message_of_photo_library = 2131886819;
    public static final int permission_message_of_photo_library_add = 2131886820;
    public static final int permission_message_of_reminders = 2131886821;
    public static final int permission_message_of_write_settings = 2131886822;
    public static final int permission_not_granted_for_capability = 2131886823;
    public static final int permissions_required = 2131886824;
    public static final int permissions_required_message = 2131886825;
    /**
     * Starts eight personal_hotspot_informations fields at 0x2EA through 0x2F1. The details1 to
     * details3 suffixes are separate entries, so nothing concatenates them unless a caller reads
     * each one.
     */
    public static final int personal_hotspot_informations = 2131886826;
    public static final int personal_hotspot_informations_details1 = 2131886827;
    public static final int personal_hotspot_informations_details2 = 2131886828;
    public static final int personal_hotspot_informations_details3 = 2131886829;
    public static final int personal_hotspot_informations_details_for_simplified_wifi = 2131886830;
    public static final int personal_hotspot_informations_pw = 2131886831;
    public static final int personal_hotspot_informations_security = 2131886832;
    public static final int personal_hotspot_informations_ssid = 2131886833;
    public static final int pictures = 2131886834;
    public static final int place_qr_code_inside_square = 2131886835;
    public static final int place_square_on_qr_code = 2131886836;
    public static final int play_user = 2131886837;
    public static final int play_users = 2131886838;
    public static final int please_confirm = 2131886839;
    public static final int please_enter_activation = 2131886840;
    public static final int please_enter_voucher = 2131886841;
    public static final int please_select_one_content_type = 2131886842;
    public static final int please_try_again_and_carefully_reenter_the_code = 2131886843;
    public static final int please_use_existing_network = 2131886844;
    public static final int please_wait = 2131886845;
    public static final int please_wait_connecting = 2131886846;
    public static final int please_wait_files_are_loading = 2131886847;
    public static final int postpone = 2131886848;
    public static final int powered_by = 2131886849;
    public static final int powerpoint = 2131886850;
    public static final int preparing_capability_for_transfer_please_wait = 2131886851;
    public static final int privacy_policy = 2131886852;
    public static final int privacy_policy_app_purpose = 2131886853;
    public static final int privacy_policy_camelcased = 2131886854;
    public static final int privacy_policy_permission_purpose = 2131886855;
    public static final int processing = 2131886856;
    /**
     * Entry 0x309 (2131886857), another configuration-style ID resolved through Resources.
     */
    public static final int project_id = 2131886857;
    /**
     * pull_down_to_load (0x30B) and its release_to_load counterpart (0x32A) are about 30 entries
     * apart. Values follow name sort order, not any pairing the names suggest.
     */
    public static final int pull_down_to_load = 2131886859;
    public static final int pull_down_to_refresh = 2131886860;
    public static final int pull_up_to_get_more = 2131886861;
    public static final int purchases_refunded = 2131886862;
    public static final int purchases_refunded1 = 2131886863;
    public static final int push_notifications = 2131886864;
    public static final int qr_code_info = 2131886866;
    public static final int queued = 2131886867;
    public static final int rate_appname = 2131886868;
    public static final int rate_it_now = 2131886869;
    public static final int re_enable_hotspot_to_get_it_in_scan_list = 2131886870;
    public static final int receive_files_from_nearby_devices_using_wi_fi_or_hotspot = 2131886871;
    public static final int receive_files_from_remote_locations_using_the_internet = 2131886872;
    public static final int receive_info = 2131886873;
    public static final int receive_locally = 2131886874;
    public static final int receive_nearby = 2131886875;
    public static final int receive_remotely = 2131886876;
    public static final int receiver_activiation_code_directions = 2131886877;
    public static final int receiver_ask_permission_label = 2131886878;
    public static final int receiver_permission_denied = 2131886880;
    public static final int receiver_qr_directions = 2131886881;
    public static final int receiving = 2131886882;
    public static final int recovery = 2131886883;
    public static final int refresh = 2131886884;
    public static final int refund = 2131886885;
    public static final int register = 2131886886;
    public static final int registered = 2131886887;
    public static final int reject = 2131886888;
    /**
     * release_to_get_more, release_to_load and release_to_refresh take 0x329 to 0x32B in that name
     * order.
     */
    public static final int release_to_get_more = 2131886889;
    public static final int release_to_load = 2131886890;
    public static final int release_to_refresh = 2131886891;
    public static final int remind_later = 2131886892;
    public static final int remind_later_info = 2131886893;
    public static final int reminders = 2131886894;
    public static final int remove_ads_now = 2131886895;
    public static final int remove_the_ads = 2131886897;
    public static final int request_storage_permission_message = 2131886898;
    public static final int request_user_to_allow_permission_from_settings = 2131886899;
    public static final int reset = 2131886900;
    public static final int restore = 2131886901;
    public static final int restore_in_progress = 2131886902;
    public static final int restore_in_progress1 = 2131886903;
    public static final int restore_now = 2131886904;
    public static final int resume_info = 2131886905;
    public static final int resume_transfer = 2131886906;
    public static final int retry = 2131886907;
    public static final int retry_info = 2131886908;
    public static final int review_your_selection = 2131886909;
    /**
     * Entry 0x345 (2131886917). The value just below it, 2131886916, belongs to a field declared
     * near the top of the class.
     */
    public static final int same_memos_device = 2131886917;
    public static final int saving = 2131886918;
    public static final int search_devices = 2131886919;
    public static final int search_hint = 2131886920;
    public static final int search_menu_title = 2131886921;
    public static final int searching = 2131886922;
    public static final int select_source_if_you = 2131886924;
    public static final int select_target_if_you = 2131886925;
    public static final int selected_items = 2131886926;
    public static final int selecting_category = 2131886927;
    public static final int send = 2131886928;
    public static final int send_info = 2131886929;
    public static final int send_locally = 2131886930;
    public static final int sender_activiation_code_directions = 2131886931;
    public static final int sender_qr_directions = 2131886932;
    public static final int sending = 2131886933;
    public static final int sent_successfully = 2131886934;
    public static final int set_your_message_app_as_default_sms_handler = 2131886937;
    public static final int setting_permission = 2131886938;
    public static final int settings = 2131886939;
    public static final int settings_camelcased = 2131886940;
    public static final int settings_info = 2131886941;
    public static final int settings_label = 2131886942;
    public static final int share_activation_code_description = 2131886943;
    public static final int share_files_remotely_to_other_devices_using_internet = 2131886944;
    public static final int share_nearby = 2131886945;
    public static final int share_remotely = 2131886946;
    public static final int sign_in = 2131886947;
    public static final int sign_out = 2131886948;
    public static final int sign_up = 2131886949;
    public static final int signout_btn = 2131886950;
    public static final int sim_not_supporting = 2131886951;
    public static final int skip = 2131886953;
    public static final int skip_btn = 2131886954;
    public static final int skipped = 2131886955;
    public static final int sms = 2131886956;
    public static final int sms_capability_transfer_app_install_message = 2131886957;
    public static final int sms_choose_protocol_hotspot_message = 2131886958;
    public static final int sms_choose_protocol_local_wifi_message = 2131886959;
    public static final int sms_read_and_write_permissions = 2131886960;
    public static final int sms_read_and_write_permissions_message = 2131886961;
    public static final int sms_receiver_qr_directions = 2131886962;
    public static final int sms_sender_qr_directions = 2131886963;
    public static final int some_videos_not_compatible = 2131886964;
    /**
     * source_colon (0x375) and source_colon_space (0x376) are separate entries, and so are
     * target_colon and target_colon_space at 0x38C and 0x38D. Each one's text is looked up on its
     * own.
     */
    public static final int source_colon = 2131886965;
    public static final int source_colon_space = 2131886966;
    public static final int space_available = 2131886967;
    public static final int space_available_info = 2131886968;
    public static final int space_required = 2131886969;
    public static final int space_required_info = 2131886970;
    public static final int splash_description = 2131886971;
    public static final int ssid_uncertain_popup_message = 2131886972;
    public static final int start = 2131886973;
    public static final int start_info = 2131886974;
    public static final int start_transfer = 2131886975;
    /**
     * Entry 0x380 (2131886976).
     */
    public static final int status_bar_notification_info_overflow = 2131886976;
    public static final int still_pending_actions_to = 2131886977;
    public static final int stop_backup = 2131886978;
    public static final int stop_restore = 2131886979;
    public static final int storage = 2131886980;
    public static final int storage_permission_for_receiver = 2131886981;
    public static final int storage_permission_for_sender = 2131886982;
    public static final int success = 2131886983;
    public static final int successful = 2131886984;
    public static final int sync_delete = 2131886985;
    public static final int tap_to_start_receiving = 2131886986;
    public static final int tap_to_start_transfer = 2131886987;
    public static final int target_colon = 2131886988;
    public static final int target_colon_space = 2131886989;
    public static final int terms_and_conditions_camelcased = 2131886990;
    public static final int test_internet_availability_with_host = 2131886991;
    public static final int text_files = 2131886992;
    public static final int text_internet_not_available = 2131886993;
    public static final int text_internet_warning = 2131886994;
    public static final int thanks_message = 2131886995;
    public static final int this_feature_ios7 = 2131886996;
    public static final int time_left = 2131886997;
    public static final int time_taken = 2131886998;
    public static final int title_account_update = 2131886999;
    /**
     * Entry 0x399. The title_activity_ fields run up to 0x3A2 with gaps. For example,
     * title_activity_backup_restore is 0x39A and title_activity_cloud_instances is 0x39B, but
     * title_activity_completion_caps2 at 0x39D is followed by title_activity_home at 0x39F.
     */
    public static final int title_activity_backup = 2131887001;
    public static final int title_activity_backup_restore = 2131887002;
    public static final int title_activity_cloud_instances = 2131887003;
    public static final int title_activity_cloud_settings = 2131887004;
    public static final int title_activity_completion_caps2 = 2131887005;
    public static final int title_activity_home = 2131887007;
    public static final int title_activity_pending_actions = 2131887008;
    public static final int title_activity_restore = 2131887009;
    public static final int title_bucket_selection_backup = 2131887011;
    public static final int title_bucket_selection_restore = 2131887012;
    public static final int title_cloud_restore = 2131887013;
    public static final int title_connect_to_hotspot = 2131887014;
    public static final int title_install_applications = 2131887017;
    public static final int title_not_enough_space = 2131887018;
    public static final int title_source_activity = 2131887020;
    public static final int title_source_activity_caps = 2131887021;
    public static final int title_source_activity_colon = 2131887022;
    public static final int title_source_qr_activity = 2131887023;
    public static final int title_target_activity = 2131887024;
    public static final int title_target_activity_caps = 2131887025;
    public static final int to_continue_please_enter_password_below = 2131887026;
    public static final int to_open_line = 2131887027;
    public static final int to_open_whatsapp = 2131887028;
    public static final int to_restore_whatsapp = 2131887030;
    public static final int today = 2131887031;
    public static final int total_time = 2131887033;
    public static final int transfer_files_to_nearby_devices_with_wifi_or_hotspot = 2131887034;
    public static final int transfer_in_progress = 2131887035;
    public static final int transfer_paused = 2131887036;
    public static final int transfer_successful = 2131887037;
    public static final int transfered_colon = 2131887038;
    public static final int trial = 2131887040;
    public static final int tryFirst = 2131887041;
    public static final int turn_on_hotspot = 2131887042;
    public static final int turn_on_your_location_services_to_proceed_further = 2131887043;
    public static final int tutorial = 2131887044;
    public static final int txt_add_file = 2131887045;
    public static final int uknown_error_occurred = 2131887046;
    public static final int unable_to_connect_with = 2131887048;
    public static final int unable_to_connect_with_host = 2131887049;
    public static final int unable_to_get_ip = 2131887050;
    public static final int unable_to_register_at_the_moment = 2131887051;
    public static final int unfortunately_disconnection_has_occurred_check_connection = 2131887052;
    public static final int unfortunately_hotspot_has_been_turn_off = 2131887053;
    public static final int uninstall = 2131887054;
    public static final int uninstall_whatsapp_then_restore = 2131887056;
    public static final int unverified = 2131887057;
    public static final int update_app_message = 2131887058;
    public static final int update_required = 2131887059;
    public static final int updating = 2131887060;
    public static final int upgrade_account = 2131887061;
    public static final int upload_settings = 2131887062;
    public static final int upload_settings_lable = 2131887063;
    public static final int upload_using = 2131887064;
    public static final int upload_using_wifi = 2131887065;
    public static final int upload_using_wifi_or = 2131887066;
    /**
     * usage_message1 (0x3DB) and usage_message2 (0x3DC) are adjacent independent entries.
     */
    public static final int usage_message1 = 2131887067;
    public static final int usage_message2 = 2131887068;
    public static final int use_existing_network = 2131887069;
    public static final int use_local_wifi = 2131887070;
    public static final int username = 2131887071;
    public static final int vaild_email = 2131887072;
    /**
     * Entry 0x3E1. The val_d_ prefix is shared by three fields at 0x3E1 to 0x3E3, and each must be
     * referenced with its exact spelling.
     */
    public static final int val_d_failed_to_trasfer = 2131887073;
    public static final int val_d_uninstalled_apps = 2131887074;
    public static final int val_d_videos_unsupported = 2131887075;
    public static final int verification_successful = 2131887076;
    public static final int verified = 2131887077;
    public static final int verify = 2131887078;
    public static final int video_fixed_and_saved_successfully = 2131887079;
    public static final int video_format_not_supported = 2131887080;
    public static final int videos = 2131887081;
    public static final int view = 2131887082;
    /**
     * Starts eight waiting IDs from 2131887083 (0x3EB) through waiting_for_source at 2131887090
     * (0x3F2), with no gaps.
     */
    public static final int waiting = 2131887083;
    public static final int waiting_for_action = 2131887084;
    public static final int waiting_for_connections = 2131887085;
    public static final int waiting_for_other_device_pause = 2131887086;
    public static final int waiting_for_permissions_from_target = 2131887087;
    public static final int waiting_for_receiver_device_to_respond = 2131887088;
    public static final int waiting_for_sms_permission_on_target = 2131887089;
    public static final int waiting_for_source = 2131887090;
    public static final int warning = 2131887091;
    public static final int we_will_ask_your_permission_before_accessing_any_data = 2131887092;
    public static final int whats_app_install_msg = 2131887094;
    public static final int whats_app_installed_msg = 2131887095;
    public static final int whatsapp_backup = 2131887097;
    public static final int whatsapp_installation_found = 2131887098;
    public static final int whatsapp_not_available_in_trial = 2131887099;
    public static final int whatsapp_restore = 2131887100;
    public static final int wifi = 2131887101;
    public static final int wifi_hotspot_not_connected = 2131887102;
    public static final int wifi_not_connected = 2131887103;
    public static final int word = 2131887104;
    public static final int would_like_to_access_your = 2131887105;
    public static final int wrong = 2131887106;
    public static final int wrong_password_of_network = 2131887107;
    /**
     * Entry 0x405 (2131887109). yes, declared near the top of the class, holds 0x404, so by value
     * that field comes just before this one.
     */
    public static final int yesterday = 2131887109;
    public static final int you_have_made_it = 2131887110;
    public static final int you_may_have_one_or_more_applications_to_install = 2131887111;
    public static final int you_may_have_one_or_more_applicationsandvideos_to_check = 2131887112;
    public static final int you_may_have_one_or_more_videos_to_fix = 2131887113;
    public static final int you_still_have_pending_actions = 2131887114;
    public static final int you_will_always_able_restore_unsintall_Line = 2131887115;
    public static final int you_will_always_able_restore_unsintall_whatsapp = 2131887116;
    public static final int your_device_connection_is_unknown = 2131887117;
    public static final int your_device_is_connected_to_the = 2131887118;
    public static final int your_device_is_not_connected_to_the_internet = 2131887119;
    public static final int your_feedback_is_important = 2131887120;
    /**
     * Starts the four zxing_ fields at 0x411 through 0x414.
     */
    public static final int zxing_app_name = 2131887121;
    public static final int zxing_button_ok = 2131887122;
    public static final int zxing_msg_camera_framework_bug = 2131887123;
    /**
     * Highest value in the class, 2131887124. It is 0x7F120414, entry 1044 counted from
     * Btn_AddMore, so every ID declared here lies between 0x7F120000 and 0x7F120414 with type byte
     * 0x12.
     */
    public static final int zxing_msg_default_status = 2131887124;
}
