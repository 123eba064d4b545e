/*
 * Custom view that paints a light gray rounded-rectangle outline and, unless it is marked
 * transparent, a rounded fill in a stored color inside that outline. Both setters store their
 * value and call invalidate, so the next draw uses it.
 */
package lordaZa.project.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private int backgroundColor;
    private RectF bounds;
    private Paint paint;
    private boolean transparent;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.backgroundColor = Color.LTGRAY;
        this.transparent = false;
        this.bounds = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    /**
     * Drawn after super.draw, so the shapes sit on top of what the base view paints; the fill is
     * inset by 1px and uses a smaller corner radius so it stays inside the outline.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        this.bounds.set(0.0f, 0.0f, getWidth(), getHeight());
        this.paint.setColor(Color.LTGRAY);
        this.paint.setStyle(Style.STROKE);
        this.paint.setStrokeWidth(2.5f);
        canvas.drawRoundRect(this.bounds, 11.0f, 11.0f, this.paint);
        if (!this.transparent) {
            this.paint.setStyle(Style.FILL);
            this.bounds.set(1.0f, 1.0f, getWidth() - 1, getHeight() - 1);
            this.paint.setColor(this.backgroundColor);
            canvas.drawRoundRect(this.bounds, 9.0f, 9.0f, this.paint);
            return;
        }
        this.paint.setColor(Color.LTGRAY);
    }

    /**
     * Overrides View's method: the color is only kept for the fill and is not set as the view's
     * background.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    public void setTransparant(boolean transparant) {
        this.transparent = transparant;
        invalidate();
    }
}
