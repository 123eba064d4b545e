package app.res;

import lordaZa.project.R;

public abstract class LayoutIds
{
    /**
     * Aliases of generated layout ids, copied once when the class loads.
     */
    public static int REMOTE_SCREEN = R.layout.remote_screen;
    public static int aboutPage = R.layout.about_page;
    public static int elementListDialog = R.layout.element_list_dialog;
    public static int elementPalette = R.layout.element_palette;
    public static int fileBrowserDialog = R.layout.file_browser_dialog;
    public static int fileNameDialog = R.layout.file_name_dialog;
    public static int leftPage = R.layout.left_page;
    public static int mainFragment = R.layout.main_fragment;
    public static int mainLayout = R.layout.main_layout;
    public static int messageDialog = R.layout.message_dialog;
    public static int pagesControls = R.layout.pages_controls;
    public static int passwordLayout = R.layout.password_layout;
    public static int serverItem = R.layout.server_item;
    public static int serverListPage = R.layout.server_list_page;
    /**
     * One layout per kind of setting editor; NumberSettingView inflates setting_number.
     */
    public static int setting_action = R.layout.setting_action;
    public static int setting_color = R.layout.setting_color;
    public static int setting_name = R.layout.setting_name;
    public static int setting_number = R.layout.setting_number;
    public static int setting_spinner = R.layout.setting_spinner;
    public static int setting_switch = R.layout.setting_switch;
    public static int textInputDialog = R.layout.text_input_dialog;
    /**
     * Bars with two and three buttons, whose button ids are listed in ViewIds.
     */
    public static int threeButtonBar = R.layout.three_button_bar;
    public static int twoButtonBar = R.layout.two_button_bar;
    public static int yesNoCancelDialog = R.layout.yes_no_cancel_dialog;
    public static int yesNoDialog = R.layout.yes_no_dialog;
}
