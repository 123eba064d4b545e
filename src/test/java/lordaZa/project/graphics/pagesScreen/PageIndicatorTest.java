/*
 * Checks, under Robolectric with native graphics so drawn pixels can be read back, that an up
 * event on the indicator reports a page to its listener and changes how the dots are painted.
 */
package lordaZa.project.graphics.pagesScreen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageIndicatorTest
{
	@Test
	public void touchingADotSelectsItsPageAndTellsTheListener()
	{
		PageIndicator indicator = new PageIndicator(RuntimeEnvironment.getApplication(), null);
		List<Integer> told = new ArrayList<>();
		indicator.setListener(told::add);
		for (int i = 0; i < 3; i++)
			indicator.addPage();
		indicator.layout(0, 0, 300, 50);

		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, with no down before it, at x=130, y=25 of the 300 by 50
		// layout; the listener must then have received page 0 and nothing else.
		indicator.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 130, 25, 0));

		assertEquals(List.of(0), told);
		Bitmap bitmap = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		// The touched point must now be painted white, while x=150 on the same row stays gray.
		assertEquals(Color.WHITE, bitmap.getPixel(130, 25));
		assertEquals(Color.GRAY, bitmap.getPixel(150, 25));
	}
}
