/*
 * Holds fixed integer identifiers as public static final int constants, grouped by kind into three
 * nested classes for views, strings and drawables, and has no behaviour of its own. Each group
 * keeps its values in its own numeric band (2131165xxx for views, 2131427xxx for strings,
 * 2131099xxx for drawables), so no value is shared between two groups. Within each group, the
 * values rise in declaration order, and the names are listed in character-code order. Every field
 * is a compile-time constant, so the Java compiler copies the number into each class that reads
 * it. A changed value here reaches those callers only after they are recompiled as well.
 */
package com.prirovia.ocardscommon;

/**
 * Serves only as a namespace for the three nested groups, so callers write the group name before
 * the constant, as in Res.ViewIds.title or Res.StringIds.app_name; the same name can appear in two
 * groups with different values, as icon does in ViewIds (2131165252) and DrawableIds (2131099732).
 */
public final class Res
{
    /**
     * View identifiers run upward from 2131165190 to 2131165356 but are not consecutive, for
     * example alertTitle is 2131165210 and async is 2131165213, so a value cannot be reached by
     * adding an offset to action_bar. Names sort by character code, so capitals and digits come
     * before lower case and underscores: imgIcon precedes imgdelete, listMode precedes list_item,
     * and text2 precedes textSpacerNoButtons.
     */
    public static final class ViewIds
    {
        /**
         * The lowest view value; every other entry in this group is larger, up to wrap_content at
         * 2131165356.
         */
        public static final int action_bar = 2131165190;
        public static final int action_bar_activity_content = 2131165191;
        public static final int action_bar_container = 2131165192;
        public static final int action_bar_root = 2131165193;
        public static final int action_bar_spinner = 2131165194;
        public static final int action_bar_subtitle = 2131165195;
        public static final int action_bar_title = 2131165196;
        public static final int action_container = 2131165197;
        public static final int action_context_bar = 2131165198;
        public static final int action_divider = 2131165199;
        public static final int action_image = 2131165200;
        public static final int action_menu_divider = 2131165201;
        public static final int action_menu_presenter = 2131165202;
        public static final int action_mode_bar = 2131165203;
        public static final int action_mode_bar_stub = 2131165204;
        public static final int action_mode_close_button = 2131165205;
        public static final int action_text = 2131165206;
        public static final int actions = 2131165207;
        public static final int activity_chooser_view_content = 2131165208;
        public static final int add = 2131165209;
        public static final int alertTitle = 2131165210;
        public static final int async = 2131165213;
        public static final int barrier = 2131165214;
        public static final int blocking = 2131165216;
        public static final int bottom = 2131165217;
        public static final int buttonPanel = 2131165218;
        public static final int chains = 2131165222;
        public static final int checkbox = 2131165223;
        public static final int chronometer = 2131165224;
        public static final int content = 2131165228;
        public static final int contentPanel = 2131165229;
        public static final int custom = 2131165230;
        public static final int customPanel = 2131165231;
        public static final int decor_content_parent = 2131165232;
        public static final int default_activity_button = 2131165233;
        public static final int dimensions = 2131165234;
        public static final int direct = 2131165235;
        public static final int edit_query = 2131165237;
        public static final int end = 2131165239;
        public static final int expand_activities_button = 2131165240;
        public static final int expanded_menu = 2131165241;
        public static final int forever = 2131165245;
        public static final int gone = 2131165248;
        public static final int group_divider = 2131165249;
        public static final int home = 2131165250;
        public static final int icon = 2131165252;
        public static final int icon_group = 2131165253;
        public static final int image = 2131165255;
        public static final int imgIcon = 2131165256;
        public static final int imgdelete = 2131165257;
        public static final int info = 2131165258;
        public static final int invisible = 2131165259;
        public static final int italic = 2131165260;
        public static final int left = 2131165261;
        public static final int line1 = 2131165262;
        public static final int line3 = 2131165263;
        public static final int listMode = 2131165264;
        public static final int list_item = 2131165265;
        public static final int mainLayout = 2131165266;
        public static final int message = 2131165267;
        public static final int multiply = 2131165269;
        public static final int none = 2131165271;
        public static final int normal = 2131165272;
        public static final int notification_background = 2131165273;
        public static final int notification_main_column = 2131165274;
        public static final int notification_main_column_container = 2131165275;
        public static final int packed = 2131165276;
        public static final int parent = 2131165277;
        public static final int parentPanel = 2131165278;
        public static final int percent = 2131165279;
        public static final int progress_circular = 2131165281;
        public static final int progress_horizontal = 2131165282;
        public static final int radio = 2131165283;
        public static final int right = 2131165284;
        public static final int right_icon = 2131165285;
        public static final int right_side = 2131165286;
        public static final int screen = 2131165288;
        public static final int scrollIndicatorDown = 2131165289;
        public static final int scrollIndicatorUp = 2131165290;
        public static final int scrollView = 2131165291;
        public static final int search_badge = 2131165292;
        public static final int search_bar = 2131165293;
        public static final int search_button = 2131165294;
        public static final int search_close_btn = 2131165295;
        public static final int search_edit_frame = 2131165296;
        public static final int search_go_btn = 2131165297;
        public static final int search_mag_icon = 2131165298;
        public static final int search_plate = 2131165299;
        public static final int search_src_text = 2131165300;
        public static final int search_voice_btn = 2131165301;
        public static final int select_dialog_listview = 2131165302;
        public static final int shortcut = 2131165303;
        public static final int spacer = 2131165307;
        public static final int split_action_bar = 2131165319;
        public static final int spread = 2131165320;
        public static final int spread_inside = 2131165321;
        public static final int src_atop = 2131165322;
        public static final int src_in = 2131165323;
        public static final int src_over = 2131165324;
        public static final int standard = 2131165325;
        public static final int start = 2131165326;
        public static final int submenuarrow = 2131165327;
        public static final int submit_area = 2131165328;
        public static final int tabMode = 2131165331;
        public static final int tag_transition_group = 2131165332;
        public static final int tag_unhandled_key_event_manager = 2131165333;
        public static final int tag_unhandled_key_listeners = 2131165334;
        public static final int text = 2131165335;
        public static final int text2 = 2131165337;
        public static final int textSpacerNoButtons = 2131165339;
        public static final int textSpacerNoTitle = 2131165340;
        public static final int time = 2131165341;
        public static final int title = 2131165342;
        public static final int titleDividerNoCustom = 2131165343;
        public static final int title_template = 2131165344;
        public static final int top = 2131165346;
        public static final int topPanel = 2131165347;
        public static final int txtTitle = 2131165348;
        public static final int uniform = 2131165349;
        public static final int up = 2131165350;
        public static final int wrap = 2131165355;
        public static final int wrap_content = 2131165356;
    }

