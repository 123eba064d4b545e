package app.res;

import lordaZa.project.R;

public abstract class DrawableIds
{
    /**
     * Aliases of generated drawable ids, copied once when the class loads.
     */
    public static int BACKGROUND = R.drawable.remote_background;
    public static int gradientBackground = R.drawable.gradient_background;
    public static int placeholder = R.drawable.placeholder;
    public static int headerLogo = R.drawable.header_logo;
    public static int colorWheel = R.drawable.color_wheel;
    public static int colorKnob = R.drawable.color_knob;
    public static int defaultServerIcon = R.drawable.default_server_icon;
    /**
     * Page bar icons, followed by shown and hidden pairs for the panel and the display tools.
     */
    public static int leftPageIcon = R.drawable.left_page_icon;
    public static int rightPageIcon = R.drawable.right_page_icon;
    public static int addPageIcon = R.drawable.add_page_icon;
    public static int panelShownIcon = R.drawable.panel_shown_icon;
    public static int panelHiddenIcon = R.drawable.panel_hidden_icon;
    public static int fileManagerIcon = R.drawable.file_manager_icon;
    public static int displayToolsShownIcon = R.drawable.display_tools_shown_icon;
    public static int displayToolsHiddenIcon = R.drawable.display_tools_hidden_icon;
    /**
     * Element palette icons. StickRemote offers bistate, button, both sliders, page plus and page
     * minus.
     */
    public static int bistate = R.drawable.bistate;
    public static int button = R.drawable.button;
    public static int sliderVertical = R.drawable.slider_vertical;
    public static int sliderHorizontal = R.drawable.slider_horizontal;
    public static int dialVertical = R.drawable.dial_vertical;
    public static int dialHorizontal = R.drawable.dial_horizontal;
    public static int panTilt = R.drawable.pan_tilt;
    public static int label = R.drawable.label;
    public static int pagePlus = R.drawable.page_plus;
    public static int pageMinus = R.drawable.page_minus;
}
