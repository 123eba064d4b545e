/*
 * A remote-control slider view that keeps its value as a string property bounded by min and max
 * properties, draws it as a horizontal or vertical gauge, and turns drag gestures into value
 * changes. Colors, limits, orientation and cursor offsets are read from properties on every draw.
 * setLayer starts image loads whose results arrive in onImageLoaded, which decodes the bitmaps and
 * asks for a redraw. onDraw clamps the value, fills a gradient or background bitmap, then overlays
 * a highlight, text and an optional cursor bitmap. onTouchEvent keeps the last touch coordinate in
 * actionTouchMove across a gesture and writes the clamped result through setIntegerValue.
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
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.res.CommandIcon;
import images.ImageCallback;
import images.ImageLoader;
import app.network.BaseDriver;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.util.BitmapDecoder;
import app.util.ColorUtils;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class SliderWidget extends BaseElement implements ImageCallback 
{
    /**
     * Both scales start as 255 dp and are converted to pixels in init; onTouchEvent divides the
     * view size by them to get how far one pixel of drag moves the value.
     */
    private float widthScale=255;
    private float heightScale=255;
    private Paint paint;
    private RectF cursorRect;
	/**
	 * Last touch coordinate of the current gesture, x when horizontal and y when vertical.
	 * ACTION_DOWN sets it to null, so the first move of a gesture starts with no delta.
	 */
	private Float actionTouchMove;
    private RectF frameRect;
    private GradientDrawable horizontalHighlight;
    private GradientDrawable verticalHighlight;
    private GradientDrawable horizontalCursorGradient;
    private GradientDrawable verticalCursorGradient;
    /**
     * Color the cursor gradients were last built from; getCursorColor rebuilds them only when the
     * parsed color differs from this.
     */
    private int lastCursorColor;
    private RectF verticalCursorRect;
    /**
     * backgroundUrl and cursorUrl let onImageLoaded tell which of the two requested images a
     * callback belongs to.
     */
    private URL backgroundUrl;
    private Bitmap backgroundBitmap;
    private URL cursorUrl;
    private Bitmap cursorBitmap;
	
	public SliderWidget(Context paramContext) 
	{
		super(paramContext);
		init(null, 0 );
	}
	

	private void init(AttributeSet attrs, int defStyle) 
	{
		widthScale= TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 
			widthScale, 
			getResources().getDisplayMetrics());
		
		heightScale= TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 
			heightScale, 
			getResources().getDisplayMetrics());

		frameRect = new RectF();
		// lastCursorColor must hold a baseline before getCursorColor runs on the next line,
		// because that call compares against it and may rebuild the gradients.
		lastCursorColor=ColorUtils.defaultColor;
		int[] colors=ColorUtils.createGradientColors(getCursorColor());
		horizontalCursorGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
		verticalCursorGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);

		// Faint white (alpha 30) at both ends and transparent in the middle. It runs top to bottom
		// for the horizontal slider and right to left for the vertical one.
		colors=new int[]{Color.argb(30, 255, 255, 255), Color.TRANSPARENT, Color.argb(30, 255, 255, 255)};
		horizontalHighlight = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
		verticalHighlight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors);
		paint = new Paint();
		paint.setAntiAlias(true);
		cursorRect = new RectF();
		verticalCursorRect = new RectF();
		// Seeds the limits as strings, so getMaxValue and getMinValue parse 255 and 0 until a
		// layer overwrites them.
		putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE),"255");
		putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE),"0");
		
	}
	
	/**
	 * Decodes at the view's current size. A URL matching neither field leaves both bitmaps
	 * unchanged but still triggers a redraw. postInvalidate can be called from a thread other than
	 * the UI thread.
	 */
	@Override public void onImageLoaded(byte[] bitmap, URL url)
    {
    	if(url.equals(backgroundUrl))
        {
        	backgroundBitmap=BitmapDecoder.decode(bitmap,getWidth(),getHeight());
        }else if(url.equals(cursorUrl))
        {
        	cursorBitmap=BitmapDecoder.decode(bitmap,getWidth(),getHeight());
        }
        postInvalidate();
    }
	
    /**
     * White doubles as the "no fill" marker in onDraw, so both an unset and an explicitly white
     * background skip the colored fill.
     */
    int getBackgroundColor() 
    {
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR));
        if ( property != null ) {
            return ColorUtils.parseColor( (String)property );
        }
        return Color.WHITE;
    }

    /**
     * Besides returning the color, rebuilds both cursor gradients when the color changes; onDraw
     * calls it for that side effect alone. An unset or unparsable property yields the default
     * color without rebuilding, so the gradients keep their last color.
     */
    int getCursorColor() 
    {
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR));
        if ( property != null ) 
        {
            try 
            {
                int color=ColorUtils.parseColor( (String)property );
                
                if(lastCursorColor!=color)
                {
                    int[] colors=ColorUtils.createGradientColors(color);
                    horizontalCursorGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    verticalCursorGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    lastCursorColor=color;
                }
                return color;
            }catch(Exception e)
            {
                Log.e("console","erreur set color");
            }
        }
        return ColorUtils.defaultColor;
    }
	/**
	 * Adds six editable commands to the base list. The layer numbers group hide-value, the colors,
	 * and the limits.
	 */
	@Override public List<RemoteCommand> getGraphicsCommands() 
	{
		List<RemoteCommand> r = super.getGraphicsCommands();
		r.add(RemoteCommand.fromKeyword(ProtocolKeyword.HIDE_VALUE).setResourceId(CommandIcon.hideValue).setLayer(2));
		r.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR).setResourceId(CommandIcon.textColor).setLayer(3));
		r.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR).setResourceId(CommandIcon.backgroundColor).setLayer(3));
		r.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_CURSOR).setResourceId(CommandIcon.cursorBackgroundColor).setLayer(3));
        r.add(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE).setResourceId(CommandIcon.maxValue).setLayer(4));
		r.add(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE).setResourceId(CommandIcon.minValue).setLayer(4));
		return r;
	}
	
	/**
	 * Returns the value as an offset from min, e.g. value "120" with min 20 gives 100. A
	 * non-numeric value or min gives -1. Because getValue turns an empty value into "0", an empty
	 * value with min 20 gives -20.
	 */
	Integer getIntegerValue()
    {
        try
        {
            return Integer.parseInt(getValue())-getMinValue();
        }catch(Exception e)
        {
            return -1;
        }
    }

    /**
     * Falls back to 255 only when the property is absent. A non-numeric string makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getMaxValue() 
    {
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MAX_VALUE));
        if ( property != null ) 
        {
            return Integer.parseInt((String)property);
        }
        return 255;
    }

    public int getMinValue() 
    {
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MIN_VALUE));
        if ( property != null ) 
        {
            return Integer.parseInt((String)property);
        }
        return 0;
    }
    
    /**
     * Maps an empty value to "0" so the integer parsing in getIntegerValue succeeds.
     */
    @Override public String getValue() 
    {
        String value = super.getValue();
        if ( value.equals("") ) 
        {
            value = "0";
        }
        return value;
    }

    /**
     * Cursor offsets are in background-bitmap pixels. onDraw multiplies them by the ratio of view
     * size to bitmap size.
     */
    int getXCursor() 
    {
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.X_CURSOR));
        if ( property != null ) 
        {
            return Integer.valueOf((String)property);
        }
        return 0;
    }
    
    int getYCursor() 
    {
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.Y_CURSOR));
        if ( property != null ) 
        {
            return Integer.valueOf((String)property);
        }
        return 0;
    }
    
	@Override
	public void onDraw(Canvas canvas ) 
	{
		super.onDraw(canvas);        
		
		// Compares the offset against the range, so a value above the max is caught. A value
		// clamped here is written back to the property during drawing.
		if(getIntegerValue()>getMaxValue()-getMinValue())
		{
		    setValue(String.valueOf(getMaxValue()));
		}

		
		paint.reset();
		paint.setAntiAlias(true);

        // Top-right minWidth by minHeight box where the connection indicator is drawn at the end
        // of onDraw.
        bounds.set(getWidth()-minWidth, 0, getWidth(), minHeight );
        frameRect.set(0, 0, getWidth(), getHeight());

		paint.setStyle(Style.FILL);
        
		if(isHorizontal())
        {
            //volume gauche droite
            int curseur = (getMaxValue()-getMinValue()) - getIntegerValue();
            int xspace=getMaxValue()-getMinValue();
            // Scales the remaining distance to pixels. E.g. min 0, max 255, value 51, width 300:
            // curseur 204, widthSpace 204*300/255 = 240. When max equals min, xspace is 0 and
            // widthSpace stays the raw distance, as the vertical slider does, with no division by zero.
            int widthSpace=xspace>0 ? curseur * getWidth() / xspace : curseur;

            paint.setStyle(Style.FILL);
            // background color
            if ( getBackgroundColor() != Color.WHITE ) 
            {
                paint.setColor(getBackgroundColor());
                canvas.drawRoundRect(frameRect, 9, 9, paint);
            }

            // bg image
            if ( backgroundBitmap != null ) 
            {
                // The bitmap is stretched over the whole frame and replaces the gradient fill, so
                // with a background image only the cursor bitmap shows the value.
                canvas.drawBitmap(backgroundBitmap, null, frameRect, null);
            } else 
            {
                getCursorColor();

                // The fill's right edge stops widthSpace short of the inset edge. With width 300
                // and widthSpace 240 it spans x 3 to 57.
                horizontalCursorGradient.setBounds(3, 3, getWidth()-widthSpace-3, getHeight()-3);
                horizontalCursorGradient.setCornerRadius(8);
                horizontalCursorGradient.draw(canvas);
            }
            horizontalHighlight.setBounds((int)frameRect.left, (int)frameRect.top, (int)frameRect.right, (int)frameRect.bottom);
            horizontalHighlight.setCornerRadius(8);
            horizontalHighlight.draw(canvas);
            
            paint.setShader(null);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            if ( backgroundBitmap == null ) 
            {
                // The white border is drawn only when there is no background image, which draws
                // its own frame.
                canvas.drawRoundRect(frameRect, 12, 12, paint);
            }

            //draw text
            paint.setStyle(Style.FILL);
            
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(getTextSize());
            paint.setColor(getTextColor());
            // The name is centered horizontally with its baseline a third of the text size above
            // the bottom. The value sits 70 px from the right edge at one text height from the
            // top.
            canvas.drawText(getName(), getWidth()/2, getHeight()-(paint.getTextSize()/3), paint);
            if(!isHideValue())
            {
                canvas.drawText(getValue(), getWidth()-70, (0 + paint.getTextSize()), paint);
            }
            // cursor
            if ( cursorBitmap != null ) 
            {
                // Ratios map background-bitmap pixels to view pixels. Without a background they
                // stay 1, so the cursor bitmap and offsets are taken as view pixels.
                float xRatio=1;
                float yRatio=1;

                if ( backgroundBitmap != null ) 
                {
                    xRatio=(float)getWidth()/backgroundBitmap.getWidth();
                    yRatio=(float)getHeight()/backgroundBitmap.getHeight();
                }

                float xf=getXCursor()*xRatio;
                float yf=getYCursor()*yRatio;
                float widthf=xRatio * cursorBitmap.getWidth();
                float heightf=yRatio * cursorBitmap.getHeight();

                // draw
                widthSpace=(int)(widthSpace*(getWidth()+3-widthf)/getWidth());
                cursorRect.set(getWidth()-widthf-widthSpace+xf, yf, getWidth()-widthSpace+xf, heightf+yf);
                canvas.drawBitmap(cursorBitmap, null, cursorRect, null );
            }
        }else
        {
            //volume vertical
            
            int curseur = getIntegerValue();

            if((getMaxValue()-getMinValue())>0)
            {
                curseur=curseur*(getHeight()-3)/(getMaxValue()-getMinValue());
            }
            
            paint.setStyle(Style.FILL);
            // background color
            if ( getBackgroundColor() != Color.WHITE ) 
            {
                paint.setColor(getBackgroundColor());
                canvas.drawRoundRect(frameRect, 9, 9, paint);
            }

            // bg image
            if ( backgroundBitmap != null ) 
            {
                canvas.drawBitmap(backgroundBitmap, null, frameRect, null);
            } else 
            {
                getCursorColor();

                verticalCursorGradient.setBounds(3, getHeight()-curseur, getWidth()-3, getHeight()-3);
                verticalCursorGradient.setCornerRadius(8);
                verticalCursorGradient.draw(canvas);
            }
            verticalHighlight.setBounds((int)frameRect.left, (int)frameRect.top, (int)frameRect.right, (int)frameRect.bottom);
            verticalHighlight.setCornerRadius(8);
            verticalHighlight.draw(canvas);

            // border stroke
            paint.setShader(null);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            if ( backgroundBitmap == null ) 
            {
                canvas.drawRoundRect(frameRect, 12, 12, paint);
            }

            //draw text
            paint.setStyle(Style.FILL);
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(getTextSize());
            paint.setColor(getTextColor());

            canvas.save();
            // Rotates 270 degrees about the view's center so the name reads bottom to top. restore
            // undoes the rotation, so the value text after it is drawn upright.
            canvas.rotate(270, getWidth()/2, getHeight()/2);
            canvas.drawText(getName(), 0, (getHeight()/2) + (paint.getTextSize()/3), paint);
            canvas.restore();

            if(!isHideValue())
            {
                canvas.drawText(getValue(),(getWidth()/2), 0 + paint.getTextSize()+3, paint);
            }

            // cursor
            if ( cursorBitmap != null ) 
            {
                float yRatio=1;
                float xRatio=1;
                
                if ( backgroundBitmap != null ) 
                {
                    yRatio=(float)getHeight()/backgroundBitmap.getHeight();
                    xRatio=(float)getWidth()/backgroundBitmap.getWidth();
                }

                float xf=getXCursor()*xRatio;
                float yf=getYCursor()*yRatio;
                float widthf= xRatio * cursorBitmap.getWidth();
                float heightf=yRatio * cursorBitmap.getHeight();
                // Same idea as the horizontal cursor but along the height. With height 203,
                // heightf 30 and curseur 100: 100*176/203 truncates to 86, so the cursor top is
                // 203-86-30 = 87 plus yf.
                curseur = (int) (curseur*(getHeight()+3-heightf)/getHeight());
                verticalCursorRect.set(xf,getHeight()-curseur-heightf+yf,xf+widthf,getHeight()-curseur+yf);
                canvas.drawBitmap(cursorBitmap, null, verticalCursorRect, null );
            }
		}
        
        // connection indicator
        BaseDriver local = DeviceDiscovery.localDevice;
        // With no local device the indicator is skipped. Otherwise it is drawn only while that
        // device is connected and the status bar panel is visible.
        if ( local == null ) return;
        if ( local.isConnected() ) 
        {
            if ( RemoteControlFragment.getStatusBar().isPanelVisible() ) 
            {
                canvas.drawBitmap(placeholder, null, bounds, null);
            }
        } 
    }
    
