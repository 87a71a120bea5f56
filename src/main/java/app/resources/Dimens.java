/*
 * Maps each dimension-style name to a fixed int, with no methods and no instance state. Most
 * fields get their literal at the declaration, which makes them compile-time constants that javac
 * copies into every class reading them. The rest are declared blank and assigned in the static
 * block at the end, so readers fetch them from this class at run time, which first triggers its
 * one-time initialization. Within each name group the numbers rise by one in declaration order,
 * and there are gaps between groups.
 */
package app.resources;

/**
 * Declared final so it cannot be subclassed; with no constructor declared the default public one
 * exists, but an instance carries nothing because every field is static.
 */
public final class Dimens
{
    /**
     * Inline literal: a class compiled against this field embeds 2131165190 directly, so changing
     * the value here reaches that class only after it is recompiled.
     */
    public static final int abc_action_bar_content_inset_material = 2131165190;

    public static final int abc_action_bar_content_inset_with_nav = 2131165191;

    public static final int abc_action_bar_default_height_material = 2131165192;

    public static final int abc_action_bar_default_padding_end_material = 2131165193;

    public static final int abc_action_bar_default_padding_start_material = 2131165194;

    public static final int abc_action_bar_elevation_material = 2131165195;

    public static final int abc_action_bar_icon_vertical_padding_material = 2131165196;

    public static final int abc_action_bar_overflow_padding_end_material = 2131165197;

    public static final int abc_action_bar_overflow_padding_start_material = 2131165198;

    /**
     * Blank final assigned 2131165199 in the static block, filling the gap between 2131165198
     * above and 2131165201 below; not being a constant variable, it cannot serve as a switch case
     * label or annotation value, but callers see a changed value without recompiling.
     */
    public static final int abc_action_bar_stacked_max_height;

    public static final int abc_action_bar_stacked_tab_max_width;

    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165201;

    public static final int abc_action_bar_subtitle_top_margin_material = 2131165202;

    public static final int abc_action_button_min_height_material = 2131165203;

    public static final int abc_action_button_min_width_material = 2131165204;

    public static final int abc_action_button_min_width_overflow_material = 2131165205;

    public static final int abc_alert_dialog_button_bar_height = 2131165206;

    public static final int abc_alert_dialog_button_dimen = 2131165207;

    public static final int abc_button_inset_horizontal_material = 2131165208;

    public static final int abc_button_inset_vertical_material = 2131165209;

    public static final int abc_button_padding_horizontal_material = 2131165210;

    public static final int abc_button_padding_vertical_material = 2131165211;

    /**
     * Also assigned later, to 2131165212, with the next field taking 2131165213, between
     * abc_button_padding_vertical_material (2131165211) and abc_control_corner_material
     * (2131165214).
     */
    public static final int abc_cascading_menus_min_smallest_width;

    public static final int abc_config_prefDialogWidth;

    public static final int abc_control_corner_material = 2131165214;

    public static final int abc_control_inset_material = 2131165215;

    public static final int abc_control_padding_material = 2131165216;

    public static final int abc_dialog_corner_radius_material = 2131165217;

    public static final int abc_dialog_fixed_height_major = 2131165218;

    public static final int abc_dialog_fixed_height_minor = 2131165219;

    public static final int abc_dialog_fixed_width_major = 2131165220;

    public static final int abc_dialog_fixed_width_minor = 2131165221;

    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165222;

    public static final int abc_dialog_list_padding_top_no_title = 2131165223;

    public static final int abc_dialog_min_width_major = 2131165224;

    public static final int abc_dialog_min_width_minor = 2131165225;

    public static final int abc_dialog_padding_material = 2131165226;

    public static final int abc_dialog_padding_top_material = 2131165227;

    public static final int abc_dialog_title_divider_material = 2131165228;

    /**
     * Dark and light variants take adjacent values, 2131165229 and 2131165230, following the
     * alphabetical order of the names.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165229;

    public static final int abc_disabled_alpha_material_light = 2131165230;

    /**
     * Blank pair set to 2131165231 and 2131165232 in the static block, between
     * abc_disabled_alpha_material_light (2131165230) and abc_dropdownitem_text_padding_right
     * (2131165233).
     */
    public static final int abc_dropdownitem_icon_width;

    public static final int abc_dropdownitem_text_padding_left;

    public static final int abc_dropdownitem_text_padding_right = 2131165233;

    public static final int abc_edit_text_inset_bottom_material = 2131165234;

    public static final int abc_edit_text_inset_horizontal_material = 2131165235;

    public static final int abc_edit_text_inset_top_material = 2131165236;

    public static final int abc_floating_window_z = 2131165237;

    public static final int abc_list_item_height_large_material = 2131165238;

    public static final int abc_list_item_height_material = 2131165239;

    public static final int abc_list_item_height_small_material = 2131165240;

    public static final int abc_list_item_padding_horizontal_material = 2131165241;

    public static final int abc_panel_menu_list_width = 2131165242;

    public static final int abc_progress_bar_height_material = 2131165243;

    /**
     * Search view height and width are blank and receive 2131165244 and 2131165245 later, so both
     * are read at run time rather than inlined.
     */
    public static final int abc_search_view_preferred_height;

    public static final int abc_search_view_preferred_width;

    public static final int abc_seekbar_track_background_height_material = 2131165246;

    public static final int abc_seekbar_track_progress_height_material = 2131165247;

