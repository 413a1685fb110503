/*
 * Declares 39 named int constants for layout-style names, climbing strictly from 2131427328 to
 * 2131427430 in declaration order. 19 carry inline values and are copied into callers at compile
 * time. The other 20 are blank finals set in the static initializer, so reading one initializes
 * this class and reads the stored value. Both kinds share one numbering.
 */
package app.resources;

public final class LayoutIds
{
    /**
     * Blank final holding the smallest value, 2131427328, from the static block; the inline
     * abc_action_bar_up_container follows at 2131427329.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    /**
     * Start of nine blank finals in a row, 2131427339 through 2131427347, ending before the inline
     * abc_screen_content_include at 2131427348.
     */
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131427354;
    /**
     * Set to 2131427355 in the static block; custom_dialog then takes 2131427357, so 2131427356
     * has no name here.
     */
    public static final int abc_tooltip;
    public static final int custom_dialog = 2131427357;
    /**
     * Jumps from 2131427357 to 2131427412. The notification and select_dialog fields then skip
     * 2131427414 to 2131427419 and 2131427422 to 2131427424.
     */
    public static final int notification_action = 2131427412;
    public static final int notification_action_tombstone = 2131427413;
    public static final int notification_template_custom_big = 2131427420;
    public static final int notification_template_icon_group = 2131427421;
    public static final int notification_template_part_chronometer = 2131427425;
    public static final int notification_template_part_time = 2131427426;
    public static final int select_dialog_item_material = 2131427427;
    public static final int select_dialog_multichoice_material = 2131427428;
    public static final int select_dialog_singlechoice_material = 2131427429;
    /**
     * Largest value, 2131427430, one above select_dialog_singlechoice_material, and set in the
     * static block rather than inline.
     */
    public static final int support_simple_spinner_dropdown_item;
    
    /**
     * Executes once at class initialization and must assign each of the 20 blank finals exactly
     * once, or the class does not compile.
     */
    static
    {
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        support_simple_spinner_dropdown_item = 2131427430;
    }
}