    /**
     * String identifiers run upward from 2131427328 to 2131427379 and are consecutive except for
     * one step of two, where dont_allow is 2131427373 and quit_button is 2131427375.
     */
    public static final class StringIds
    {
        /**
         * The abc_ entries form one unbroken run up to abc_toolbar_collapse_description at
         * 2131427366, and the remaining names continue from 2131427367 in the same character-code
         * order, from allow to unlicensed_dialog_title.
         */
        public static final int abc_action_bar_home_description = 2131427328;
        public static final int abc_action_bar_up_description = 2131427329;
        public static final int abc_action_menu_overflow_description = 2131427330;
        public static final int abc_action_mode_done = 2131427331;
        public static final int abc_activity_chooser_view_see_all = 2131427332;
        public static final int abc_activitychooserview_choose_application = 2131427333;
        public static final int abc_capital_off = 2131427334;
        public static final int abc_capital_on = 2131427335;
        public static final int abc_font_family_body_1_material = 2131427336;
        public static final int abc_font_family_body_2_material = 2131427337;
        public static final int abc_font_family_button_material = 2131427338;
        public static final int abc_font_family_caption_material = 2131427339;
        public static final int abc_font_family_display_1_material = 2131427340;
        public static final int abc_font_family_display_2_material = 2131427341;
        public static final int abc_font_family_display_3_material = 2131427342;
        public static final int abc_font_family_display_4_material = 2131427343;
        public static final int abc_font_family_headline_material = 2131427344;
        public static final int abc_font_family_menu_material = 2131427345;
        public static final int abc_font_family_subhead_material = 2131427346;
        public static final int abc_font_family_title_material = 2131427347;
        public static final int abc_menu_alt_shortcut_label = 2131427348;
        public static final int abc_menu_ctrl_shortcut_label = 2131427349;
        public static final int abc_menu_delete_shortcut_label = 2131427350;
        public static final int abc_menu_enter_shortcut_label = 2131427351;
        public static final int abc_menu_function_shortcut_label = 2131427352;
        public static final int abc_menu_meta_shortcut_label = 2131427353;
        public static final int abc_menu_shift_shortcut_label = 2131427354;
        public static final int abc_menu_space_shortcut_label = 2131427355;
        public static final int abc_menu_sym_shortcut_label = 2131427356;
        public static final int abc_prepend_shortcut_label = 2131427357;
        public static final int abc_search_hint = 2131427358;
        public static final int abc_searchview_description_clear = 2131427359;
        public static final int abc_searchview_description_query = 2131427360;
        public static final int abc_searchview_description_search = 2131427361;
        public static final int abc_searchview_description_submit = 2131427362;
        public static final int abc_searchview_description_voice = 2131427363;
        public static final int abc_shareactionprovider_share_with = 2131427364;
        public static final int abc_shareactionprovider_share_with_application = 2131427365;
        public static final int abc_toolbar_collapse_description = 2131427366;
        public static final int allow = 2131427367;
        public static final int app_name = 2131427368;
        public static final int application_error = 2131427369;
        public static final int buy_button = 2131427370;
        public static final int check_license = 2131427371;
        public static final int checking_license = 2131427372;
        public static final int dont_allow = 2131427373;
        public static final int quit_button = 2131427375;
        public static final int search_menu_title = 2131427376;
        public static final int status_bar_notification_info_overflow = 2131427377;
        public static final int unlicensed_dialog_body = 2131427378;
        public static final int unlicensed_dialog_title = 2131427379;
    }

