package app.res;

import lordaZa.project.R;

/**
 * Abstract, with only static members, so it is never instantiated.
 */
public abstract class AnimIds
{
    /**
     * Aliases of generated animation ids, copied once when the class loads.
     */
    public static int enter = R.anim.enter;
    public static int exit = R.anim.exit;
}
