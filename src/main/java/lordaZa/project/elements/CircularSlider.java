/*
 * Draws a ring-shaped dial and lets the user drag around its centre to change an integer between a
 * minimum and a maximum. Colours, range, gap size and diameters are kept as string properties read
 * through getProperty, and any number that fails to parse throws. onDraw turns the stored value,
 * less the minimum, into a sweep angle over 360 minus the offset degrees. If a button image has
 * loaded, onDraw draws it with a rotated pointer line; otherwise it draws the ring from arcs.
 * onTouchEvent turns finger movement into angle steps, clamps the result and stores it back
 * through setIntegerValue.
 */
package lordaZa.project.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;
import app.res.CommandIcon;
import images.ImageCallback;
import images.ImageLoader;
import app.util.BitmapDecoder;
import app.util.ColorUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class CircularSlider extends BaseElement implements ImageCallback {

    /**
     * Starts in dp and is turned into pixels by init; onDraw sets it to 0 when the ring stroke w
     * is zero, and that zero stays for later draws.
     */
    private float ringWidth = 4;

    /**
     * These dp sizes are multiplied by the display density in place by init, so a second init call
     * would scale them twice; the constructor calls it once.
     */
    private float edgeInset = 2;
    private float gapSize   = 35;
    private float strokeExtra = 5;
    private float valueTextSize = 25;
    /**
     * Decoded button image; while it is non-null, onDraw draws it and the pointer line instead of
     * the arcs.
     */
    private Bitmap backgroundBitmap;
    private Rect   backgroundRect;
    /**
     * Created on first arc draw and reused to rotate the sweep gradient on every later draw.
     */
    private Matrix rotationMatrix;
    /**
     * Angle in degrees of the previous touch sample; -1 marks that no sample has been taken since
     * ACTION_DOWN.
     */
    private float  dragStartAngle;
    /**
     * Kept so onImageLoaded can tell the button image from the background image, since both loads
     * report to the same callback.
     */
    private URL buttonImageUrl;

    @Override
    public void onImageLoaded(byte[] data, URL url) {
        // Only the button image is decoded to the view's size; any other loaded image still
        // triggers a redraw but is not kept.
        if (url.equals(buttonImageUrl))
            backgroundBitmap = BitmapDecoder.decode(data, getWidth() , getHeight());
        postInvalidate();
    }

    public CircularSlider(Context context) {
        super(context);
        init(null, 0);
    }


    /**
     * Returns a new point relative to the view centre and leaves the input unchanged; in a 200x200
     * view, (150,50) becomes (50,-50).
     */
    private Point toCenteredPoint(Point rawPoint) {
        Point point = new Point();
        point.x = rawPoint.x - getWidth() / 2;
        point.y = rawPoint.y - getHeight() / 2;
        return point;
    }

    /**
     * The swapped names still pass (dy, dx) to atan2; adding PI moves the range to 0..360, with
     * 180 to the right of centre and 270 below, so the angle grows clockwise on screen. Example
     * (50,-50): atan2 gives -45 degrees, plus 180 is 135. The exact centre returns 0.
     */
    private float angleOf(Point centeredPoint) {
        float x = centeredPoint.y;
        float y = centeredPoint.x;
        if (y==0&&x==0)
            return 0f;

        return (float) ((Math.atan2(x, y)+ Math.PI) * 180 / Math.PI);
    }

    public void init(AttributeSet attrs, int defStyle) {
        // Convert the dp defaults to pixels

        edgeInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeInset, getResources().getDisplayMetrics());
        gapSize   = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapSize, getResources().getDisplayMetrics());
        strokeExtra   = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeExtra, getResources().getDisplayMetrics());
        valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueTextSize, getResources().getDisplayMetrics());
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ringWidth, getResources().getDisplayMetrics());
    }

    /**
     * Missing property gives 0, which as an ARGB int is fully transparent.
     */
    public int getBackgroundColor() {
        Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR));

        if (setting != null)
            return ColorUtils.parseColor((String)setting);
        else
            return 0;
    }

    public int getButtonColor() {
        Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_COLOR));

        if (setting != null)
            return ColorUtils.parseColor((String)setting);
        else
            return ColorUtils.defaultColor;
    }



    /**
     * Defaults to 100 when unset; onDraw replaces a stored 0 with a third of the width.
     */
    public int getDiameterButton() {
        Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER_BUTTON));

        if (setting != null)
            return Integer.parseInt((String)setting);
        else
            return 100;
    }
    /**
     * Adds six slider commands to the base list, each tagged with an icon and a layer number.
     */
    @Override
    public List<RemoteCommand> getGraphicsCommands() {
    	List<RemoteCommand> commands = super.getGraphicsCommands();
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.HIDE_VALUE).setResourceId(CommandIcon.hideValue).setLayer(2));
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR).setResourceId(CommandIcon.textColor).setLayer(3));
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR).setResourceId(CommandIcon.cursorBackgroundColor).setLayer(3));
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR).setResourceId(CommandIcon.backgroundColor).setLayer(3));
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE).setResourceId(CommandIcon.maxValue).setLayer(4));
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE).setResourceId(CommandIcon.minValue).setLayer(4));
        return commands;
    }

    /**
     * Value relative to the minimum, so 0 means min: min 10 and value "25" give 15. Any parse
     * failure, including a bad MIN_VALUE inside the try, returns -1.
     */
    Integer getIntegerValue() {
        try {
            return Integer.parseInt(getValue()) - getMinValue();
        } catch (Exception e) {
            return -1;
        }
    }

    public int getMaxValue() {
        Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));

        if (setting != null)
            return Integer.parseInt((String)setting);
        else
            return 255;
    }

    public int getMinValue() {
        Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));

        if (setting != null)
            return Integer.parseInt((String)setting);
        else
            return 0;
    }

    /**
     * Width in degrees of the gap in the ring, default 40; onDraw sweeps 360 minus this and starts
     * each arc at offset/2 past 90 so the gap is centred on the bottom.
     */
    int getOffset() {
        Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.OFFSET));

        if (setting != null)
            return Integer.parseInt((String)setting);
        else
            return 40;
    }

    /**
     * Default 1; besides rotating every arc, onDraw compares it with 1 to decide whether gapSize
     * moves the top or the right edge of the tick oval.
     */
    public int getOffsetAngle() {
        Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.OFFSET_ANGLE));
        if (setting != null)
            return Integer.parseInt((String)setting);
        else
            return 1;
    }

    @Override
    public String getValue() {
        String value = super.getValue();
        // super.getValue() is dereferenced here, so it must not return null; an empty string reads
        // as "0".
        if (value.equalsIgnoreCase(""))
            return "0";
        return value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        // Both gradient colours are the same, so the shader paints plain light grey;
        // rotationMatrix later only turns it.
        Shader  shader = new SweepGradient(getWidth()/2, getHeight()/2, Color.LTGRAY, Color.LTGRAY);

        backgroundRect = new Rect(0,0,getWidth(), getHeight());


            paint.reset();
            paint.setAntiAlias(true);

        // With min 0, max 255, offset 40 and value 128: 128*320/255 truncates to 160 degrees. A
        // zero or negative range uses the raw relative value as degrees, and the -1 parse failure
        // gives a negative angle.
        int intValue = getIntegerValue();
        int angle;
        if (getMaxValue() - getMinValue() > 0)
            angle = (intValue * (360 - getOffset())) / (getMaxValue() - getMinValue());
        else
            angle = intValue;

        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0,0,getWidth(), getHeight(), paint);

        // Image path: the bitmap is stretched over the whole view, then a white line from the
        // centre to the bottom edge is turned clockwise by angle plus offset/2, so value 0 sits at
        // the gap's edge.
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
            paint.setShader(null);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.5f);
            canvas.save();
            canvas.rotate(angle + getOffset()/2, getWidth()/2, getHeight()/2 );
            canvas.drawLine(getWidth()/2, getHeight()/2, getWidth()/2, getHeight(), paint);
            canvas.restore();
        } else {
        // The computed diameter is stored as a property, so later draws read it instead of
        // recomputing it.
        if (getDiameterButton() == 0)
            setDiameterButton(getWidth()/3);

        // w is the ring stroke width: width 300 and diameter 100 give 200.
        int w = getWidth() - getDiameterButton();

        if (rotationMatrix == null)
            rotationMatrix = new Matrix();
        rotationMatrix
                .setRotate(getOffsetAngle() + 90 + getOffset() / 2, getWidth() / 2, getHeight() / 2);

        shader.setLocalMatrix(rotationMatrix);
        paint.setShader(shader);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        if (w == 0)
            ringWidth = 0;

        // Each arc oval below is inset by half the stroke so the stroke stays inside the view.
        paint.setStrokeWidth(w + strokeExtra - 3 * ringWidth);

        RectF rectF = new RectF(paint.getStrokeWidth() / 2 + 2 * ringWidth - edgeInset,
                paint.getStrokeWidth() / 2 + 2 * ringWidth - edgeInset, getHeight()
                - paint.getStrokeWidth() / 2 - 2 * ringWidth + edgeInset, getWidth()
                - paint.getStrokeWidth() / 2 - 2 * ringWidth + edgeInset);

        // Android measures arc angles clockwise from 3 o'clock, so +90 points at the bottom; with
        // offset 40 and offset angle 1 the value arc starts at 114 degrees. At or above the
        // maximum, 3 degrees are cut so the arc ends with the track.
        canvas.drawArc(rectF, getOffsetAngle() + 90 + getOffset() / 2 + 3,
                getIntegerValue() >= getMaxValue() - getMinValue() ? angle - 3 : angle, false, paint);

            int[] radialColors = {android.graphics.Color.TRANSPARENT,
                    android.graphics.Color.TRANSPARENT};
            paint.setColor(Color.RED);
            paint.setShader(new RadialGradient(getWidth() / 2, getHeight() / 2, (getWidth() - w) / 2, radialColors,
                    null, Shader.TileMode.MIRROR));

        // Track starts at 90+offset/2 and sweeps 360-offset, ending at 90-offset/2, which leaves
        // the offset-degree gap centred at 6 o'clock.
        canvas.drawArc(rectF, getOffsetAngle() + 90 + getOffset() / 2, 360 - getOffset(), false,
                paint);
        paint.setColor(Color.WHITE);


        paint.setShader(null);
        paint.setColor(Color.WHITE);
        // A stroke of w makes the two 1.5-degree arcs that follow into ticks across the full ring
        // at each end of the gap.
        paint.setStrokeWidth(w);

        rectF = new RectF(paint.getStrokeWidth() / 2 + edgeInset, paint.getStrokeWidth() / 2 - (getOffsetAngle()==1?gapSize:0) + edgeInset,
                getHeight() - paint.getStrokeWidth() / 2 + (getOffsetAngle()==1?0:gapSize) - edgeInset, getWidth()
                - paint.getStrokeWidth() / 2 - edgeInset);

        // Tick at the end of the track, just before the gap.
        canvas.drawArc(rectF, getOffsetAngle() + 90 - getOffset() / 2 + 1.5f, 1.5f, false, paint);

        rectF = new RectF(paint.getStrokeWidth() / 2 + edgeInset, paint.getStrokeWidth() / 2 - (getOffsetAngle()==1?gapSize:0) + edgeInset,
                getHeight() - paint.getStrokeWidth() / 2 + (getOffsetAngle()==1?0:gapSize) - edgeInset, getWidth()
                - paint.getStrokeWidth() / 2 - edgeInset);

        // Tick at the start of the track, just after the gap.
        canvas.drawArc(rectF, getOffsetAngle() + 90 + getOffset() / 2, 1.5f, false, paint);

        // Outline strokes are edgeInset pixels thick: one at the outer edge, one at the inner
        // radius inset by w.
        paint.setStrokeWidth(edgeInset);
        rectF = new RectF(paint.getStrokeWidth() / 2 + edgeInset, paint.getStrokeWidth() / 2 + edgeInset,
                getHeight() - 1 - paint.getStrokeWidth() / 2 - edgeInset, getWidth() - 1
                - paint.getStrokeWidth() / 2 - edgeInset);

        // draws the white outer arc
        canvas.drawArc(rectF, getOffsetAngle() + 90 + getOffset() / 2 + 1.5f, 360 - getOffset(), false,
                paint);


        rectF = new RectF(w + edgeInset, w + edgeInset, getHeight() - w - edgeInset, getWidth()
                - w - edgeInset);

        // The inner outline sweeps 3 degrees more than the track.
        canvas.drawArc(rectF, getOffsetAngle() + 90 + getOffset() / 2, 360 - getOffset() + 3, false,
                paint);

        paint.setShader(null);

        paint.setStyle(Paint.Style.FILL);
            // TEXT_COLOR falls back to light grey; the name sits half a text height above the
            // centre and the value half a text height below it.
            Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR));
            paint.setColor(setting != null?ColorUtils.parseColor((String)setting):Color.LTGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        canvas.drawText(getName(), getWidth()/2, getHeight()/2 - paint.getTextSize()/2 , paint);

        // The placeholder is drawn in the top-right corner only while a local device exists, is
        // connected and the status-bar panel is visible.
        if (DeviceDiscovery.localDevice != null
                && DeviceDiscovery.localDevice.isConnected() &&  RemoteControlFragment.getStatusBar().isPanelVisible()) {
                bounds.set(getWidth() - minWidth,0,getWidth(), minHeight);
            canvas.drawBitmap(placeholder, null, bounds, null);
        }
    }

        if (!isHideValue()) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(valueTextSize);
            Object setting = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR));
            paint.setColor(setting != null?ColorUtils.parseColor((String)setting):Color.LTGRAY);

        canvas.drawText(getValue(), (getWidth()/2),(getHeight()/2) + paint.getTextSize()/2 ,
                paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the base class declines the event, it is still reported as consumed but the value
        // does not change.
        if (!super.onTouchEvent(event))
            return true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Resetting the reference makes the first move sample its own start, so a press never
            // jumps the value.
            dragStartAngle = -1;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Point touchPoint = toCenteredPoint(new Point((int) event.getX(), (int) event.getY()));
            float angle = angleOf(touchPoint);

            if (dragStartAngle < 0)
                dragStartAngle = angle;

            int val = getIntegerValue();
            // One unit per degree plus one: moving from 100.2 to 103.7 degrees gives 3+1 = 4.
            // Steps of 100 degrees or more, such as crossing the 0/360 seam at the left of centre,
            // are ignored, though the reference still moves.
            int diff = (int)Math.abs(angle - dragStartAngle) + 1;

            if (diff<100) {
                if (angle < dragStartAngle) {
                    val = (val-diff);
                } else if (angle > dragStartAngle){
                    val = (val+diff);
                }
            }

            // Clamped to 0..max-min before storing, so the stored value stays within min..max.
            if (val>getMaxValue() - getMinValue())
                val = getMaxValue()-getMinValue();
            else if (val < 0)
                val = 0;
            dragStartAngle = angle;
            setIntegerValue(val);
            reportTouch(event);
        }
        return true;
    }

    void setDiameterButton(int value) {
        putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER_BUTTON), String.valueOf(value));
    }

    /**
     * Adds the minimum back: 15 with min 10 stores "25".
     */
    void setIntegerValue(int value) {
        setValue(value+getMinValue()+"");
        postInvalidate();
    }

    @Override
    public void setLayer(HashMap<RemoteCommand, Object> layer) {
        super.setLayer(layer);
        // Both image URLs load asynchronously with this view as callback; a malformed URL is
        // printed and that image skipped.
        if (layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)) != null) {
            try {
                URL url = new URL((String)layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)));
                ImageLoader.getInstance().load(url, this);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_IMG)) != null) {
            try {
                buttonImageUrl = new URL((String)layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON_IMG)));
                ImageLoader.getInstance().load(buttonImageUrl, this);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        postInvalidate();
    }

    public void setDiameter(int value) {
        putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER), String.valueOf(value));
        // Button diameter is three quarters of the diameter by integer division: 150 gives 112.
        putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER_BUTTON), String.valueOf(value*3/4));
    }
}
