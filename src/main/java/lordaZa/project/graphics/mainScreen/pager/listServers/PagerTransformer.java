package lordaZa.project.graphics.mainScreen.pager.listServers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the pages while they slide: a page is opaque when centred and transparent one page away.
 */
public class PagerTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		// Position is in page widths from the centre. At -0.25 the page is 0.75 opaque, and at -1
		// or beyond it is invisible.
		if (position <= -1 || position >= 1) {
			page.setAlpha(0f);
		} else {
			page.setAlpha(1f - Math.abs(position));
		}
	}
}
