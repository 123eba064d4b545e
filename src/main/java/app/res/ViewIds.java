package app.res;

import lordaZa.project.R;

public abstract class ViewIds
{
    /**
     * Aliases of generated view ids, copied once when the class loads.
     */
    public static int DISPLAY_TOOLS = R.id.display_tools;
    public static int PAGER = R.id.pager;
    public static int PAGE_INDICATOR = R.id.page_indicator;
    public static int STATUS_BAR = R.id.status_bar;
    public static int TITLE_TEXT = R.id.title_text;
    public static int collapsed_panel = R.id.collapsed_panel;
    public static int color_display = R.id.color_display;
    public static int container = R.id.container;
    public static int delete = R.id.delete;
    public static int edit = R.id.edit;
    public static int elementListContainer = R.id.element_list_container;
    public static int expand = R.id.expand;
    public static int expanded_panel = R.id.expanded_panel;
    /**
     * Five favourite slots, numbered 1 to 5.
     */
    public static int favourite_1 = R.id.favourite_1;
    public static int favourite_2 = R.id.favourite_2;
    public static int favourite_3 = R.id.favourite_3;
    public static int favourite_4 = R.id.favourite_4;
    public static int favourite_5 = R.id.favourite_5;
    public static int fileDelete = R.id.file_delete;
    public static int fileList = R.id.file_list;
    public static int fileNameConfirm = R.id.file_name_confirm;
    public static int fileNameField = R.id.file_name_field;
    public static int fileOpen = R.id.file_open;
    public static int fileRefresh = R.id.file_refresh;
    public static int header = R.id.header;
    public static int headerImage = R.id.header_image;
    public static int menuContainer = R.id.menu_container;
    public static int messageText = R.id.message_text;
    public static int name_edit = R.id.name_edit;
    public static int name_title = R.id.name_title;
    /**
     * NumberSettingView looks these up inside the setting_number layout, so that layout must be
     * inflated first.
     */
    public static int number_picker = R.id.number_picker;
    public static int number_title = R.id.number_title;
    public static int pagerTabStrip = R.id.pager_tab_strip;
    public static int paletteContainer = R.id.palette_container;
    public static int paletteScrollView = R.id.palette_scroll_view;
    public static int passwordInput = R.id.password_input;
    public static int seekbar = R.id.seekbar;
    public static int serverIcon = R.id.server_icon;
    public static int serverIp = R.id.server_ip;
    public static int serverList = R.id.server_list;
    public static int serverName = R.id.server_name;
    public static int spinner = R.id.spinner;
    /**
     * Labels of the spinner and switch setting editors, with their controls.
     */
    public static int spinner_label = R.id.spinner_label;
    public static int switch_label = R.id.switch_label;
    public static int switch_toggle = R.id.switch_toggle;
    /**
     * Controls of the text input dialog.
     */
    public static int textInputCancel = R.id.text_input_cancel;
    public static int textInputConfirm = R.id.text_input_confirm;
    public static int textInputField = R.id.text_input_field;
    public static int textview = R.id.textview;
    /**
     * Buttons of the three-button bar: cancel, discard and save.
     */
    public static int threeButtonCancel = R.id.three_button_cancel;
    public static int threeButtonDiscard = R.id.three_button_discard;
    public static int threeButtonSave = R.id.three_button_save;
    public static int twoButtonFirst = R.id.two_button_first;
    public static int twoButtonSecond = R.id.two_button_second;
    public static int versionText = R.id.version_text;
    public static int viewPager = R.id.view_pager;
    public static int view_switcher = R.id.view_switcher;
    /**
     * Buttons of the yes/no/cancel dialog, followed by those of the yes/no dialog.
     */
    public static int yesNoCancelAbort = R.id.yes_no_cancel_abort;
    public static int yesNoCancelSave = R.id.yes_no_cancel_save;
    public static int yesNoCancelSkip = R.id.yes_no_cancel_skip;
    public static int yesNoSave = R.id.yes_no_save;
    public static int yesNoSkip = R.id.yes_no_skip;
}
