/*
 * Lists drawable resources as int constants, one per name, so other code can refer to an image by
 * its id. Each value is unique and the values rise in declaration order, but not every integer
 * between the lowest and highest is used. Because these are static final compile-time constants,
 * javac copies each value into every class that reads it, so changing a value here means
 * rebuilding those classes too. They can also serve as switch case labels, and two names with the
 * same value in one switch would not compile.
 */
package app.book.manager;

/**
 * Declared final, so no subclass can add or shadow ids.
 */
public final class DrawableResources {
	/**
	 * The entries from here down to abc_vector_test share the abc_ prefix and run from 2131230726
	 * to 2131230809 with no value skipped.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
	public static final int abc_action_bar_item_background_material = 2131230727;
	public static final int abc_btn_borderless_material = 2131230728;
	public static final int abc_btn_check_material = 2131230729;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
	public static final int abc_btn_colored_material = 2131230732;
	public static final int abc_btn_default_mtrl_shape = 2131230733;
	public static final int abc_btn_radio_material = 2131230734;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
	public static final int abc_cab_background_internal_bg = 2131230739;
	public static final int abc_cab_background_top_material = 2131230740;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
	public static final int abc_control_background_material = 2131230742;
	public static final int abc_dialog_material_background = 2131230743;
	public static final int abc_edit_text_material = 2131230744;
	public static final int abc_ic_ab_back_material = 2131230745;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
	public static final int abc_ic_clear_material = 2131230747;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
	public static final int abc_ic_go_search_api_material = 2131230749;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
	public static final int abc_ic_menu_overflow_material = 2131230752;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
	public static final int abc_ic_search_api_material = 2131230756;
	public static final int abc_ic_star_black_16dp = 2131230757;
	public static final int abc_ic_star_black_36dp = 2131230758;
	public static final int abc_ic_star_black_48dp = 2131230759;
	public static final int abc_ic_star_half_black_16dp = 2131230760;
	public static final int abc_ic_star_half_black_36dp = 2131230761;
	public static final int abc_ic_star_half_black_48dp = 2131230762;
	public static final int abc_ic_voice_search_api_material = 2131230763;
	public static final int abc_item_background_holo_dark = 2131230764;
	public static final int abc_item_background_holo_light = 2131230765;
	public static final int abc_list_divider_material = 2131230766;
	public static final int abc_list_divider_mtrl_alpha = 2131230767;
	public static final int abc_list_focused_holo = 2131230768;
	public static final int abc_list_longpressed_holo = 2131230769;
	public static final int abc_list_pressed_holo_dark = 2131230770;
	public static final int abc_list_pressed_holo_light = 2131230771;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
	public static final int abc_list_selector_background_transition_holo_light = 2131230773;
	public static final int abc_list_selector_disabled_holo_dark = 2131230774;
	public static final int abc_list_selector_disabled_holo_light = 2131230775;
	public static final int abc_list_selector_holo_dark = 2131230776;
	public static final int abc_list_selector_holo_light = 2131230777;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
	public static final int abc_popup_background_mtrl_mult = 2131230779;
	public static final int abc_ratingbar_indicator_material = 2131230780;
	public static final int abc_ratingbar_material = 2131230781;
	public static final int abc_ratingbar_small_material = 2131230782;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
	public static final int abc_seekbar_thumb_material = 2131230788;
	public static final int abc_seekbar_tick_mark_material = 2131230789;
	public static final int abc_seekbar_track_material = 2131230790;
	public static final int abc_spinner_mtrl_am_alpha = 2131230791;
	public static final int abc_spinner_textfield_background_material = 2131230792;
	public static final int abc_switch_thumb_material = 2131230793;
	public static final int abc_switch_track_mtrl_alpha = 2131230794;
	public static final int abc_tab_indicator_material = 2131230795;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
	public static final int abc_text_cursor_material = 2131230797;
	public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
	public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
	public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
	public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
	public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
	public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
	public static final int abc_textfield_default_mtrl_alpha = 2131230805;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
	public static final int abc_textfield_search_material = 2131230808;
	public static final int abc_vector_test = 2131230809;
	/**
	 * The sequence carries on from 2131230810 without a break up to 2131230821.
	 */
	public static final int actionbar_gradient = 2131230810;
	public static final int app_sharing = 2131230811;
	public static final int app_sharing_grey = 2131230812;
	public static final int apptheme_scrubber_control_disabled_holo = 2131230813;
	public static final int apptheme_scrubber_control_focused_holo = 2131230814;
	public static final int apptheme_scrubber_control_normal_holo = 2131230815;
	public static final int apptheme_scrubber_control_pressed_holo = 2131230816;
	public static final int apptheme_scrubber_control_selector_holo_light = 2131230817;
	public static final int apptheme_scrubber_primary_holo = 2131230818;
	public static final int apptheme_scrubber_progress_horizontal_holo_light = 2131230819;
	public static final int apptheme_scrubber_secondary_holo = 2131230820;
	public static final int apptheme_scrubber_track_holo_light = 2131230821;
	/**
	 * The value 2131230822 is skipped here, so ids are not contiguous, and one id cannot be found
	 * by adding an offset to another.
	 */
	public static final int avd_hide_password = 2131230823;
	public static final int avd_show_password = 2131230824;
	/**
	 * The values 2131230825 to 2131230829 are skipped before this entry.
	 */
	public static final int button_states = 2131230830;
	/**
	 * The values 2131230831 to 2131230833 are skipped, and the six design_ entries then take
	 * 2131230834 to 2131230839 in order.
	 */
	public static final int design_bottom_navigation_item_background = 2131230834;
	public static final int design_fab_background = 2131230835;
	public static final int design_ic_visibility = 2131230836;
	public static final int design_ic_visibility_off = 2131230837;
	public static final int design_password_eye = 2131230838;
	public static final int design_snackbar_background = 2131230839;
	/**
	 * After a skip over 2131230840 to 2131230843, the entries run from 2131230844 to 2131230903
	 * without a gap. Most ic_action_ names come in _dark and _light pairs where the light value is
	 * one above the dark, but single entries such as ic_action_font_bigger_black sit between the
	 * pairs.
	 */
	public static final int ic_action_add_dark = 2131230844;
	public static final int ic_action_add_light = 2131230845;
	public static final int ic_action_cancel_dark = 2131230846;
	public static final int ic_action_cancel_light = 2131230847;
	public static final int ic_action_edit_dark = 2131230848;
	public static final int ic_action_edit_light = 2131230849;
	public static final int ic_action_font_bigger_black = 2131230850;
	public static final int ic_action_goleft_dark = 2131230851;
	public static final int ic_action_goleft_light = 2131230852;
	public static final int ic_action_goright_dark = 2131230853;
	public static final int ic_action_goright_light = 2131230854;
	public static final int ic_action_playback_forw_dark = 2131230855;
	public static final int ic_action_playback_forw_light = 2131230856;
	public static final int ic_action_playback_next_dark = 2131230857;
	public static final int ic_action_playback_next_light = 2131230858;
	public static final int ic_action_playback_pause_dark = 2131230859;
	public static final int ic_action_playback_pause_light = 2131230860;
	public static final int ic_action_playback_play_black = 2131230861;
	public static final int ic_action_playback_play_dark = 2131230862;
	public static final int ic_action_playback_play_light = 2131230863;
	public static final int ic_action_playback_play_rtl = 2131230864;
	public static final int ic_action_playback_play_rtl_black = 2131230865;
	public static final int ic_action_playback_prev_dark = 2131230866;
	public static final int ic_action_playback_prev_light = 2131230867;
	public static final int ic_action_playback_rew_dark = 2131230868;
	public static final int ic_action_playback_rew_light = 2131230869;
	public static final int ic_action_settings_dark = 2131230870;
	public static final int ic_action_settings_light = 2131230871;
	public static final int ic_action_tick_dark = 2131230872;
	public static final int ic_action_tick_light = 2131230873;
	public static final int ic_arrow_back_black_24dp = 2131230874;
	public static final int ic_arrow_drop_down_black_24dp = 2131230875;
	public static final int ic_arrow_forward_black_24dp = 2131230876;
	public static final int ic_back_arrow = 2131230877;
	public static final int ic_backspace_black_24dp = 2131230878;
	public static final int ic_backspace_white_24dp = 2131230879;
	public static final int ic_bookmark_black_24dp = 2131230880;
	public static final int ic_bookmark_border_black_24dp = 2131230881;
	public static final int ic_border_color_black_24dp = 2131230882;
	public static final int ic_clear_black_24dp = 2131230883;
	public static final int ic_clear_white_24dp = 2131230884;
	public static final int ic_cloud_download_black_24 = 2131230885;
	public static final int ic_content_copy_black_24dp = 2131230886;
	public static final int ic_delete_black_24dp = 2131230887;
	public static final int ic_delete_sweep_black_24dp = 2131230888;
	public static final int ic_done_black_24dp = 2131230889;
	public static final int ic_fullscreen_exit_white = 2131230890;
	public static final int ic_fullscreen_white = 2131230891;
	public static final int ic_group_black_24dp = 2131230892;
	public static final int ic_history_black_24dp = 2131230893;
	public static final int ic_home_white_24dp = 2131230894;
	public static final int ic_info_black_24dp = 2131230895;
	public static final int ic_info_outline_black_24dp = 2131230896;
	public static final int ic_launcher = 2131230897;
	public static final int ic_layout_interlinear = 2131230898;
	public static final int ic_layout_interlinear_white = 2131230899;
	public static final int ic_layout_single_pane = 2131230900;
	public static final int ic_layout_single_pane_white = 2131230901;
	public static final int ic_layout_two_pane = 2131230902;
	public static final int ic_layout_two_pane_white = 2131230903;
	/**
	 * The value 2131230904 is skipped before this entry.
	 */
	public static final int ic_more_vert_black_24dp = 2131230905;
	public static final int ic_more_vert_white_24dp = 2131230906;
	public static final int ic_mtrl_chip_checked_black = 2131230907;
	public static final int ic_mtrl_chip_checked_circle = 2131230908;
	public static final int ic_mtrl_chip_close_circle = 2131230909;
	public static final int ic_note_black_24dp = 2131230910;
	public static final int ic_person_add_black_24dp = 2131230911;
	/**
	 * The value 2131230912 is skipped before this entry.
	 */
	public static final int ic_search_black_24dp = 2131230913;
	public static final int ic_search_white_24dp = 2131230914;
	public static final int ic_settings_black_24dp = 2131230915;
	public static final int ic_share_black_24dp = 2131230916;
	public static final int ic_sort_black_24dp = 2131230917;
	public static final int ic_volume_mute_white_24dp = 2131230918;
	public static final int ic_volume_up_white_24dp = 2131230919;
	/**
	 * The value 2131230920 is skipped before this entry.
	 */
	public static final int mtrl_snackbar_background = 2131230921;
	public static final int mtrl_tabs_default_indicator = 2131230922;
	public static final int nav_drawer = 2131230923;
	public static final int navigation_empty_icon = 2131230924;
	public static final int notification_action_background = 2131230925;
	public static final int notification_bg = 2131230926;
	public static final int notification_bg_low = 2131230927;
	public static final int notification_bg_low_normal = 2131230928;
	public static final int notification_bg_low_pressed = 2131230929;
	public static final int notification_bg_normal = 2131230930;
	public static final int notification_bg_normal_pressed = 2131230931;
	public static final int notification_icon_background = 2131230932;
	public static final int notification_template_icon_bg = 2131230933;
	public static final int notification_template_icon_low_bg = 2131230934;
	public static final int notification_tile_bg = 2131230935;
	public static final int notify_panel_notification_icon_bg = 2131230936;
	/**
	 * The value 2131230937 is skipped before this entry.
	 */
	public static final int shadow = 2131230938;
	public static final int shadow_white_back = 2131230939;
	public static final int title_page = 2131230940;
	public static final int tooltip_frame_dark = 2131230941;
	public static final int tooltip_frame_light = 2131230942;
	/**
	 * The value 2131230943 is skipped, and this entry holds the highest value in the list.
	 */
	public static final int x_mark = 2131230944;
}
