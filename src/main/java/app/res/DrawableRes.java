/*
 * Holds one drawable resource identifier in a mutable static field.
 */
package app.res;

public abstract class DrawableRes
{
    public static int iconId = 2130837543;
}
