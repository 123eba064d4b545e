package app.res;

import lordaZa.project.R;

/**
 * Every field here holds a string resource id.
 */
public abstract class CommandIcon
{
    /**
     * Aliases of generated string ids, copied once when the class loads: labels of the setting
     * commands, texts of the screens and dialogs, and the keys of the default preferences.
     */
    public static int name = R.string.name;
    public static int delete = R.string.delete;
    public static int textColor = R.string.text_color;
    public static int backgroundColor = R.string.background_color;
    public static int cursorBackgroundColor = R.string.cursor_background_color;
    public static int iconBkgdUp = R.string.icon_bkgd_up;
    public static int iconBkgdDown = R.string.icon_bkgd_down;
    public static int hideValue = R.string.hide_value;
    public static int gridColor = R.string.grid_color;
    public static int lockPan = R.string.lock_pan;
    public static int lockTilt = R.string.lock_tilt;
    public static int maxValue = R.string.max_value;
    public static int minValue = R.string.min_value;
    /**
     * The upper-case fields are not final either, so any code can reassign them.
     */
    public static int SURROUNDED = R.string.surrounded;
    public static int TEXT_POSITION = R.string.text_position;
    /**
     * Nine text positions, row by row from top left to bottom right.
     */
    public static int TOP_LEFT = R.string.top_left;
    public static int TOP_CENTER = R.string.top_center;
    public static int TOP_RIGHT = R.string.top_right;
    public static int CENTER_LEFT = R.string.center_left;
    public static int CENTER_CENTER = R.string.center_center;
    public static int CENTER_RIGHT = R.string.center_right;
    public static int BOTTOM_LEFT = R.string.bottom_left;
    public static int BOTTOM_CENTER = R.string.bottom_center;
    public static int BOTTOM_RIGHT = R.string.bottom_right;
    /**
     * Labels of the five scene element kinds.
     */
    public static int buttonScene = R.string.button_scene;
    public static int sliderScene = R.string.slider_scene;
    public static int dialScene = R.string.dial_scene;
    public static int colorWheelScene = R.string.color_wheel_scene;
    public static int labelScene = R.string.label_scene;
    /**
     * Labels of the scene commands.
     */
    public static int sceneOn = R.string.scene_on;
    public static int sceneOff = R.string.scene_off;
    public static int sceneResetChanges = R.string.scene_reset_changes;
    public static int sceneDimmer = R.string.scene_dimmer;
    public static int sceneSpeed = R.string.scene_speed;
    public static int sceneColor = R.string.scene_color;
    public static int sceneIndex = R.string.scene_index;
    public static int currentScene = R.string.current_scene;
    public static int NULLE = R.string.nulle;
    public static int SLIDE = R.string.slide;
    public static int STICK1_SLIDER = R.string.stick1_slider;
    public static int STICK1_BUTTON = R.string.stick1_button;
    public static int STICK1_LABEL = R.string.stick1_label;
    /**
     * Eight numbered button labels.
     */
    public static int BUTTON_1 = R.string.button_1;
    public static int BUTTON_2 = R.string.button_2;
    public static int BUTTON_3 = R.string.button_3;
    public static int BUTTON_4 = R.string.button_4;
    public static int BUTTON_5 = R.string.button_5;
    public static int BUTTON_6 = R.string.button_6;
    public static int BUTTON_7 = R.string.button_7;
    public static int BUTTON_8 = R.string.button_8;
    public static int PAGE_UP = R.string.page_up;
    public static int PAGE_DOWN = R.string.page_down;
    public static int SELECT = R.string.select;
    public static int BLACKOUT = R.string.blackout;
    public static int STICK1_PAGE_VALUE = R.string.stick1_page_value;
    public static int STICK1_SCENE_VALUE = R.string.stick1_scene_value;
    public static int STICK1_PAGE_SCENE_VALUE = R.string.stick1_page_scene_value;
    public static int STICK1_SLIDER_VALUE = R.string.stick1_slider_value;
    public static int STICK1_MODE_VALUE = R.string.stick1_mode_value;
    /**
     * Texts of screens and dialogs, from here down to ANY_VALUE.
     */
    public static int middlePageTitle = R.string.middle_page_title;
    public static int saveDialogTitle = R.string.save_dialog_title;
    public static int saveMessage = R.string.save_message;
    public static int discardButtonText = R.string.discard_button_text;
    public static int saveButtonText = R.string.save_button_text;
    public static int exitMessage = R.string.exit_message;
    public static int currentFileLabel = R.string.current_file_label;
    public static int fileBrowserTitle = R.string.file_browser_title;
    public static int passwordMessage = R.string.password_message;
    public static int panelPasswordMessage = R.string.panel_password_message;
    public static int passwordConfirm = R.string.password_confirm;
    public static int passwordCancel = R.string.password_cancel;
    public static int wifiMessage = R.string.wifi_message;
    public static int wifiCancel = R.string.wifi_cancel;
    public static int wifiSettings = R.string.wifi_settings;
    public static int WRONG_PORT_MESSAGE = R.string.wrong_port_message;
    public static int CONNECT_FAILED_MESSAGE = R.string.connect_failed_message;
    public static int ANY_VALUE = R.string.any_value;
    /**
     * Preference keys. These are ids of the key strings, so getString gives the actual key.
     */
    public static int usePasswordKey = R.string.pref_use_password;
    public static int passwordKey = R.string.pref_password;
    public static int AUTO_LOAD_PREF = R.string.pref_auto_load;
    public static int SKIP_PANEL_PREF = R.string.pref_skip_panel;
    public static int SHOW_PANEL_PREF = R.string.pref_show_panel;
    public static int showRefreshedServerKey = R.string.pref_show_refreshed_servers;
    public static int prefAutoConnect = R.string.pref_auto_connect;
    public static int lockPanelPrefKey = R.string.pref_lock_panel;
}