@Override
    public boolean onTouchEvent(MotionEvent event) 
{
    // A false from the base handler ends processing here, yet the event is still reported as
    // consumed.
    if(super.onTouchEvent(event)==false)return true;
    
    if(event.getAction()==MotionEvent.ACTION_DOWN)
    {
        actionTouchMove=null;
    }
    
    // Only move, up and cancel change the value. Down and other actions return true, so the rest
    // of the gesture keeps arriving.
    if ( !(event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)) 
    {
        return true;
    }
    

    float newTouchPosition;

    float curseur;
    if(this.isHorizontal())
    {
        // Works in offset units from min. With the view 300 px wide and widthScale 255 px,
        // scaleRatio is about 1.18. A move from x 100 to 110 gives speed 11 and adds about 9.35,
        // truncated when passed to setIntegerValue. Any nonzero movement, even under a pixel, adds
        // speed at least 1.
        curseur=getIntegerValue();
        float scaleRatio=getWidth()/widthScale;
        
        newTouchPosition=event.getX();
        if(actionTouchMove==null)actionTouchMove=newTouchPosition;
        
        int speed=1;
        speed+=(int)Math.abs(newTouchPosition-actionTouchMove);
        
        if(newTouchPosition<actionTouchMove)
        {
            curseur=curseur-(speed/scaleRatio);
        }else if(newTouchPosition>actionTouchMove)
        {
            curseur=curseur+(speed/scaleRatio);
        }
        if(curseur>(getMaxValue()-getMinValue()))curseur=getMaxValue()-getMinValue();
        if(curseur<0)curseur=0;
        actionTouchMove=newTouchPosition;
        setIntegerValue((int)curseur);
        reportTouch(event);
    }else
    {
            // Works in distance from max, so moving the finger down (larger y) increases the
            // distance and lowers the value. The subtraction passed to setIntegerValue converts it
            // back to an offset from min.
            curseur=(float)(getMaxValue()-getMinValue()) - getIntegerValue();
            float scaleRatio=getHeight()/heightScale;
            
            newTouchPosition=event.getY();
            if(actionTouchMove==null)actionTouchMove=newTouchPosition;
            
            int speed=1;
            speed+=(int)Math.abs(newTouchPosition-actionTouchMove);
            
            if(newTouchPosition<actionTouchMove)
            {
                curseur=curseur-(speed/scaleRatio);
            }else if(newTouchPosition>actionTouchMove)
            {
                curseur=curseur+(speed/scaleRatio);
            }
            if(curseur>(getMaxValue()-getMinValue()))curseur=getMaxValue()-getMinValue();
            if(curseur<0)curseur=0;
            actionTouchMove=newTouchPosition;
            setIntegerValue(getMaxValue()-getMinValue()-(int)curseur);
            reportTouch(event);
    }

        // setIntegerValue already invalidates; postInvalidate queues another redraw after the
        // touch is reported.
        this.postInvalidate();
    return true;   
}
    

    /**
     * Adds min back to an offset, e.g. offset 100 with min 20 stores "120".
     */
    void setIntegerValue(int i) 
    {
        setValue(""+(i+getMinValue()));
        invalidate();
    }
    

	/**
	 * After the base layer is applied, requests the background and cursor images, whose bytes come
	 * back through onImageLoaded. A malformed URL is printed and that image is skipped, leaving
	 * its URL field as it was.
	 */
	@Override
    public void setLayer(HashMap<RemoteCommand, Object> layerInfo) 
    {
        super.setLayer(layerInfo);
        if ( layerInfo.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)) != null ) 
        {
            try 
            {
                backgroundUrl = new URL( (String)layerInfo.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)) );
                ImageLoader.getInstance().load(backgroundUrl, this);
            }catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
        if ( layerInfo.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG_CURSOR)) != null ) 
        {
            try 
            {
                cursorUrl = new URL( (String)layerInfo.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG_CURSOR)) );
                ImageLoader.getInstance().load(cursorUrl, this);
            }catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a value of "1" (any case) means horizontal; an absent property or any other value gives
     * the vertical layout.
     */
    public boolean isHorizontal() 
    {
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.IS_HORIZONTAL));
        if ( property != null ) 
        {
            return ((String)property).equalsIgnoreCase("1");
        }
        return false;
    }
}