    /**
     * Drawable identifiers form a single unbroken run from 2131099648 to 2131099746, one value per
     * field in declaration order. In this group alone, an entry's position equals its value minus
     * 2131099648; for example, abc_btn_check_material is 2131099651, so it is at position 3.
     */
    public static final class DrawableIds
    {
        /**
         * The lowest drawable value and the base for the position arithmetic described for this
         * group; tooltip_frame_light at 2131099746 is position 98, the last of the 99 entries.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131099648;
        public static final int abc_action_bar_item_background_material = 2131099649;
        public static final int abc_btn_borderless_material = 2131099650;
        public static final int abc_btn_check_material = 2131099651;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131099652;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131099653;
        public static final int abc_btn_colored_material = 2131099654;
        public static final int abc_btn_default_mtrl_shape = 2131099655;
        public static final int abc_btn_radio_material = 2131099656;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131099657;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131099658;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131099659;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131099660;
        public static final int abc_cab_background_internal_bg = 2131099661;
        public static final int abc_cab_background_top_material = 2131099662;
        public static final int abc_cab_background_top_mtrl_alpha = 2131099663;
        public static final int abc_control_background_material = 2131099664;
        public static final int abc_dialog_material_background = 2131099665;
        public static final int abc_edit_text_material = 2131099666;
        public static final int abc_ic_ab_back_material = 2131099667;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131099668;
        public static final int abc_ic_clear_material = 2131099669;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131099670;
        public static final int abc_ic_go_search_api_material = 2131099671;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131099672;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131099673;
        public static final int abc_ic_menu_overflow_material = 2131099674;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131099675;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131099676;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131099677;
        public static final int abc_ic_search_api_material = 2131099678;
        public static final int abc_ic_star_black_16dp = 2131099679;
        public static final int abc_ic_star_black_36dp = 2131099680;
        public static final int abc_ic_star_black_48dp = 2131099681;
        public static final int abc_ic_star_half_black_16dp = 2131099682;
        public static final int abc_ic_star_half_black_36dp = 2131099683;
        public static final int abc_ic_star_half_black_48dp = 2131099684;
        public static final int abc_ic_voice_search_api_material = 2131099685;
        public static final int abc_item_background_holo_dark = 2131099686;
        public static final int abc_item_background_holo_light = 2131099687;
        public static final int abc_list_divider_material = 2131099688;
        public static final int abc_list_divider_mtrl_alpha = 2131099689;
        public static final int abc_list_focused_holo = 2131099690;
        public static final int abc_list_longpressed_holo = 2131099691;
        public static final int abc_list_pressed_holo_dark = 2131099692;
        public static final int abc_list_pressed_holo_light = 2131099693;
        public static final int abc_list_selector_background_transition_holo_dark = 2131099694;
        public static final int abc_list_selector_background_transition_holo_light = 2131099695;
        public static final int abc_list_selector_disabled_holo_dark = 2131099696;
        public static final int abc_list_selector_disabled_holo_light = 2131099697;
        public static final int abc_list_selector_holo_dark = 2131099698;
        public static final int abc_list_selector_holo_light = 2131099699;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131099700;
        public static final int abc_popup_background_mtrl_mult = 2131099701;
        public static final int abc_ratingbar_indicator_material = 2131099702;
        public static final int abc_ratingbar_material = 2131099703;
        public static final int abc_ratingbar_small_material = 2131099704;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131099705;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131099706;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131099707;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131099708;
        public static final int abc_scrubber_track_mtrl_alpha = 2131099709;
        public static final int abc_seekbar_thumb_material = 2131099710;
        public static final int abc_seekbar_tick_mark_material = 2131099711;
        public static final int abc_seekbar_track_material = 2131099712;
        public static final int abc_spinner_mtrl_am_alpha = 2131099713;
        public static final int abc_spinner_textfield_background_material = 2131099714;
        public static final int abc_switch_thumb_material = 2131099715;
        public static final int abc_switch_track_mtrl_alpha = 2131099716;
        public static final int abc_tab_indicator_material = 2131099717;
        public static final int abc_tab_indicator_mtrl_alpha = 2131099718;
        public static final int abc_text_cursor_material = 2131099719;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131099720;
        public static final int abc_text_select_handle_left_mtrl_light = 2131099721;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131099722;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131099723;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131099724;
        public static final int abc_text_select_handle_right_mtrl_light = 2131099725;
        public static final int abc_textfield_activated_mtrl_alpha = 2131099726;
        public static final int abc_textfield_default_mtrl_alpha = 2131099727;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131099728;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131099729;
        public static final int abc_textfield_search_material = 2131099730;
        public static final int abc_vector_test = 2131099731;
        public static final int icon = 2131099732;
        public static final int notification_action_background = 2131099733;
        public static final int notification_bg = 2131099734;
        public static final int notification_bg_low = 2131099735;
        public static final int notification_bg_low_normal = 2131099736;
        public static final int notification_bg_low_pressed = 2131099737;
        public static final int notification_bg_normal = 2131099738;
        public static final int notification_bg_normal_pressed = 2131099739;
        public static final int notification_icon_background = 2131099740;
        public static final int notification_template_icon_bg = 2131099741;
        public static final int notification_template_icon_low_bg = 2131099742;
        public static final int notification_tile_bg = 2131099743;
        public static final int notify_panel_notification_icon_bg = 2131099744;
        public static final int tooltip_frame_dark = 2131099745;
        public static final int tooltip_frame_light = 2131099746;
    }
}
