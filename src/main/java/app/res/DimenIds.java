package app.res;

import lordaZa.project.R;

/**
 * Abstract, with only static members, so it is never instantiated.
 */
public abstract class DimenIds
{
    /**
     * Aliases of generated dimension ids, copied once when the class loads.
     */
    public static int pagesBarHeight = R.dimen.pages_bar_height;
}
