/*
 * Draws a rounded vertical grey gradient inside the view's padding as the background of a
 * LinearLayout.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout drawing a rounded grey gradient as its background.
 */
public class GradientBackgroundView extends LinearLayout {
    private static int startColor = Color.argb(250,72,72,72);
    private static int endColor = Color.argb(250,131,131,131);
    private static int[] gradientColors = new int[]{startColor,endColor};
    /**
     * A single static drawable is shared by every instance, so onDraw sets its bounds each time
     * before drawing.
     */
    private static GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);


    public GradientBackgroundView(Context context) {
        super(context);
        this.initView(null, 0);
    }

    private void initView( AttributeSet attrs, int defStyle) {
        // layouts skip onDraw unless told otherwise
        setWillNotDraw(false);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds run from the padding edges, so a 200x100 view with 10 padding on all sides gets a
        // 180x80 gradient at (10,10).
        gradientDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        gradientDrawable.setCornerRadius(8.0f);
        gradientDrawable.draw(canvas);
    }
}
