/*
 * Draws a rotary knob and turns drags around its centre into step values. setLayer starts loads of
 * the background and button image URLs, and onImageLoaded decodes whichever URL matches, then
 * redraws. Without a button bitmap, onDraw paints a gradient disc with three cursor ovals 120
 * degrees apart. onTouchEvent compares the touch angle between samples, adds the change to
 * rotation and stores the direction, -1 or 1, as the text value through setIntegerValue. onDraw
 * then draws the name and, unless hidden, that value.
 */
package lordaZa.project.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.CommandIcon;
import images.ImageCallback;
import images.ImageLoader;
import app.util.BitmapDecoder;
import app.util.ColorUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class KnobView extends BaseElement implements ImageCallback {
	private Paint paint;

	/**
	 * The oval, gradients and rects are built on first use from the view size at that time, then
	 * reused while non-null, so they keep that size.
	 */
	private RectF knobOval;
	private LinearGradient linearGradient;
	private Rect backgroundRect;
	private Bitmap backgroundBitmap;
	private URL backgroundUrl;

	private Rect buttonRect;
	private Bitmap buttonBitmap;
	private URL buttonUrl;

	/**
	 * Angle in degrees of the previous touch sample; -1 marks a fresh gesture, since angleOf
	 * returns 0 to 360.
	 */
	private float lastAngle;
	/**
	 * Direction of the last accepted step: -1 or 1, or 0 before any.
	 */
	private int lastIntegerValue;

	/**
	 * Accumulated turn in degrees, applied about the view centre to the button bitmap or the
	 * cursor ovals; it is not wrapped or clamped.
	 */
	private float rotation = 0.0f;

	private RadialGradient radialGradient;

	public KnobView(Context context) {
		super(context);
		init(null, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Moves the origin to the view centre using integer halves: in a 200x200 view, touch (150,100)
	 * becomes (50,0).
	 */
	private Point toCenteredPoint(Point point) {
		Point centeredCoordinates = new Point();
		centeredCoordinates.x = point.x - getWidth() / 2;
		centeredCoordinates.y = point.y - getHeight() / 2;
		return centeredCoordinates;
	}

	private float angleOf(Point point) {
		float angle = 0.0f;
		float y = point.y;
		float x = point.x;

		if (x == 0.0f && y == 0.0f) {
			angle = 0.0f;
		} else {
			// atan2 gives -180 to 180 degrees, shifted by 180 into 0 to 360: (50,0) gives 180,
			// (0,50) gives 270, and the centre itself maps to 0.
			angle = (float) ((Math.atan2(y, x) + Math.PI) * 180.0f / Math.PI);
		}
		return angle;
	}

	@Override
	public void onImageLoaded(byte[] imageData, URL url) {
		// Matches against both stored URLs, so a load for a URL that setLayer has since replaced
		// is dropped. The button image is decoded to buttonRect, created at full view size if
		// drawing has not made it yet.
		if (url.equals(this.backgroundUrl)) {
			backgroundBitmap = BitmapDecoder.decode(imageData, getWidth(),
					getHeight());
		} else if (url.equals(this.buttonUrl)) {
			if (buttonRect == null)
				buttonRect = new Rect(0, 0, getWidth(), getHeight());

			buttonBitmap = BitmapDecoder.decode(imageData, buttonRect.width(),
					buttonRect.height());
		}

		postInvalidate();
	}

	/**
	 * 0, fully transparent, when no background colour is set, so drawColor leaves the canvas as it
	 * is.
	 */
	int getBackgroundColor() {
		Object prop = getProperty(RemoteCommand
				.fromKeyword(ProtocolKeyword.BKGD_COLOR));

		if (prop != null) {
			return ColorUtils.parseColor((String) prop);
		} else
			return 0;
	}

	int getButtonColor() {
		Object prop = getProperty(RemoteCommand
				.fromKeyword(ProtocolKeyword.BUTTON_COLOR));

		if (prop != null) {
			return ColorUtils.parseColor((String) prop);
		} else
			return ColorUtils.defaultColor;
	}

	/**
	 * Adds text, cursor-background and background colour commands, all on layer 3, to the base
	 * list.
	 */
	@Override
	public List<RemoteCommand> getGraphicsCommands() {
		List<RemoteCommand> cmds = super.getGraphicsCommands();

		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR)
				.setResourceId(CommandIcon.textColor).setLayer(3));

		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR)
				.setResourceId(CommandIcon.cursorBackgroundColor).setLayer(3));

		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR)
				.setResourceId(CommandIcon.backgroundColor).setLayer(3));

		return cmds;
	}

	/**
	 * Parses the text value as a decimal integer; a non-numeric value throws
	 * NumberFormatException, and a null value gives 0.
	 */
	int getIntegerValue() {
		if (getValue() != null) {
			return Integer.valueOf(getValue()).intValue();
		}

		return 0;
	}

	/**
	 * True when the property is "1" in any case, and also true when it is unset; onDraw checks
	 * isHideValue instead.
	 */
	public boolean getValueHide() {
		Object prop = getProperty(RemoteCommand
				.fromKeyword(ProtocolKeyword.HIDE_VALUE));
		if (prop != null) {
			return ((String) prop).equalsIgnoreCase("1");
		}

		return true;
	}

	@Override
	public void loadProperties(@SuppressWarnings("rawtypes") HashMap props) {
		String value = (String) props.get(RemoteCommand
				.fromKeyword(ProtocolKeyword.VALUE));
		if (value != null) {
			setValue(value);
		}

		setIntegerValue(getIntegerValue());

		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int orthogonalMargin = 2;
		// Leaves a 2-pixel margin: a 100-wide view gives radius 48 and centre (50,50).
		int circleRadius = getWidth() / 2 - orthogonalMargin;

		canvas.drawColor(this.getBackgroundColor());

		/* draw dial */
		if (backgroundRect == null)
			backgroundRect = new Rect(0, 0, getWidth(), getHeight());

		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, null, backgroundRect, paint);
		}

		/* draw button */
		if (buttonBitmap != null) {
			canvas.save();

			canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);

			if (buttonRect == null)
				buttonRect = new Rect(0, 0, getWidth(), getHeight());

			canvas.drawBitmap(buttonBitmap, null, buttonRect, paint);
			canvas.restore();
		}

		// if no button image defined, paint the button using vector graphics
		if (buttonBitmap == null) {
			/* draw knob */
			int[] colors = ColorUtils.createGradientColors(getButtonColor());

			/* swap gradient colors */
			int temp = colors[0];
			// Swaps the first two colours, so the former second colour is painted at the centre of
			// the radial gradient.
			colors[0] = colors[1];
			colors[1] = temp;

			if (radialGradient == null)
				radialGradient = new RadialGradient(getWidth() / 2,
						getHeight() / 2, getWidth() / 2 + orthogonalMargin,
						colors, null, TileMode.CLAMP);

			paint.setShader(radialGradient);
			canvas.drawCircle(circleRadius + orthogonalMargin, circleRadius
					+ orthogonalMargin, circleRadius, paint);

			/* draw knob cursor */
			colors = new int[] { Color.TRANSPARENT, Color.rgb(40, 40, 40) };
			// Half-height of each cursor oval, 5/16 of the half width. A 100-wide view gives
			// 15.625, so the oval spans x 2 to 50 and y 34.375 to 65.625.
			float cursorMargin = (getWidth() / 2) * (5.0f / 16.0f);

			// Runs horizontally from 8% of the width to the centre, transparent to dark grey; it
			// turns with the canvas, so each oval darkens toward the knob centre.
			if (linearGradient == null)
				linearGradient = new LinearGradient(0.08f * getWidth(), 0,
						getWidth() / 2, 0, colors, null, TileMode.CLAMP);

			paint.setShader(linearGradient);
			canvas.save();

			if (knobOval == null)
				knobOval = new RectF(orthogonalMargin, getWidth() / 2
						- cursorMargin, getWidth() / 2, getWidth() / 2
						+ cursorMargin);

			// The ovals sit at rotation, rotation+120 and rotation+240 degrees, and restore undoes
			// all three turns.
			canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
			canvas.drawOval(knobOval, paint);
			canvas.rotate(120.0f, getWidth() / 2, getHeight() / 2);
			canvas.drawOval(knobOval, paint);
			canvas.rotate(120.0f, getWidth() / 2, getHeight() / 2);
			canvas.drawOval(knobOval, paint);
			canvas.restore();

			/* draw knob border */
			paint.setShader(null);
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawCircle(circleRadius + orthogonalMargin, circleRadius
					+ orthogonalMargin, circleRadius, paint);
		}

		// Resets the shader and stroke style left by the vector knob before the text is drawn.
		paint.setShader(null);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.rgb(97, 97, 97));
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(25.0f);

		/* draw text */
		canvas.drawText(getName(), getWidth() / 2, getHeight() / 2, paint);

		if (!isHideValue()) {
			paint.setStyle(Style.FILL);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(25.0f);
			paint.setColor(Color.rgb(173, 173, 173));

			// The value is drawn centred 8 px below the name's baseline, at the same size, in a
			// lighter grey.
			canvas.drawText(getValue(), getWidth() / 2, getHeight() / 2 + 8,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the base handler returns false, the event is still consumed but the knob ignores
		// it.
		if (!super.onTouchEvent(event))
			return true;

		// Only resets the reference. The first MOVE then takes its own angle as lastAngle, so that
		// sample causes no turn.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			lastAngle = -1.0f;

		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			float angle = angleOf(toCenteredPoint(new Point(
					(int) event.getX(), (int) event.getY())));

			if (lastAngle < 0)
				lastAngle = angle;

			// One plus the absolute change, truncated: from 10 to 12.5 degrees gives 3. Changes of
			// 99 degrees or more leave rotation alone, which skips the jump when the angle crosses
			// between 360 and 0.
			int delta = (int) (1 + Math.abs(angle - lastAngle));

			if (delta < 100)
				if ((angle < lastAngle)) {
					rotation -= delta;
					lastIntegerValue = -1;
				} else if ((angle > lastAngle)) {
					rotation += delta;
					lastIntegerValue = 1;
				}

			lastAngle = angle;
			// The value becomes the direction, not a running total; an unchanged or skipped sample
			// repeats the previous direction.
			setIntegerValue(lastIntegerValue);

			reportTouch(event);
		}

		return true;
	}

	/**
	 * Stores the number as text; postInvalidate allows this from any thread.
	 */
	void setIntegerValue(int value) {
		setValue("" + value);
		postInvalidate();
	}

	@Override
	public void setLayer(HashMap<RemoteCommand, Object> properties) {
		// Each image property is parsed as a URL and loaded with this view as callback. A
		// malformed URL is printed and that image skipped, leaving the earlier URL and bitmap in
		// place.
		super.setLayer(properties);

		if (getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)) != null) {
			try {
				backgroundUrl = new URL(
						(String) getProperty(RemoteCommand
								.fromKeyword(ProtocolKeyword.BKGD_IMG)));
				ImageLoader.getInstance().load(backgroundUrl, this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_IMG)) != null) {
			try {
				buttonUrl = new URL(
						(String) getProperty(RemoteCommand
								.fromKeyword(ProtocolKeyword.BUTTON_IMG)));
				ImageLoader.getInstance().load(buttonUrl, this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	public void setValueHide(boolean value) {
		putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.HIDE_VALUE),
				value);
	}
}
