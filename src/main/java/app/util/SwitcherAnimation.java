package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Switcher animation that fades its view in or out; the in animation also grows the switcher from
 * its current height to the set height. While inactive it does nothing and takes no time.
 */
public class SwitcherAnimation extends Animation
{
	private static final long DURATION = 300;
	private final View switcher;
	private final boolean in;
	private int height;
	/**
	 * Read in initialize, so it is the height when the animation starts, not when it is created.
	 */
	private int startHeight;

	private SwitcherAnimation(View switcher, boolean in)
	{
		this.switcher = switcher;
		this.in = in;
		setDuration(DURATION);
	}

	public static SwitcherAnimation createInAnimation(View switcher)
	{
		return new SwitcherAnimation(switcher, true);
	}

	public static SwitcherAnimation createOutAnimation(View switcher)
	{
		return new SwitcherAnimation(switcher, false);
	}

	public void setHeight(int height)
	{
		// Defaults to 0. An in animation started without it shrinks the switcher to 0.
		this.height = height;
	}

	public void setActive(boolean active)
	{
		// Duration 0 marks the animation as inactive; applyTransformation checks for it.
		setDuration(active ? DURATION : 0);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// The starting height comes from the layout params, as later steps write them there too.
		startHeight = switcher.getLayoutParams().height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		if (getDuration() == 0)
			return;
		if (in)
		{
			t.setAlpha(interpolatedTime);
			// Linear from startHeight to height. Example: 0 to 200 is 100 at time 0.5.
			switcher.getLayoutParams().height = (int) (startHeight + (height - startHeight) * interpolatedTime);
			switcher.requestLayout();
		} else
			t.setAlpha(1 - interpolatedTime);
	}

	@Override
	public boolean willChangeBounds()
	{
		// True because the in animation changes the switcher's height.
		return true;
	}
}
