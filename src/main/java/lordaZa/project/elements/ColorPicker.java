/*
 * Shows an HSV colour picker: a wheel bitmap sets hue by angle and saturation by distance from its
 * centre, and a vertical strip sets brightness. The value is stored as the string
 * "hue,saturation,brightness", with hue in degrees and the other two scaled to 0..255.
 * setLayoutParams builds every rectangle from the layout size, so it has to run before onDraw or
 * onTouchEvent. The two bitmaps are static, decoded by the first instance and shared by all. A
 * press inside the strip starts a brightness drag by vertical movement; any other press steers the
 * wheel.
 */
package lordaZa.project.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import lordaZa.project.graphics.mainScreen.MainFragment;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;
import app.res.CommandIcon;
import app.res.DrawableIds;

import java.util.HashMap;
import java.util.List;

public class ColorPicker extends BaseElement {

    private Paint paint;
    /**
     * Only written when negative and read nowhere else in the shown code.
     */
    private float startAngle;
    private static Bitmap     wheelBitmap;
    private static Bitmap     knobBitmap;
    /**
     * Set in setLayoutParams; onDraw and touch handling read them without null checks.
     */
    private RectF       wheelRect;
    private RectF       knobRect;
    private RectF       brightnessRect;
    private RectF       brightnessFillRect;
    private LinearGradient brightnessGradient;
    private boolean     draggingBrightness;
    /**
     * Previous y of a brightness drag; null until the first sample after a press in the strip.
     */
    private Float       lastY = null;

    public ColorPicker(Context context) {
        super(context);
        init(null, 0);

    }

    // Moves the origin of the point to the centre of the wheel
    private void toCenteredPoint(Point rawPoint) {
        // Changes the point in place, unlike returning a copy; callers afterwards hold
        // wheel-centred coordinates.
        rawPoint.x = (int) (rawPoint.x - wheelRect.width() / 2f - wheelRect.left);
        rawPoint.y = (int) (rawPoint.y - wheelRect.height() / 2 - wheelRect.top);
    }

    private float angleOf(Point centeredPoint) {
        // Centres the caller's point as a side effect, which onTouchEvent relies on before calling
        // distanceFromCenter.
        toCenteredPoint(centeredPoint);
        float x = centeredPoint.y;
        float y = centeredPoint.x;
        if (y==0&&x==0)
            return 0f;

        return (float) ((Math.atan2(x, y)+ Math.PI) * 180 / Math.PI);
    }

    private float distanceFromCenter(Point centeredPoint) {
        return (float) Math.sqrt(centeredPoint.y * centeredPoint.y + centeredPoint.x * centeredPoint.x);
    }


    /**
     * x is negated so hue 0 sits at 9 o'clock and hue 90 below the centre, matching the hue that a
     * touch there produces. Example: wheel left 20, top 50, width 200, knob 20x20, hue 0,
     * saturation 1 gives (10,140), the knob centred on the wheel's left edge.
     */
    private Point knobPosition(float angleInDegress, float saturation) {
        float radius = wheelRect.width() / 2f;
        Point knob = new Point();
        knob.x = (int) -(radius * saturation * Math.cos(angleInDegress * Math.PI / 180));
        knob.y = (int) (radius * saturation * Math.sin(angleInDegress * Math.PI / 180));
        knob.x = (int) (knob.x + wheelRect.width() / 2f + wheelRect.left - knobRect.width() / 2f);
        knob.y = (int) (knob.y + wheelRect.height() / 2f + wheelRect.top - knobRect.height() / 2f);
        return knob;
    }

    public void init(AttributeSet attrs, int defStyle) {
        paint = new Paint();
        paint.setAntiAlias(true);

        // Decoded at fixed request sizes; setLayoutParams scales the knob to the wheel.
        if (wheelBitmap == null)
            wheelBitmap = MainFragment.decodeScaledBitmap(this.getResources(),
                    DrawableIds.colorWheel , 700 , 700);

        if (knobBitmap == null)
            knobBitmap = MainFragment.decodeScaledBitmap(this.getResources(),
                    DrawableIds.colorKnob, 76  , 74);

        brightnessFillRect = new RectF();
    }

    /**
     * "128,255,200" gives [128, 1.0, 0.784...]; missing or non-numeric parts give hue 0,
     * saturation 0, brightness 1, which is white.
     */
    public float[] getColorValue() {
        float[] colorValues = new float[3];
        String[] value = getValue().split(",");
        try {
            colorValues[0] = Integer.parseInt(value[0]);
            colorValues[1] = Integer.parseInt(value[1]) / 255f;
            colorValues[2] = Integer.parseInt(value[2]) / 255f;
        } catch (Exception e) {
            colorValues[0] = 0;
            colorValues[1] = 0;
            colorValues[2] = 1;
        }
        return colorValues;
    }

