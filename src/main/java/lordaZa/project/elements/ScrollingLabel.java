/*
 * Draws a label with an optional background colour, image and rounded frame, placing the name at
 * one of nine positions given by the TEXT_POSITION property. When the measured text is wider than
 * the view, onDraw starts a thread that decrements a shared x offset every 30 ms and posts
 * redraws; onDraw then draws at that offset, and close() ends the loop. setLayer loads the image
 * and copies a String VALUE into the name, and setName copies the name back into the value.
 * Touches are claimed only while a local device is connected and the status-bar panel is visible;
 * in that state onDraw also draws the placeholder bitmap in the top-right corner.
 */
package lordaZa.project.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.network.BaseDriver;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;
import app.res.CommandIcon;
import images.ImageCallback;
import images.ImageLoader;
import app.util.BitmapDecoder;
import app.util.ColorUtils;

import java.io.Closeable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScrollingLabel extends BaseElement implements ImageCallback,
		Closeable {

	private Paint paint;
	private RectF frameRect;
	/**
	 * Given in dp and converted to pixels in init.
	 */
	private float cornerRadius = 10;
	private Bitmap image;
	private URL imageUrl;
	/**
	 * Set when scrolling starts and never cleared, so each label starts at most one scroll thread,
	 * even after close().
	 */
	private boolean overflowing = false;
	/**
	 * X of the text centre while scrolling; the scroll thread writes it and onDraw reads it.
	 */
	private int textOffset;
	private Thread scrollThread;
	/**
	 * Set before the scroll thread starts, cleared by close() on the UI thread; volatile, so the
	 * scroll thread sees the change.
	 */
	private volatile boolean scrolling;

	public ScrollingLabel(Context context) {
		super(context);
		init(null, 0);
	}

	private void startScrolling(final int startX, final float textWidth) {
		// Set before the thread starts, so the next onDraw starts no second thread and an early
		// close() is not undone.
		overflowing = true;
		scrolling = true;
		scrollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts half a text width past the right edge, so the text enters from the right.
				// With width 200 and text 300 wide, the offset starts at 350 and wraps after
				// passing -150, about 500 steps or 15 s.
				textOffset = (int) (startX + textWidth / 2);

				while (scrolling) {
					try {
						// An interrupt is printed and the loop goes on; only the scrolling flag
						// ends it.
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					textOffset--;
					// Posts a redraw from this background thread for every one-pixel step.
					postInvalidate();

					if (textOffset < -(textWidth / 2))
						textOffset = (int) (startX + textWidth / 2);
				}
			}
		});

		scrollThread.start();
	}

	private void init(AttributeSet attrs, int defStyle) {
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				cornerRadius, getResources().getDisplayMetrics());
		frameRect = new RectF();
		paint = new Paint();

		// Centre alignment makes each x given to drawText the text's centre, which the position
		// cases and textOffset depend on.
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
	}

	boolean isSurrounded() {
		Object prop = getProperty(RemoteCommand
				.fromKeyword(ProtocolKeyword.IS_SURROUNDED));

		if (prop != null) {
			// True only for "1", in any case; false when unset.
			return ((String) prop).equalsIgnoreCase("1");
		}

		return false;
	}

	@Override
	public void onImageLoaded(byte[] imageData, URL url) {
		// Decodes only the image for the current URL, but redraws either way.
		if (url.equals(this.imageUrl)) {
			image = BitmapDecoder.decode(imageData, getWidth(), getHeight());
		}

		postInvalidate();
	}

	@Override
	public void close() {
		// Clearing the flag lets the thread finish after its current sleep; close() does not wait
		// for it.
		if (scrollThread != null) {
			scrolling = false;
			scrollThread = null;
		}
	}

	/**
	 * 0 means unset, and onDraw then skips the background fill.
	 */
	int getBackgroundColor() {
		Object prop = getProperty(RemoteCommand
				.fromKeyword(ProtocolKeyword.BKGD_COLOR));

		if (prop != null) {
			return ColorUtils.parseColor((String) prop);
		} else
			return 0;
	}

	@Override
	public List<RemoteCommand> getGraphicsCommands() {
		// The nine position choices, attached as extras of the TEXT_POSITION command on layer 1.
		ArrayList<RemoteCommand> extras = new ArrayList<RemoteCommand>();

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.TOP_LEFT)
				.setResourceId(CommandIcon.TOP_LEFT));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.TOP_CENTER)
				.setResourceId(CommandIcon.TOP_CENTER));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.TOP_RIGHT)
				.setResourceId(CommandIcon.TOP_RIGHT));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_RIGHT)
				.setResourceId(CommandIcon.CENTER_RIGHT));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.BOTTOM_RIGHT)
				.setResourceId(CommandIcon.BOTTOM_RIGHT));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.BOTTOM_CENTER)
				.setResourceId(CommandIcon.BOTTOM_CENTER));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.BOTTOM_LEFT)
				.setResourceId(CommandIcon.BOTTOM_LEFT));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_LEFT)
				.setResourceId(CommandIcon.CENTER_LEFT));

		extras.add(RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_CENTER)
				.setResourceId(CommandIcon.CENTER_CENTER));

		List<RemoteCommand> cmds = super.getGraphicsCommands();

		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_POSITION)
				.setResourceId(CommandIcon.TEXT_POSITION).setLayer(1).setExtras(extras));

		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.IS_SURROUNDED)
				.setResourceId(CommandIcon.SURROUNDED).setLayer(2));

		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR)
				.setResourceId(CommandIcon.textColor).setLayer(3));

		cmds.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR)
				.setResourceId(CommandIcon.backgroundColor).setLayer(3));

		return cmds;
	}

	/**
	 * The property holds a RemoteCommand, not a string; when unset the position is centre-centre.
	 */
	RemoteCommand getTextPosition() {
		Object prop = getProperty(RemoteCommand
				.fromKeyword(ProtocolKeyword.TEXT_POSITION));

		if (prop != null) {
			return (RemoteCommand) prop;
		}

		return RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_CENTER);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Frame sits 1 px inside the padding on each side and is used for the fill, the image and
		// the border.
		frameRect.set(getPaddingLeft() + 1, getPaddingTop() + 1, getWidth()
				- getPaddingRight() - 1, getHeight() - getPaddingBottom() - 1);

		if (getBackgroundColor() != 0) {
			paint.setColor(getBackgroundColor());
			paint.setStyle(Style.FILL);
			canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, paint);
		}

		if (image != null)
			canvas.drawBitmap(image, null, frameRect, paint);

		String text = getName();
		float textWidth = 0;
		float textHeight = 0;

		paint.setColor(getTextColor());
		paint.setStyle(Style.FILL);
		paint.setTextSize(getTextSize());

		// textWidth is reused: first the measured width, then the x of the text centre for the
		// chosen position.
		textWidth = paint.measureText(text);

		// x is 4 px plus half the text from an edge, or the view centre. The baseline is size+2 at
		// the top, (height+size)/2 in the middle and height-2-size/2 at the bottom: with height
		// 100 and size 20 these give 22, 60 and 88.
		if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.TOP_LEFT))) {
			textHeight = paint.getTextSize() + 2;
			textWidth = 4 + textWidth / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.TOP_CENTER))) {
			textHeight = paint.getTextSize() + 2;
			textWidth = getWidth() / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.TOP_RIGHT))) {
			textHeight = paint.getTextSize() + 2;
			textWidth = getWidth() - 4 - textWidth / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_LEFT))) {
			textWidth = 4 + textWidth / 2;
			textHeight = (getHeight() + paint.getTextSize()) / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_CENTER))) {
			textWidth = getWidth() / 2;
			textHeight = (getHeight() + paint.getTextSize()) / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.CENTER_RIGHT))) {
			textWidth = getWidth() - 4 - textWidth / 2;
			textHeight = (getHeight() + paint.getTextSize()) / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.BOTTOM_LEFT))) {
			textHeight = (getHeight() - 2) - paint.getTextSize() / 2;
			textWidth = 4 + textWidth / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.BOTTOM_CENTER))) {
			textHeight = (getHeight() - 2) - paint.getTextSize() / 2;
			textWidth = getWidth() / 2;
		} else if (getTextPosition().equals(
				RemoteCommand.fromKeyword(ProtocolKeyword.BOTTOM_RIGHT))) {
			textHeight = (getHeight() - 2) - paint.getTextSize() / 2;
			textWidth = getWidth() - 4 - textWidth / 2;
		} else {
			// An unknown position puts x at 0 and leaves the baseline at 0.
			textWidth = 0;
		}

		// Overflow replaces the chosen x with textOffset but keeps the baseline from the position.
		if (paint.measureText(text) > getWidth()) {
			if (!overflowing)
				startScrolling(getWidth(), paint.measureText(text));

			textWidth = textOffset;
		}

		canvas.drawText(text, textWidth, textHeight, paint);

		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);

		if (isSurrounded())
			canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, paint);

		BaseDriver client = DeviceDiscovery.localDevice;
		if (client == null)
			return;

		// bounds, placeholder, minWidth and minHeight are inherited fields; the bitmap fills a
		// minWidth by minHeight box at the top-right corner.
		if (client.isConnected() && RemoteControlFragment.getStatusBar().isPanelVisible()) {
			bounds.set(getWidth() - minWidth, 0, getWidth(), minHeight);
			canvas.drawBitmap(placeholder, null, bounds, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base handler runs for every event, but its result is ignored: the return value
		// depends only on the connection and panel state, and is false without a local device.
		super.onTouchEvent(event);

		BaseDriver client = DeviceDiscovery.localDevice;
		if (client == null)
			return false;

		return client.isConnected() && RemoteControlFragment.getStatusBar().isPanelVisible();
	}

	@Override
	public void setLayer(HashMap<RemoteCommand, Object> properties) {
		super.setLayer(properties);

		if (getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)) != null) {
			try {
				imageUrl = new URL(
						(String) getProperty(RemoteCommand
								.fromKeyword(ProtocolKeyword.BKGD_IMG)));
				ImageLoader.getInstance().load(imageUrl, this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		// A String VALUE replaces the name, and setName then writes it back as the value.
		if (getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE)) != null
				&& getProperty(RemoteCommand
						.fromKeyword(ProtocolKeyword.VALUE)) instanceof String)
			setName((String) getProperty(RemoteCommand
					.fromKeyword(ProtocolKeyword.VALUE)));
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		setValue(name);
		postInvalidate();
	}
}