    public static final int abc_select_dialog_padding_start_material = 2131165248;

    public static final int abc_switch_padding = 2131165249;

    public static final int abc_text_size_body_1_material = 2131165250;

    public static final int abc_text_size_body_2_material = 2131165251;

    public static final int abc_text_size_button_material = 2131165252;

    public static final int abc_text_size_caption_material = 2131165253;

    public static final int abc_text_size_display_1_material = 2131165254;

    public static final int abc_text_size_display_2_material = 2131165255;

    public static final int abc_text_size_display_3_material = 2131165256;

    public static final int abc_text_size_display_4_material = 2131165257;

    public static final int abc_text_size_headline_material = 2131165258;

    public static final int abc_text_size_large_material = 2131165259;

    public static final int abc_text_size_medium_material = 2131165260;

    public static final int abc_text_size_menu_header_material = 2131165261;

    public static final int abc_text_size_menu_material = 2131165262;

    public static final int abc_text_size_small_material = 2131165263;

    public static final int abc_text_size_subhead_material = 2131165264;

    public static final int abc_text_size_subtitle_material_toolbar = 2131165265;

    public static final int abc_text_size_title_material = 2131165266;

    public static final int abc_text_size_title_material_toolbar = 2131165267;

    /**
     * Numbering jumps from 2131165267 to 2131165309 here; the 41 values in between have no field
     * in this class, so a neighbouring number cannot be assumed to exist.
     */
    public static final int compat_button_inset_horizontal_material = 2131165309;

    public static final int compat_button_inset_vertical_material = 2131165310;

    public static final int compat_button_padding_horizontal_material = 2131165311;

    public static final int compat_button_padding_vertical_material = 2131165312;

    public static final int compat_control_corner_material = 2131165313;

    public static final int compat_notification_large_icon_max_height = 2131165314;

    public static final int compat_notification_large_icon_max_width = 2131165315;

    /**
     * Another jump, from 2131165315 to 2131165363; names without the abc_ or compat_ prefix
     * continue the same rising sequence.
     */
    public static final int disabled_alpha_material_dark = 2131165363;

    public static final int disabled_alpha_material_light = 2131165364;

    public static final int highlight_alpha_material_colored = 2131165370;

    public static final int highlight_alpha_material_dark = 2131165371;

    public static final int highlight_alpha_material_light = 2131165372;

    public static final int hint_alpha_material_dark = 2131165373;

    public static final int hint_alpha_material_light = 2131165374;

    public static final int hint_pressed_alpha_material_dark = 2131165375;

    public static final int hint_pressed_alpha_material_light = 2131165376;

    /**
     * Gap from 2131165376 to 2131165677 separates the alpha names from the notification names.
     */
    public static final int notification_action_icon_size = 2131165677;

    public static final int notification_action_text_size = 2131165678;

    public static final int notification_big_circle_margin = 2131165679;

    public static final int notification_content_margin_start = 2131165680;

    public static final int notification_large_icon_height = 2131165681;

    public static final int notification_large_icon_width = 2131165682;

    public static final int notification_main_column_padding_top = 2131165683;

    public static final int notification_media_narrow_margin = 2131165684;

    public static final int notification_right_icon_size = 2131165685;

    public static final int notification_right_side_padding_top = 2131165686;

    public static final int notification_small_icon_background_padding = 2131165687;

    public static final int notification_small_icon_size_as_large = 2131165688;

    public static final int notification_subtext_size = 2131165689;

    public static final int notification_top_pad = 2131165690;

    public static final int notification_top_pad_large_text = 2131165691;

    /**
     * Tooltip values resume at 2131165707 after notification_top_pad_large_text at 2131165691.
     */
    public static final int tooltip_corner_radius = 2131165707;

    public static final int tooltip_horizontal_padding = 2131165708;

    public static final int tooltip_margin = 2131165709;

    /**
     * Blank pair set to 2131165710 and 2131165711, between tooltip_margin (2131165709) and
     * tooltip_vertical_padding (2131165712).
     */
    public static final int tooltip_precise_anchor_extra_offset;

    public static final int tooltip_precise_anchor_threshold;

    public static final int tooltip_vertical_padding = 2131165712;

    /**
     * Last blank pair, 2131165713 and 2131165714, comes after tooltip_vertical_padding, so these
     * two hold the highest numbers in the class.
     */
    public static final int tooltip_y_offset_non_touch;

    public static final int tooltip_y_offset_touch;

    /**
     * Runs once when the class is initialized, for example on the first read of a blank field;
     * reading an inline literal field does not trigger it. The compiler requires each blank final
     * to be assigned exactly once here, so dropping a line or adding a blank field without one
     * fails compilation. No assignment reads another field, so their order does not matter.
     */
    static
    {
        abc_action_bar_stacked_max_height = 2131165199;
        abc_action_bar_stacked_tab_max_width = 2131165200;
        abc_cascading_menus_min_smallest_width = 2131165212;
        abc_config_prefDialogWidth = 2131165213;
        abc_dropdownitem_icon_width = 2131165231;
        abc_dropdownitem_text_padding_left = 2131165232;
        abc_search_view_preferred_height = 2131165244;
        abc_search_view_preferred_width = 2131165245;
        tooltip_precise_anchor_extra_offset = 2131165710;
        tooltip_precise_anchor_threshold = 2131165711;
        tooltip_y_offset_non_touch = 2131165713;
        tooltip_y_offset_touch = 2131165714;
    }

}