    @Override
    public List<RemoteCommand> getGraphicsCommands() {
    	List<RemoteCommand> commands = super.getGraphicsCommands();
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR).setResourceId(CommandIcon.textColor).setLayer(3));
        return commands;
    }

    @Override
    public void loadProperties(HashMap map) {
        String val = (String) map.get(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE));
        if (val != null)
            setValue(val);

        // Round-tripping through parse and format turns a malformed value into "0,0,255".
        setColorValue(getColorValue());
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float[] hsbValues = getColorValue();

        // draw the wheel
        canvas.drawBitmap(wheelBitmap, null, wheelRect, paint);
        // draw the knob

        Point knob = knobPosition(hsbValues[0], hsbValues[1]);

        knobRect.offsetTo(knob.x, knob.y);
        canvas.drawBitmap(knobBitmap, null, knobRect, paint);

        // draw brightness slider
        int y = (int) (255 - hsbValues[2] * 255);
        y = (int)(y * brightnessRect.height() / 255f);
        paint.setColor(Color.HSVToColor(hsbValues));
        paint.setStyle(Paint.Style.FILL);
        // Inset by 1 px on the sides and bottom so the fill stays inside the border.
        brightnessFillRect.set(brightnessRect.left+1,brightnessRect.top + y, brightnessRect.right-1,brightnessRect.bottom-1);
        canvas.drawRoundRect(brightnessFillRect, 8f, 8f, paint);

        paint.setShader(brightnessGradient);
        canvas.drawRoundRect(brightnessRect, 8f, 8f, paint);
        paint.setShader(null);
        //draw border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(brightnessRect, 12f, 12f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        paint.setColor(getTextColor());
        canvas.save();
        canvas.drawText(getName(),getWidth()/2, getHeight(), paint);
        canvas.restore();

        // Without a local device the placeholder bounds are not touched.
        if (DeviceDiscovery.localDevice == null) {
            return;
        }

        bounds.set(getWidth() - minWidth,0,getWidth(), minHeight);
        if (DeviceDiscovery.localDevice.isConnected() &&  RemoteControlFragment.getStatusBar().isPanelVisible())
            canvas.drawBitmap(placeholder, null, bounds, null);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.setProportional(true);
        if (!super.onTouchEvent(event))
            return true;

        Point touchPoint = new Point((int) event.getX(), (int) event.getY());
        // The mode is chosen once per press and kept for the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingBrightness = false;
            if (brightnessRect.contains(touchPoint.x,touchPoint.y)) {
                draggingBrightness = true;
                lastY = null;
            }
        }


        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float[] hsbValues = getColorValue();
            float hue = hsbValues[0];
            float saturation = hsbValues[1];
            float value = hsbValues[2];
            if (draggingBrightness) {
                // Works on the 0..255 scale: moving from y 300 to 290 adds 11, and the result is
                // clamped before scaling back.
                value = value*255;
                float y = event.getY();
                if (lastY == null)
                    lastY = y;

                int diff = (int) Math.abs(y-lastY)+1;
                if (y < lastY)
                    value += diff;
                else if (y>lastY)
                    value -= diff;

                if (value > 255)
                    value = 255;
                if (value < 0)
                    value = 0;
                lastY = y;
                value = value/255f;
            } else {
                float angle = angleOf(touchPoint);
                // touchPoint is already centred by angleOf, so this is the distance from the wheel
                // centre; touches outside the wheel are capped at full saturation.
                float hypotenuse = distanceFromCenter(touchPoint);
                float radius = wheelRect.width() / 2f;
                saturation = hypotenuse / radius;
                if (startAngle < 0)
                    startAngle = angle;

                if (saturation > 1)
                    saturation = 1f;

                // Flips the direction: a touch straight below the centre gives angle 270 and hue
                // 90.
                hue = 360 - angle;
            }


            hsbValues[0] = hue;
            hsbValues[1] = saturation;
            hsbValues[2] = value;
            setColorValue(hsbValues);
            reportTouch(event);
        }
        return true;
    }

    public void setColorValue(float[] hsbValues) {
        // Truncates each part: [90, 0.5, 1] becomes "90,127,255".
        setValue(((int) hsbValues[0]) + "," + ((int) (hsbValues[1] * 255)) + ","
                + ((int) (hsbValues[2] * 255)));

        postInvalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Width 400 and height 400 give a wheel size of 400-30-50 = 320, placed at left 20 and
        // centred vertically from 40 to 360.
        float wheelSize = params.width - 10 - 20 - params.width / 8;
        wheelRect = new RectF(20,(params.height-wheelSize)/2f , wheelSize + 20, (params.height-wheelSize)/2f + wheelSize);
        float scale = wheelSize / wheelBitmap.getWidth();

        // Only the size matters, since onDraw moves the knob with offsetTo; its scale follows the
        // wheel's ratio to its bitmap.
        knobRect = new RectF(wheelRect.width() / 2f - knobBitmap.getWidth()*scale / 2f,
                params.height/2 - knobBitmap.getHeight()*scale / 2f,
                wheelRect.width() / 2f - knobBitmap.getWidth()*scale / 2f + knobBitmap.getWidth()*scale,
                params.height/2 - knobBitmap.getHeight()*scale / 2f + knobBitmap.getHeight()*scale );

        int brightnessWidth = params.width/8;
        // The strip is width/8 wide, 2 px from the right edge, and spans the wheel's height; width
        // 400 gives 348..398.
        brightnessRect = new RectF(params.width - brightnessWidth - 2, (params.height-wheelSize)/2f,
                params.width + brightnessWidth-brightnessWidth - 2, (params.height-wheelSize)/2f + wheelSize);
        int[] gradientColors = new int[]{Color.TRANSPARENT,Color.argb(30,255, 255, 255)};
        brightnessGradient =   new LinearGradient(params.width/2, 0, 0, 0, gradientColors,null, Shader.TileMode.MIRROR);
    }
}
