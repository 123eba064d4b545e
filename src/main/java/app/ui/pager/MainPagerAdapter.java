/*
 * Supplies the three pages of the main pager and their tab titles. For each position, getItem
 * first looks for a fragment already registered under the tag left, middle or right. It creates a
 * LeftPageFragment, ServerListFragment or AboutFragment only when none is found. The middle
 * fragment is also kept in a static field so other code can reach it through getMiddleFragment.
 * getPageTitle gives the outer pages icon titles and the middle page a text title.
 */
package app.ui.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.res.CommandIcon;
import app.res.DrawableIds;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept for the tag lookups in getItem; the superclass receives the same manager.
     */
    private FragmentManager fragmentManager;
    /**
     * Used only to load the drawables and the string for page titles.
     */
    private Context context;
    /**
     * Static so getMiddleFragment works without an adapter instance; it holds whatever getItem(1) last
     * returned and is null before the first call.
     */
    private static Fragment middleFragment;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        // Positions 0 to 2 must match the switch cases in getPageTitle and getItem; any other position makes both
        // return null.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        SpannableStringBuilder sb = null;

        switch (position) {
            case 0: // Left page
                // The single space is the character the image span replaces, which is why the span
                // covers exactly range 0 to 1.
                sb = new SpannableStringBuilder(" ");
                Drawable drawable = context.getResources().getDrawable(DrawableIds.leftPageIcon);
                // ImageSpan draws at the drawable's bounds, so these bounds set the icon size at
                // half the intrinsic size; a 48 by 48 drawable becomes 24 by 24.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
                sb.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case 1: // Middle page
                // The middle tab shows plain text from a string resource with no span.
                sb = new SpannableStringBuilder(context.getResources().getString(CommandIcon.middlePageTitle));
                break;

            case 2: // Right page
                sb = new SpannableStringBuilder(" ");
                Drawable d = context.getResources().getDrawable(DrawableIds.rightPageIcon);
                d.setBounds(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
                sb.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }

        // Stays null for any position outside 0 to 2.
        return sb;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0: // Left page
                fragment = fragmentManager.findFragmentByTag("left");
                if (fragment == null)
                    fragment = new LeftPageFragment();
                break;

            case 1: // Middle page
                // The static field is overwritten on every call for position 1, whether the
                // fragment was found by tag or newly created.
                middleFragment = fragmentManager.findFragmentByTag("middle");
                if (middleFragment == null)
                    middleFragment = new ServerListFragment();
                fragment = middleFragment;
                break;

            case 2: // Right page
                fragment = fragmentManager.findFragmentByTag("right");
                if (fragment == null)
                    fragment = new AboutFragment();
                break;
        }

        return fragment;
    }

    /**
     * Returns null until getItem(1) has run at least once.
     */
    public static Fragment getMiddleFragment() {
        return middleFragment;
    }
}
