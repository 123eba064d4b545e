package app.res;

import lordaZa.project.R;

/**
 * Abstract, with only static members, so it is never instantiated.
 */
public abstract class ColorIds
{
    /**
     * Aliases of generated color ids, copied once when the class loads.
     */
    public static int defaultUp = R.color.default_up;
    public static int defaultDown = R.color.default_down;
    public static int selectedItem = R.color.selected_item;
}
