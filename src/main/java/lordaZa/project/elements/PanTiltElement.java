package lordaZa.project.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.network.BaseDriver;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.CommandIcon;
import app.util.ColorUtils;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.util.List;

/**
 * Pan-tilt pad: a square grid (GRID_SIZE) with a cursor whose position is the value "pan,tilt",
 * each 0..255, tilt counted from the bottom. LOCK_PAN or LOCK_TILT set to "1" keeps that axis still.
 */
public class PanTiltElement extends BaseElement {
	/**
	 * Lines drawn across the grid in each direction, between its borders.
	 */
	private static final int GRID_LINES = 3;
	private Paint paint;
	private RectF gridRect;

	public PanTiltElement(Context context) {
		super(context);
		init(null, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		paint = new Paint();
		paint.setAntiAlias(true);
		gridRect = new RectF();
	}

	/**
	 * 0 means no fill. A colour that parses to 0, "#00000000", is treated the same.
	 */
	int getBackgroundColor() {
		Object prop = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR));
		if (prop != null)
			return ColorUtils.parseColor((String) prop);
		return 0;
	}

	int getGridColor() {
		Object prop = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_COLOR));
		if (prop != null)
			return ColorUtils.parseColor((String) prop);
		return ColorUtils.defaultColor;
	}

	/**
	 * Only "1", in any case, locks the axis; a missing property leaves it free.
	 */
	boolean isLocked(ProtocolKeyword lock) {
		Object prop = getProperty(RemoteCommand.fromKeyword(lock));
		return prop != null && ((String) prop).equalsIgnoreCase("1");
	}

	@Override
	public List<RemoteCommand> getGraphicsCommands() {
		// Adds the pad's own settings to those the base class returns.
		List<RemoteCommand> cmds = super.getGraphicsCommands();
		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.HIDE_VALUE).setResourceId(CommandIcon.hideValue).setLayer(2));
		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.LOCK_PAN).setResourceId(CommandIcon.lockPan).setLayer(2));
		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.LOCK_TILT).setResourceId(CommandIcon.lockTilt).setLayer(2));
		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR).setResourceId(CommandIcon.textColor).setLayer(3));
		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_COLOR).setResourceId(CommandIcon.gridColor).setLayer(3));
		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR).setResourceId(CommandIcon.backgroundColor).setLayer(3));
		return cmds;
	}

	/**
	 * Reads "pan,tilt"; a missing or malformed value gives the centre, 128,128.
	 */
	int[] getPosition() {
		String[] values = getValue().split(",");
		try {
			// A missing part throws and is caught. A number outside 0..255 is kept as it is, and
			// the cursor is then drawn outside the grid.
			return new int[] { Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()) };
		} catch (Exception e) {
			return new int[] { 128, 128 };
		}
	}

	void setPosition(int pan, int tilt) {
		// Written in the same "pan,tilt" form that getPosition reads.
		setValue(pan + "," + tilt);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] position = getPosition();
		// Inset by 1, so the 2-pixel border stroke, centred on the edge, stays inside the view.
		gridRect.set(1, 1, getWidth() - 1, getHeight() - 1);

		paint.setStyle(Style.FILL);
		if (getBackgroundColor() != 0) {
			paint.setColor(getBackgroundColor());
			canvas.drawRect(gridRect, paint);
		}

		/* draw grid */
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(getGridColor());
		for (int i = 1; i <= GRID_LINES; i++) {
			// Evenly spaced lines. Example: width 402 gives a grid from 1 to 401, with lines at
			// 101, 201 and 301.
			float x = gridRect.left + gridRect.width() * i / (GRID_LINES + 1);
			float y = gridRect.top + gridRect.height() * i / (GRID_LINES + 1);
			canvas.drawLine(x, gridRect.top, x, gridRect.bottom, paint);
			canvas.drawLine(gridRect.left, y, gridRect.right, y, paint);
		}
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawRect(gridRect, paint);

		/* draw cursor: a cross through the position and a dot on it */
		float cursorX = gridRect.left + gridRect.width() * position[0] / 255f;
		// Tilt runs upward: 0 is the bottom edge and 255 is the top.
		float cursorY = gridRect.bottom - gridRect.height() * position[1] / 255f;
		paint.setColor(getGridColor());
		canvas.drawLine(cursorX, gridRect.top, cursorX, gridRect.bottom, paint);
		canvas.drawLine(gridRect.left, cursorY, gridRect.right, cursorY, paint);
		paint.setStyle(Style.FILL);
		// The dot's radius is a twentieth of the width, e.g. 20 for a 400-pixel pad.
		canvas.drawCircle(cursorX, cursorY, getWidth() / 20f, paint);

		/* draw text */
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(getTextSize());
		paint.setColor(getTextColor());
		// The name sits near the bottom. The value, when shown, has its baseline one text size
		// from the top.
		canvas.drawText(getName(), getWidth() / 2, getHeight() - paint.getTextSize() / 3, paint);
		if (!isHideValue())
			canvas.drawText(getValue(), getWidth() / 2, paint.getTextSize(), paint);

		// connection indicator
		BaseDriver local = DeviceDiscovery.localDevice;
		if (local == null)
			return;
		// The indicator is drawn only while the local device is connected and the status bar panel
		// is visible.
		if (local.isConnected() && RemoteControlFragment.getStatusBar().isPanelVisible()) {
			bounds.set(getWidth() - minWidth, 0, getWidth(), minHeight);
			canvas.drawBitmap(placeholder, null, bounds, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the base class keeps the event (editing), it is still consumed and the value stays.
		if (!super.onTouchEvent(event))
			return true;

		// ACTION_DOWN moves nothing. The cursor follows only move, up and cancel.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			int[] position = getPosition();
			// The cursor goes to the finger, clamped to the grid; a locked axis keeps its value.
			if (!isLocked(ProtocolKeyword.LOCK_PAN))
				position[0] = Math.max(0, Math.min(255, (int) (event.getX() * 255 / getWidth())));
			if (!isLocked(ProtocolKeyword.LOCK_TILT))
				position[1] = Math.max(0, Math.min(255, (int) ((getHeight() - event.getY()) * 255 / getHeight())));
			setPosition(position[0], position[1]);
			// Reported after setPosition, so the new value is already in place.
			reportTouch(event);
		}
		return true;
	}
}
