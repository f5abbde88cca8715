/*
 * Holds a fixed table of named int constants that other code reads by field name; nothing here
 * computes or changes at run time. The type can't be instantiated or extended, so static field
 * access is the only way to use it. Names appear in ascending character order, and each value is
 * exactly one more than the value before it. The values run from 2131230767 at the first entry to
 * 2131231313 at the last, giving 547 distinct values with no gaps or repeats. Each field is a
 * compile-time constant, so readers get the number copied into their own code rather than a field
 * lookup.
 */
package calrador.photog.future.ir.visualizer;

/**
 * Marked final and given only a private constructor, so the class works purely as a namespace for
 * its static fields. Because the values rise by one in name order, the position of a name in the
 * sorted list fixes its value: inserting, removing or renaming an entry without renumbering would
 * break either the ordering or the one-step spacing shown below.
 */
public final class R$drawable {
    /**
     * Blocks construction from any other class; with the type also final, no instance or subclass
     * can exist, so every field is reached as R$drawable.name. The body is empty because there is
     * no per-instance state to set.
     */
    private R$drawable() {
    }

    /**
     * First entry and base of the numbering: any field's value equals 2131230767 plus the number
     * of entries above it. For example, abc_btn_default_mtrl_shape has nine entries above it and
     * holds 2131230776, and abc_vector_test has 79 above it and holds 2131230846. The name sorts
     * first because its second character 'a' comes before the 'b' of the abc_ names. Every field
     * is static final with a constant initializer, so Java treats it as a constant variable.
     * Reading it does not trigger class initialization, it can serve as a switch case label, and a
     * changed value reaches other classes only when they are recompiled.
     */
    public static final int aar_ic_pause = 2131230767;
    /**
     * Opens the abc_ run, which continues without a break through abc_vector_test: 79 entries
     * holding 2131230768 through 2131230846. Within the run, a name that is a prefix of another
     * sorts first, so abc_btn_check_material (2131230771) comes just before
     * abc_btn_check_material_anim (2131230772).
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230768;
    public static final int abc_action_bar_item_background_material = 2131230769;
    public static final int abc_btn_borderless_material = 2131230770;
    public static final int abc_btn_check_material = 2131230771;
    public static final int abc_btn_check_material_anim = 2131230772;
    /**
     * These names differ only in a zero-padded numeric suffix, and the padding keeps character
     * order equal to numeric order. For example, 000 sorts before 015, so the 000 entry takes
     * 2131230773 and the 015 entry takes 2131230774.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230773;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230774;
    public static final int abc_btn_colored_material = 2131230775;
    public static final int abc_btn_default_mtrl_shape = 2131230776;
    public static final int abc_btn_radio_material = 2131230777;
    public static final int abc_btn_radio_material_anim = 2131230778;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230779;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230780;
    /**
     * The five-digit suffixes follow the same rule: 00001 sorts before 00012, so these two take
     * 2131230781 and 2131230782 in that order.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230781;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230782;
    public static final int abc_cab_background_internal_bg = 2131230783;
    public static final int abc_cab_background_top_material = 2131230784;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230785;
    public static final int abc_control_background_material = 2131230786;
    public static final int abc_dialog_material_background = 2131230787;
    public static final int abc_edit_text_material = 2131230788;
    public static final int abc_ic_ab_back_material = 2131230789;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230790;
    public static final int abc_ic_clear_material = 2131230791;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230792;
    public static final int abc_ic_go_search_api_material = 2131230793;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230794;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230795;
    public static final int abc_ic_menu_overflow_material = 2131230796;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230797;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230798;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230799;
    public static final int abc_ic_search_api_material = 2131230800;
    public static final int abc_ic_voice_search_api_material = 2131230801;
    /**
     * The abc_ic_ names end here and abc_item_ names begin: after the shared "abc_i", 'c' sorts
     * before 't', so abc_ic_voice_search_api_material (2131230801) sits directly above
     * abc_item_background_holo_dark (2131230802).
     */
    public static final int abc_item_background_holo_dark = 2131230802;
    public static final int abc_item_background_holo_light = 2131230803;
    public static final int abc_list_divider_material = 2131230804;
    public static final int abc_list_divider_mtrl_alpha = 2131230805;
    public static final int abc_list_focused_holo = 2131230806;
    public static final int abc_list_longpressed_holo = 2131230807;
    public static final int abc_list_pressed_holo_dark = 2131230808;
    public static final int abc_list_pressed_holo_light = 2131230809;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230810;
    public static final int abc_list_selector_background_transition_holo_light = 2131230811;
    public static final int abc_list_selector_disabled_holo_dark = 2131230812;
    public static final int abc_list_selector_disabled_holo_light = 2131230813;
    public static final int abc_list_selector_holo_dark = 2131230814;
    public static final int abc_list_selector_holo_light = 2131230815;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230816;
    public static final int abc_popup_background_mtrl_mult = 2131230817;
    public static final int abc_ratingbar_indicator_material = 2131230818;
    public static final int abc_ratingbar_material = 2131230819;
    public static final int abc_ratingbar_small_material = 2131230820;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230821;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230822;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230823;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230824;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230825;
    public static final int abc_seekbar_thumb_material = 2131230826;
    public static final int abc_seekbar_tick_mark_material = 2131230827;
    public static final int abc_seekbar_track_material = 2131230828;
    public static final int abc_spinner_mtrl_am_alpha = 2131230829;
    public static final int abc_spinner_textfield_background_material = 2131230830;
    public static final int abc_star_black_48dp = 2131230831;
    public static final int abc_star_half_black_48dp = 2131230832;
    public static final int abc_switch_thumb_material = 2131230833;
    public static final int abc_switch_track_mtrl_alpha = 2131230834;
    public static final int abc_tab_indicator_material = 2131230835;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230836;
    /**
     * This entry and the three abc_text_select_handle_ entries sort ahead of every abc_textfield_
     * name. After "abc_text", the underscore (code 95) comes before 'f' (code 102), so
     * abc_text_select_handle_right_mtrl takes 2131230840 and abc_textfield_activated_mtrl_alpha
     * takes 2131230841.
     */
    public static final int abc_text_cursor_material = 2131230837;
    public static final int abc_text_select_handle_left_mtrl = 2131230838;
    public static final int abc_text_select_handle_middle_mtrl = 2131230839;
    public static final int abc_text_select_handle_right_mtrl = 2131230840;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230841;
    public static final int abc_textfield_default_mtrl_alpha = 2131230842;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230843;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230844;
    public static final int abc_textfield_search_material = 2131230845;
    public static final int abc_vector_test = 2131230846;
    /**
     * Opens the adivery_ run of 11 entries, 2131230847 through 2131230857. It follows every abc_
     * name because 'd' sorts after 'b' at the second character, and it precedes avd_ because 'd'
     * sorts before 'v'.
     */
    public static final int adivery_ic_close = 2131230847;
    public static final int adivery_ic_logo = 2131230848;
    public static final int adivery_ic_mute = 2131230849;
    public static final int adivery_ic_person = 2131230850;
    public static final int adivery_ic_star = 2131230851;
    public static final int adivery_ic_unmute = 2131230852;
    public static final int adivery_primary_button = 2131230853;
    public static final int adivery_secondary_button = 2131230854;
    public static final int adivery_skip_dialog_background = 2131230855;
    public static final int adivery_video_action_background = 2131230856;
    public static final int adivery_video_action_button_background = 2131230857;
    public static final int avd_hide_password = 2131230858;
    public static final int avd_show_password = 2131230859;
    /**
     * back_button and back_frame sort ahead of background_dark because, after "back", the
     * underscore (95) comes before 'g' (103). That places the three at 2131230860, 2131230861 and
     * 2131230862.
     */
    public static final int back_button = 2131230860;
    public static final int back_frame = 2131230861;
    public static final int background_dark = 2131230862;
    /**
     * backpod2, backward and backward_white follow in plain letter order ('p' before 'w'), and the
     * bare backward precedes backward_white because a prefix always sorts first. The three hold
     * 2131230863 through 2131230865.
     */
    public static final int backpod2 = 2131230863;
    public static final int backward = 2131230864;
    public static final int backward_white = 2131230865;
    public static final int baseline_aspect_ratio_24 = 2131230866;
    public static final int baseline_check_24 = 2131230867;
    public static final int bg_circle = 2131230868;
    public static final int bg_label_checked = 2131230869;
    public static final int bg_label_unchecked = 2131230870;
    public static final int bg_shadow = 2131230871;
    public static final int bitmap_backward = 2131230872;
    public static final int black_to_transparent = 2131230873;
    public static final int bordertype = 2131230874;
    /**
     * Opens the btn_ run of 8 entries, 2131230875 through 2131230882. Checkbox names precede radio
     * names because 'c' comes before 'r'.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230875;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230876;
    public static final int btn_checkbox_unchecked_mtrl = 2131230877;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230878;
    public static final int btn_radio_off_mtrl = 2131230879;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230880;
    public static final int btn_radio_on_mtrl = 2131230881;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230882;
    public static final int callcustom1 = 2131230883;
    /**
     * casset, casset_wheel and cassette show two rules at once. The bare prefix casset sorts first
     * (2131230884). Then casset_wheel (2131230885) sorts before cassette (2131230886), because at
     * the seventh character the underscore (95) comes before 't' (116).
     */
    public static final int casset = 2131230884;
    public static final int casset_wheel = 2131230885;
    public static final int cassette = 2131230886;
    public static final int color_pointer = 2131230887;
    /**
     * comment sorts before common_full_open_on_phone because the first difference is at the fifth
     * character, where 'e' comes before 'o'. They take 2131230888 and 2131230889.
     */
    public static final int comment = 2131230888;
    public static final int common_full_open_on_phone = 2131230889;
    /**
     * Opens a run of 18 common_google_signin_btn_ entries, 2131230890 through 2131230907. All
     * icon_ names sort before all text_ names ('i' before 't'), and within each half dark precedes
     * disabled, which precedes light.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230890;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230891;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230892;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230893;
    public static final int common_google_signin_btn_icon_disabled = 2131230894;
    public static final int common_google_signin_btn_icon_light = 2131230895;
    public static final int common_google_signin_btn_icon_light_focused = 2131230896;
    public static final int common_google_signin_btn_icon_light_normal = 2131230897;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230898;
    public static final int common_google_signin_btn_text_dark = 2131230899;
    public static final int common_google_signin_btn_text_dark_focused = 2131230900;
    public static final int common_google_signin_btn_text_dark_normal = 2131230901;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230902;
    public static final int common_google_signin_btn_text_disabled = 2131230903;
    public static final int common_google_signin_btn_text_light = 2131230904;
    public static final int common_google_signin_btn_text_light_focused = 2131230905;
    public static final int common_google_signin_btn_text_light_normal = 2131230906;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230907;
    public static final int covernoimage = 2131230908;
    public static final int cursor_move_icon_138703 = 2131230909;
    public static final int customactivityoncrash_error_image = 2131230910;
    /**
     * The five def_cover entries are adjacent, so today def_cover1 + k equals def_coverN for N = k
     * + 1 and k from 0 to 4. For example, def_cover1 + 2 = 2131230913 = def_cover3. That equality
     * comes only from their neighbouring places in the sorted list, and any name sorting between
     * them would break it.
     */
    public static final int def_cover1 = 2131230911;
    public static final int def_cover2 = 2131230912;
    public static final int def_cover3 = 2131230913;
    public static final int def_cover4 = 2131230914;
    public static final int def_cover5 = 2131230915;
    public static final int design_fab_background = 2131230916;
    public static final int design_ic_visibility = 2131230917;
    public static final int design_ic_visibility_off = 2131230918;
    public static final int design_password_eye = 2131230919;
    public static final int design_snackbar_background = 2131230920;
    public static final int disk = 2131230921;
    public static final int download_button = 2131230922;
    public static final int drawable_rounded_corners = 2131230923;
    /**
     * Opens the exo_ run, which continues without a break through exo_styled_controls_vr: 79
     * entries holding 2131230924 through 2131231002. Its subgroups appear in the order controls,
     * edit, ic, icon, notification, rounded and styled_controls, which is character order on the
     * text after the prefix.
     */
    public static final int exo_controls_fastforward = 2131230924;
    public static final int exo_controls_fullscreen_enter = 2131230925;
    public static final int exo_controls_fullscreen_exit = 2131230926;
    public static final int exo_controls_next = 2131230927;
    public static final int exo_controls_pause = 2131230928;
    public static final int exo_controls_play = 2131230929;
    public static final int exo_controls_previous = 2131230930;
    public static final int exo_controls_repeat_all = 2131230931;
    public static final int exo_controls_repeat_off = 2131230932;
    public static final int exo_controls_repeat_one = 2131230933;
    public static final int exo_controls_rewind = 2131230934;
    public static final int exo_controls_shuffle_off = 2131230935;
    public static final int exo_controls_shuffle_on = 2131230936;
    public static final int exo_controls_vr = 2131230937;
    public static final int exo_edit_mode_logo = 2131230938;
    /**
     * exo_ic_ names come before every exo_icon_ name because, after "exo_ic", the underscore (95)
     * sorts before 'o' (111). So exo_ic_subtitle_on (2131230955) is immediately followed by
     * exo_icon_circular_play (2131230956).
     */
    public static final int exo_ic_audiotrack = 2131230939;
    public static final int exo_ic_check = 2131230940;
    public static final int exo_ic_chevron_left = 2131230941;
    public static final int exo_ic_chevron_right = 2131230942;
    public static final int exo_ic_default_album_image = 2131230943;
    public static final int exo_ic_forward = 2131230944;
    public static final int exo_ic_fullscreen_enter = 2131230945;
    public static final int exo_ic_fullscreen_exit = 2131230946;
    public static final int exo_ic_pause_circle_filled = 2131230947;
    public static final int exo_ic_play_circle_filled = 2131230948;
    public static final int exo_ic_rewind = 2131230949;
    public static final int exo_ic_settings = 2131230950;
    public static final int exo_ic_skip_next = 2131230951;
    public static final int exo_ic_skip_previous = 2131230952;
    public static final int exo_ic_speed = 2131230953;
    public static final int exo_ic_subtitle_off = 2131230954;
    public static final int exo_ic_subtitle_on = 2131230955;
    public static final int exo_icon_circular_play = 2131230956;
    public static final int exo_icon_fastforward = 2131230957;
    public static final int exo_icon_fullscreen_enter = 2131230958;
    public static final int exo_icon_fullscreen_exit = 2131230959;
    public static final int exo_icon_next = 2131230960;
    public static final int exo_icon_pause = 2131230961;
    public static final int exo_icon_play = 2131230962;
    public static final int exo_icon_previous = 2131230963;
    public static final int exo_icon_repeat_all = 2131230964;
    public static final int exo_icon_repeat_off = 2131230965;
    public static final int exo_icon_repeat_one = 2131230966;
    public static final int exo_icon_rewind = 2131230967;
    public static final int exo_icon_shuffle_off = 2131230968;
    public static final int exo_icon_shuffle_on = 2131230969;
    public static final int exo_icon_stop = 2131230970;
    public static final int exo_icon_vr = 2131230971;
    /**
     * exo_notification_ holds 8 entries, 2131230972 through 2131230979. The subgroup ends with
     * small_icon and then stop, because 'm' sorts before 't' after the shared 's'.
     */
    public static final int exo_notification_fastforward = 2131230972;
    public static final int exo_notification_next = 2131230973;
    public static final int exo_notification_pause = 2131230974;
    public static final int exo_notification_play = 2131230975;
    public static final int exo_notification_previous = 2131230976;
    public static final int exo_notification_rewind = 2131230977;
    public static final int exo_notification_small_icon = 2131230978;
    public static final int exo_notification_stop = 2131230979;
    public static final int exo_rounded_rectangle = 2131230980;
    /**
     * exo_styled_controls_ is the last exo_ subgroup: 22 entries from 2131230981 to 2131231002. It
     * sorts after exo_rounded_rectangle (2131230980) because 's' comes after 'r'.
     */
    public static final int exo_styled_controls_audiotrack = 2131230981;
    public static final int exo_styled_controls_check = 2131230982;
    public static final int exo_styled_controls_fastforward = 2131230983;
    public static final int exo_styled_controls_fullscreen_enter = 2131230984;
    public static final int exo_styled_controls_fullscreen_exit = 2131230985;
    public static final int exo_styled_controls_next = 2131230986;
    public static final int exo_styled_controls_overflow_hide = 2131230987;
    public static final int exo_styled_controls_overflow_show = 2131230988;
    public static final int exo_styled_controls_pause = 2131230989;
    public static final int exo_styled_controls_play = 2131230990;
    public static final int exo_styled_controls_previous = 2131230991;
    public static final int exo_styled_controls_repeat_all = 2131230992;
    public static final int exo_styled_controls_repeat_off = 2131230993;
    public static final int exo_styled_controls_repeat_one = 2131230994;
    public static final int exo_styled_controls_rewind = 2131230995;
    public static final int exo_styled_controls_settings = 2131230996;
    public static final int exo_styled_controls_shuffle_off = 2131230997;
    public static final int exo_styled_controls_shuffle_on = 2131230998;
    public static final int exo_styled_controls_speed = 2131230999;
    public static final int exo_styled_controls_subtitle_off = 2131231000;
    public static final int exo_styled_controls_subtitle_on = 2131231001;
    public static final int exo_styled_controls_vr = 2131231002;
    public static final int flag = 2131231003;
    /**
     * forward, forward_white and forwardinsta take 2131231004, 2131231005 and 2131231006. The bare
     * prefix comes first, and the underscore (95) sorts before 'i' (105), so forward_white comes
     * ahead of forwardinsta.
     */
    public static final int forward = 2131231004;
    public static final int forward_white = 2131231005;
    public static final int forwardinsta = 2131231006;
    /**
     * Digit suffixes order these two the same way as numbers, since both are single digits: fp1 is
     * 2131231007 and fp2 is 2131231008.
     */
    public static final int fp1 = 2131231007;
    public static final int fp2 = 2131231008;
    public static final int frame = 2131231009;
    public static final int glass = 2131231010;
    public static final int googleg_disabled_color_18 = 2131231011;
    public static final int googleg_standard_color_18 = 2131231012;
    public static final int gradient = 2131231013;
    /**
     * half, half_circle_mask2, half_mask and halftoprect run from 2131231014 to 2131231017. Both
     * underscore names precede halftoprect because the underscore (95) sorts before 't', and
     * half_circle precedes half_mask because 'c' comes before 'm'.
     */
    public static final int half = 2131231014;
    public static final int half_circle_mask2 = 2131231015;
    public static final int half_mask = 2131231016;
    public static final int halftoprect = 2131231017;
    public static final int heart = 2131231018;
    public static final int highlight_transparent = 2131231019;
    public static final int home3 = 2131231020;
    public static final int hyphen_circle = 2131231021;
    /**
     * Opens the ic_ run of 83 entries, 2131231022 through 2131231104, ending at ic_visualizer.
     * Every ic_ name sorts before every icon_ name because, after "ic", the underscore (95) comes
     * before 'o' (111). So icon_check_24 directly follows at 2131231105.
     */
    public static final int ic_add_circle = 2131231022;
    public static final int ic_airplay = 2131231023;
    public static final int ic_animation_24 = 2131231024;
    /**
     * Eleven ic_appintro_ entries follow, 2131231025 through 2131231035. Their fab_ subgroup (five
     * names) sits between done and indicator by plain letter order.
     */
    public static final int ic_appintro_arrow = 2131231025;
    public static final int ic_appintro_done = 2131231026;
    public static final int ic_appintro_fab_background = 2131231027;
    public static final int ic_appintro_fab_done = 2131231028;
    public static final int ic_appintro_fab_next = 2131231029;
    public static final int ic_appintro_fab_selected = 2131231030;
    public static final int ic_appintro_fab_skip = 2131231031;
    public static final int ic_appintro_indicator = 2131231032;
    public static final int ic_appintro_next = 2131231033;
    public static final int ic_appintro_ripple = 2131231034;
    public static final int ic_appintro_skip = 2131231035;
    public static final int ic_arrow_back_black_24 = 2131231036;
    public static final int ic_backgroundg = 2131231037;
    public static final int ic_baseline_content_cut_24 = 2131231038;
    public static final int ic_baseline_help_24 = 2131231039;
    public static final int ic_baseline_image_24 = 2131231040;
    public static final int ic_baseline_more_svg = 2131231041;
    public static final int ic_baseline_settings_24 = 2131231042;
    public static final int ic_baseline_share_24 = 2131231043;
    public static final int ic_baseline_storage_24 = 2131231044;
    public static final int ic_baseline_subtitles_24 = 2131231045;
    public static final int ic_baseline_volume_off_svg = 2131231046;
    public static final int ic_baseline_volume_up_svg = 2131231047;
    public static final int ic_clear_black_24 = 2131231048;
    public static final int ic_clock_black_24dp = 2131231049;
    public static final int ic_close = 2131231050;
    public static final int ic_drum = 2131231051;
    public static final int ic_edition = 2131231052;
    public static final int ic_effect = 2131231053;
    public static final int ic_export = 2131231054;
    public static final int ic_filter = 2131231055;
    public static final int ic_fullscreen_black_24dp = 2131231056;
    public static final int ic_fullscreen_exit_black_24dp = 2131231057;
    public static final int ic_heart_s = 2131231058;
    public static final int ic_horizontal_resize_option = 2131231059;
    public static final int ic_image = 2131231060;
    public static final int ic_insta = 2131231061;
    public static final int ic_iran_flag = 2131231062;
    public static final int ic_keyboard_black_24dp = 2131231063;
    public static final int ic_lang = 2131231064;
    public static final int ic_laptop = 2131231065;
    public static final int ic_lrc_backward = 2131231066;
    public static final int ic_lyrics = 2131231067;
    /**
     * Seven ic_m3_ and ic_mtrl_ entries sit together, 2131231068 through 2131231074. All ic_m3_
     * names come first because the digit '3' (51) sorts before any lowercase letter such as 't'.
     */
    public static final int ic_m3_chip_check = 2131231068;
    public static final int ic_m3_chip_checked_circle = 2131231069;
    public static final int ic_m3_chip_close = 2131231070;
    public static final int ic_mtrl_checked_circle = 2131231071;
    public static final int ic_mtrl_chip_checked_black = 2131231072;
    public static final int ic_mtrl_chip_checked_circle = 2131231073;
    public static final int ic_mtrl_chip_close_circle = 2131231074;
    /**
     * ic_music (2131231075) precedes ic_music_trimmer (2131231076) by the prefix rule. The next
     * group starts with ic_pakistan because 'p' follows 'm'.
     */
    public static final int ic_music = 2131231075;
    public static final int ic_music_trimmer = 2131231076;
    public static final int ic_pakistan = 2131231077;
    public static final int ic_palette = 2131231078;
    /**
     * In this stretch ic_pause, ic_pause_blue, ic_picture, ic_play, ic_play_arrow and ic_play_blue
     * hold 2131231079 through 2131231084. Each bare name precedes its underscored forms, and 'a'
     * before 'b' puts play_arrow ahead of play_blue.
     */
    public static final int ic_pause = 2131231079;
    public static final int ic_pause_blue = 2131231080;
    public static final int ic_picture = 2131231081;
    public static final int ic_play = 2131231082;
    public static final int ic_play_arrow = 2131231083;
    public static final int ic_play_blue = 2131231084;
    public static final int ic_record = 2131231085;
    public static final int ic_refresh = 2131231086;
    public static final int ic_remove_circle = 2131231087;
    public static final int ic_replay_black_24dp = 2131231088;
    public static final int ic_roundheart = 2131231089;
    public static final int ic_search_black_24 = 2131231090;
    public static final int ic_sort = 2131231091;
    public static final int ic_sticker = 2131231092;
    public static final int ic_stop_svgrepo_com = 2131231093;
    public static final int ic_tag_back_opacity = 2131231094;
    public static final int ic_threedot = 2131231095;
    /**
     * ic_time (2131231096) comes before ic_timeline and ic_timer by the prefix rule. Those two
     * then order by their sixth-character letters, 'l' before 'r', giving 2131231097 and
     * 2131231098.
     */
    public static final int ic_time = 2131231096;
    public static final int ic_timeline = 2131231097;
    public static final int ic_timer = 2131231098;
    public static final int ic_transition = 2131231099;
    public static final int ic_ua_flag = 2131231100;
    public static final int ic_uk_flag = 2131231101;
    public static final int ic_vertical_resizing_option = 2131231102;
    public static final int ic_video = 2131231103;
    public static final int ic_visualizer = 2131231104;
    /**
     * Opens the icon_ run of 9 entries, 2131231105 through 2131231113. The three icon_dark_bg_
     * names sit between check and delete because, after 'd', 'a' comes before 'e'.
     */
    public static final int icon_check_24 = 2131231105;
    public static final int icon_dark_bg_backward = 2131231106;
    public static final int icon_dark_bg_forward = 2131231107;
    public static final int icon_dark_bg_pause = 2131231108;
    public static final int icon_delete_24 = 2131231109;
    public static final int icon_drag_24 = 2131231110;
    public static final int icon_edit_pen_24 = 2131231111;
    public static final int icon_lock_24 = 2131231112;
    public static final int icon_timer_24 = 2131231113;
    public static final int image_old_vinyl_disk = 2131231114;
    public static final int image_vinyl = 2131231115;
    /**
     * light0 through light4 are adjacent at 2131231116 through 2131231120. For now, light0 + n
     * matches lightN for n from 0 to 4, but that holds only while no other name sorts among them.
     */
    public static final int light0 = 2131231116;
    public static final int light1 = 2131231117;
    public static final int light2 = 2131231118;
    public static final int light3 = 2131231119;
    public static final int light4 = 2131231120;
    public static final int like = 2131231121;
    public static final int liveicon = 2131231122;
    public static final int livetime = 2131231123;
    public static final int lunamain = 2131231124;
    /**
     * Opens the m3_ run of 11 entries, 2131231125 through 2131231135. It comes before maskr and
     * the material_ names because the digit '3' (51) sorts before 'a' (97).
     */
    public static final int m3_appbar_background = 2131231125;
    public static final int m3_avd_hide_password = 2131231126;
    public static final int m3_avd_show_password = 2131231127;
    public static final int m3_password_eye = 2131231128;
    public static final int m3_popupmenu_background_overlay = 2131231129;
    public static final int m3_radiobutton_ripple = 2131231130;
    public static final int m3_selection_control_ripple = 2131231131;
    public static final int m3_tabs_background = 2131231132;
    public static final int m3_tabs_line_indicator = 2131231133;
    public static final int m3_tabs_rounded_line_indicator = 2131231134;
    public static final int m3_tabs_transparent_background = 2131231135;
    /**
     * maskr sits alone between the m3_ and material_ runs at 2131231136, since "mas" sorts before
     * "mat".
     */
    public static final int maskr = 2131231136;
    /**
     * Opens the material_ run of 10 entries, 2131231137 through 2131231146. The four
     * keyboard_arrow_ names order as left, next, previous and right by letter.
     */
    public static final int material_cursor_drawable = 2131231137;
    public static final int material_ic_calendar_black_24dp = 2131231138;
    public static final int material_ic_clear_black_24dp = 2131231139;
    public static final int material_ic_edit_black_24dp = 2131231140;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231141;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231142;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231143;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231144;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231145;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231146;
    public static final int micblue = 2131231147;
    public static final int microphone = 2131231148;
    public static final int middle_disk = 2131231149;
    /**
     * min_telegram (2131231150) precedes mini_whatsapp (2131231151) because, after "min", the
     * underscore (95) sorts before 'i' (105).
     */
    public static final int min_telegram = 2131231150;
    public static final int mini_whatsapp = 2131231151;
    public static final int more = 2131231152;
    /**
     * Opens the mtrl_ run of 37 entries, 2131231153 through mtrl_tabs_default_indicator at
     * 2131231189. It follows more because 'o' sorts before 't' at the second character.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131231153;
    /**
     * Ten mtrl_checkbox_button entries follow, 2131231154 through 2131231163. The bare name comes
     * first, then checked_unchecked, then all icon_ forms, with unchecked_checked last because 'u'
     * sorts after 'i'.
     */
    public static final int mtrl_checkbox_button = 2131231154;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131231155;
    public static final int mtrl_checkbox_button_icon = 2131231156;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231157;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231158;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231159;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231160;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231161;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231162;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231163;
    public static final int mtrl_dialog_background = 2131231164;
    public static final int mtrl_dropdown_arrow = 2131231165;
    public static final int mtrl_ic_arrow_drop_down = 2131231166;
    public static final int mtrl_ic_arrow_drop_up = 2131231167;
    public static final int mtrl_ic_cancel = 2131231168;
    public static final int mtrl_ic_check_mark = 2131231169;
    public static final int mtrl_ic_checkbox_checked = 2131231170;
    public static final int mtrl_ic_checkbox_unchecked = 2131231171;
    public static final int mtrl_ic_error = 2131231172;
    public static final int mtrl_ic_indeterminate = 2131231173;
    public static final int mtrl_navigation_bar_item_background = 2131231174;
    public static final int mtrl_popupmenu_background = 2131231175;
    public static final int mtrl_popupmenu_background_overlay = 2131231176;
    /**
     * Ten mtrl_switch_thumb entries hold 2131231177 through 2131231186, and the two
     * mtrl_switch_track entries follow at 2131231187 and 2131231188. State words order as checked,
     * pressed and unchecked by their first letters.
     */
    public static final int mtrl_switch_thumb = 2131231177;
    public static final int mtrl_switch_thumb_checked = 2131231178;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231179;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231180;
    public static final int mtrl_switch_thumb_pressed = 2131231181;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231182;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231183;
    public static final int mtrl_switch_thumb_unchecked = 2131231184;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231185;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231186;
    public static final int mtrl_switch_track = 2131231187;
    public static final int mtrl_switch_track_decoration = 2131231188;
    public static final int mtrl_tabs_default_indicator = 2131231189;
    public static final int musicnote = 2131231190;
    public static final int navigation_empty_icon = 2131231191;
    /**
     * Eleven notification_ entries hold 2131231192 through 2131231202.
     * notify_panel_notification_icon_bg follows at 2131231203 because, after "notif", 'i' sorts
     * before 'y'.
     */
    public static final int notification_action_background = 2131231192;
    public static final int notification_bg = 2131231193;
    public static final int notification_bg_low = 2131231194;
    public static final int notification_bg_low_normal = 2131231195;
    public static final int notification_bg_low_pressed = 2131231196;
    public static final int notification_bg_normal = 2131231197;
    public static final int notification_bg_normal_pressed = 2131231198;
    public static final int notification_icon_background = 2131231199;
    public static final int notification_template_icon_bg = 2131231200;
    public static final int notification_template_icon_low_bg = 2131231201;
    public static final int notification_tile_bg = 2131231202;
    public static final int notify_panel_notification_icon_bg = 2131231203;
    public static final int pattern = 2131231204;
    public static final int pause = 2131231205;
    public static final int pause_white = 2131231206;
    public static final int play = 2131231207;
    /**
     * pod_cast_half_circle (2131231208) precedes podcast1 (2131231209) because, after "pod", the
     * underscore (95) sorts before 'c' (99).
     */
    public static final int pod_cast_half_circle = 2131231208;
    public static final int podcast1 = 2131231209;
    public static final int radiojavan = 2131231210;
    public static final int rainblack = 2131231211;
    public static final int realhalftoprect = 2131231212;
    public static final int rectangle_glass2 = 2131231213;
    public static final int replay = 2131231214;
    public static final int rj_below_tag = 2131231215;
    public static final int rj_below_tag_light = 2131231216;
    public static final int round = 2131231217;
    public static final int russian = 2131231218;
    public static final int screenphone2 = 2131231219;
    /**
     * Six shape_ entries hold 2131231220 through 2131231225. shapes_svgrepo_com comes after them
     * at 2131231226 because the underscore sorts before 's' at the sixth character.
     */
    public static final int shape_border = 2131231220;
    public static final int shape_circle_cut_button_pink_to_red = 2131231221;
    public static final int shape_player_border = 2131231222;
    public static final int shape_round_circle_purple_back_button = 2131231223;
    public static final int shape_shadow = 2131231224;
    public static final int shape_start_button_light_blue_pink = 2131231225;
    public static final int shapes_svgrepo_com = 2131231226;
    /**
     * speaker and speaker_white take 2131231227 and 2131231228 by the prefix rule. splash follows
     * because 'l' sorts after 'e'.
     */
    public static final int speaker = 2131231227;
    public static final int speaker_white = 2131231228;
    public static final int splash = 2131231229;
    public static final int star_400px = 2131231230;
    public static final int star_gray_400px = 2131231231;
    public static final int telegram = 2131231232;
    public static final int test_level_drawable = 2131231233;
    /**
     * Opens the theme_cover_ run of 54 entries, 2131231234 through theme_cover_yad at 2131231287.
     * bottom_lyrics precedes bottom_lyrics_beat by the prefix rule.
     */
    public static final int theme_cover_bottom_lyrics = 2131231234;
    public static final int theme_cover_bottom_lyrics_beat = 2131231235;
    public static final int theme_cover_callscreen = 2131231236;
    /**
     * Here digits sort before the underscore: circle2 (2131231237) comes ahead of
     * circle_progress_circle (2131231238) because '2' (50) precedes '_' (95). That is the reverse
     * of the underscore-before-letter cases elsewhere.
     */
    public static final int theme_cover_circle2 = 2131231237;
    public static final int theme_cover_circle_progress_circle = 2131231238;
    public static final int theme_cover_circle_smooth_one_side = 2131231239;
    public static final int theme_cover_crosscir = 2131231240;
    public static final int theme_cover_darkcir = 2131231241;
    public static final int theme_cover_energy = 2131231242;
    public static final int theme_cover_feinor = 2131231243;
    public static final int theme_cover_frame = 2131231244;
    public static final int theme_cover_freedom = 2131231245;
    public static final int theme_cover_ghoghnoos = 2131231246;
    public static final int theme_cover_half_screen_cover_with_round_corner = 2131231247;
    public static final int theme_cover_hope = 2131231248;
    public static final int theme_cover_hopeboard = 2131231249;
    public static final int theme_cover_horizontal = 2131231250;
    public static final int theme_cover_horizontal_line_pod = 2131231251;
    public static final int theme_cover_insta_player = 2131231252;
    public static final int theme_cover_instatheme = 2131231253;
    public static final int theme_cover_iphone_player = 2131231254;
    public static final int theme_cover_karma = 2131231255;
    public static final int theme_cover_levi = 2131231256;
    public static final int theme_cover_lightline = 2131231257;
    public static final int theme_cover_line2 = 2131231258;
    /**
     * line2, lines and linesoft hold 2131231258 through 2131231260. The digit sorts before 's',
     * and lines precedes linesoft by the prefix rule.
     */
    public static final int theme_cover_lines = 2131231259;
    public static final int theme_cover_linesoft = 2131231260;
    public static final int theme_cover_lite_round = 2131231261;
    public static final int theme_cover_mainboard = 2131231262;
    public static final int theme_cover_man = 2131231263;
    public static final int theme_cover_newboard = 2131231264;
    public static final int theme_cover_newlight = 2131231265;
    public static final int theme_cover_newtheme3d = 2131231266;
    public static final int theme_cover_phonestory1 = 2131231267;
    public static final int theme_cover_pinkboard = 2131231268;
    /**
     * The same underscore rule used for pod_cast_half_circle and podcast1 applies here:
     * pod_cast_half_circle_profile (2131231269) precedes podcast_one (2131231270).
     */
    public static final int theme_cover_pod_cast_half_circle_profile = 2131231269;
    public static final int theme_cover_podcast_one = 2131231270;
    public static final int theme_cover_podsimpleone = 2131231271;
    public static final int theme_cover_redcir = 2131231272;
    public static final int theme_cover_redcrossline = 2131231273;
    public static final int theme_cover_ripple = 2131231274;
    public static final int theme_cover_simple_pod2 = 2131231275;
    public static final int theme_cover_simple_square = 2131231276;
    public static final int theme_cover_storycir = 2131231277;
    public static final int theme_cover_storyh = 2131231278;
    public static final int theme_cover_tap = 2131231279;
    /**
     * tap (2131231279) precedes tape_cassette (2131231280) by the prefix rule. toptodown and
     * toptodown_liteplayer follow the same way at 2131231281 and 2131231282.
     */
    public static final int theme_cover_tape_cassette = 2131231280;
    public static final int theme_cover_toptodown = 2131231281;
    public static final int theme_cover_toptodown_liteplayer = 2131231282;
    public static final int theme_cover_try = 2131231283;
    public static final int theme_cover_ttlred = 2131231284;
    public static final int theme_cover_twoline = 2131231285;
    public static final int theme_cover_vinyl = 2131231286;
    public static final int theme_cover_yad = 2131231287;
    /**
     * The two theme_lyrics_ entries come after every theme_cover_ name because 'c' sorts before
     * 'l'. They take 2131231288 and 2131231289.
     */
    public static final int theme_lyrics_scale_from_top = 2131231288;
    public static final int theme_lyrics_title = 2131231289;
    public static final int tooltip_frame_dark = 2131231290;
    public static final int tooltip_frame_light = 2131231291;
    public static final int tour_browser1_sort = 2131231292;
    public static final int tour_browser2_deepsearch = 2131231293;
    /**
     * Opens the ucrop_ run of 19 entries, 2131231294 through 2131231312. ucrop_crop sorts before
     * all ucrop_ic_ names ('c' before 'i'), and ucrop_rotate, ucrop_scale and the later names
     * follow because 'r', 's', 'v' and 'w' all come after 'i'.
     */
    public static final int ucrop_crop = 2131231294;
    public static final int ucrop_ic_angle = 2131231295;
    public static final int ucrop_ic_crop = 2131231296;
    public static final int ucrop_ic_crop_unselected = 2131231297;
    public static final int ucrop_ic_cross = 2131231298;
    public static final int ucrop_ic_done = 2131231299;
    public static final int ucrop_ic_next = 2131231300;
    public static final int ucrop_ic_reset = 2131231301;
    public static final int ucrop_ic_rotate = 2131231302;
    public static final int ucrop_ic_rotate_unselected = 2131231303;
    public static final int ucrop_ic_scale = 2131231304;
    public static final int ucrop_ic_scale_unselected = 2131231305;
    public static final int ucrop_rotate = 2131231306;
    public static final int ucrop_scale = 2131231307;
    public static final int ucrop_shadow_upside = 2131231308;
    public static final int ucrop_vector_ic_crop = 2131231309;
    public static final int ucrop_vector_loader = 2131231310;
    public static final int ucrop_vector_loader_animated = 2131231311;
    public static final int ucrop_wrapper_controls_shape = 2131231312;
    /**
     * Last entry and top of the range: 2131231313 = 2131230767 + 546, so the table holds 547
     * values. Every value is positive and well below Integer.MAX_VALUE (2147483647), so none
     * overflows int. Because no two values are equal, each number maps back to exactly one name in
     * the table.
     */
    public static final int whiteheart = 2131231313;
}
