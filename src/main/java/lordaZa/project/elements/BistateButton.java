/*
 * Draws a two-state button element whose value always reads as "0" or "1". It is filled with the
 * up or down bitmap once loaded, otherwise with a gradient from the matching colour, with its name
 * centred on top. setLayer asks ImageLoader for the image URLs, and onImageLoaded decodes the
 * returned bytes. A press either toggles the value or sets it momentarily. Values arriving during
 * the press wait in pendingValue until release. If MASTER_GROUP names a PanelElement, the button
 * joins it as a child and passes its touches to the group.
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

import app.network.BaseDriver;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;

import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import app.res.ColorIds;
import app.res.CommandIcon;
import app.res.DrawableIds;

import images.ImageCallback;
import images.ImageLoader;

import app.util.BitmapDecoder;
import app.util.ColorUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/******************************************************************************************
 * Pulsante che assume alternativamente il valore 0 o 1; lo sfondo è un'immagine
 * oppure un gradiente del colore associato al valore corrente.
 */
public class BistateButton extends BaseElement implements ImageCallback {
    private Paint paint;
    /**
     * Given in dp and converted to pixels once in init, e.g. 10 dp becomes 20 px at density 2.
     */
    private float cornerRadius = 10;
    private GradientDrawable gradient;
    /**
     * Base colour the current gradient was built from; updateGradient rebuilds only when the
     * wanted colour differs from it.
     */
    private int gradientColor;
    private RectF drawRect;
    /**
     * Value received through setValue while held is true; "-1" means nothing arrived during the
     * press.
     */
    private String pendingValue = "-1";
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, setValue stores into
     * pendingValue instead of the element value.
     */
    private boolean held=false;
    /**
     * Decoded images for values 0 and 1; while one is null, onDraw falls back to the gradient for
     * that value.
     */
    private Bitmap upBitmap = null;
    private Bitmap downBitmap = null;
    /**
     * URLs read from the layer, kept so onImageLoaded can tell which image a callback delivers.
     */
    private URL upImageUrl;
    private URL downImageUrl;
    private URL imageUrl;
    
    public BistateButton(Context context) {
        super(context);        
        init(null, 0);
    }
    @Override
	public void setLayer(HashMap<RemoteCommand, Object> layer) {
		super.setLayer(layer);
		
		// Each image key is optional; a malformed URL is only printed and leaves that image unset.
		if (layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG_UP)) != null) {
			try {
				upImageUrl = new URL((String) layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG_UP)));
				ImageLoader.getInstance().load(upImageUrl, this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		if (layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG_DOWN)) != null) {
			try {
				downImageUrl = new URL((String) layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG_DOWN)));
				ImageLoader.getInstance().load(downImageUrl, this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		if (layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)) != null) {
			try {
				// A single background image fills both the up and down bitmaps when it arrives.
				imageUrl = new URL((String) layer.get(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)));
				ImageLoader.getInstance().load(imageUrl, this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		// Joins its group now, so the children keep the group's order rather than the touches'.
		getMasterGroup();
	}

    private void updateGradient(){    	
        // Starts from the default up colour; value 0 picks the up colour and value 1 the down
        // colour, and an exception while choosing is logged, keeping the colour chosen so far.
        int baseColor = getResources().getColor(ColorIds.defaultUp);
        try{
            if(Integer.parseInt(getValue()) == 0)
                baseColor = getBackgroundColorUp();
            else if(Integer.parseInt(getValue()) == 1)
                baseColor = getBackgroundColorDown();
        }catch (Exception e) {
        	Log.e("error", Log.getStackTraceString(e));
        }
        
        if (baseColor != gradientColor) {
        	int colors[] = ColorUtils.createGradientColors(baseColor);

        	// For value 1 the two gradient colours are swapped; the swap only happens on a
        	// rebuild, that is, when the base colour changed.
        	if(getValue().equals("1")){ // Reverse gradient
        		int tmp = colors[0];
        		colors[0] = colors[1];
        		colors[1] = tmp;
        	}

        	gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        	gradientColor = baseColor;
		}
    }
    
    @Override
    public void onImageLoaded(byte[] data, URL url) {
		// The matching URL decides which bitmap is filled; data for a URL matching none is dropped
		// but still causes a redraw.
		if (url.equals(upImageUrl)) {
			upBitmap = BitmapDecoder.decode(data, getWidth(), getHeight());									
		} else if (url.equals(downImageUrl)) {
			downBitmap = BitmapDecoder.decode(data, getWidth(), getHeight());	
		} else if (url.equals(imageUrl)) {
			upBitmap = BitmapDecoder.decode(data, getWidth(), getHeight());
			downBitmap = BitmapDecoder.decode(data, getWidth(), getHeight());   
		}

		// postInvalidate may be called from any thread, not only the UI thread.
		postInvalidate();
	}
    
    public void init(AttributeSet attrs, int defStyle) {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, getResources().getDisplayMetrics());
        // Default drawable, used until updateGradient first builds its own gradient.
        gradient = (GradientDrawable) getContext().getResources().getDrawable(DrawableIds.gradientBackground);
        drawRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }
   
    
    int getBackgroundColorDown() {    	
        // The colour comes from the element's string property if set, otherwise from the resource
        // default.
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_DOWN));
        if(property != null)
            return ColorUtils.parseColor((String) property);

        return getResources().getColor(ColorIds.defaultDown);
    }

    int getBackgroundColorUp() {
    	
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_UP));
        if(property != null)
            return ColorUtils.parseColor((String) property);
        
        return getResources().getColor(ColorIds.defaultUp);
    }

    @Override
    public List<RemoteCommand> getGraphicsCommands() {
		// Adds text colour and both background colours to the inherited editable commands, each on
		// layer 3.
		List<RemoteCommand> commands = super.getGraphicsCommands();
		commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR).setResourceId(CommandIcon.textColor).setLayer(3));
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_DOWN).setResourceId(CommandIcon.iconBkgdDown).setLayer(3));
        commands.add(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR_UP).setResourceId(CommandIcon.iconBkgdUp).setLayer(3));
		return commands;
	}

	PanelElement getMasterGroup() {
        // Reads MASTER_GROUP as a numeric id, e.g. "4" looks up element 4 on this page; a
        // non-numeric value throws NumberFormatException.
        Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MASTER_GROUP));
        if (property != null) {
            int groupId = Integer.valueOf((String) property);
            BaseElement element = ElementRegistry.getInstance().findElement(groupId, getIdPage());
            if (element instanceof PanelElement) {
                PanelElement panelElement = (PanelElement) element;
                // The contains check keeps repeated calls from adding the button to the panel more
                // than once.
                if (!panelElement.getChildsElements().contains(this))
                    panelElement.addChild(this);
                return panelElement;
            }
        }
        
        return null;
    }
    
    @Override
    public String getValue(){
    	// Null, or anything other than "1" (ignoring case), reads as "0", e.g. a stored "-1" reads
    	// as "0".
    	String value = super.getValue();
    	
    	if(value == null)
    		return "0";
    	
    	if(value.equalsIgnoreCase("1"))
    		return "1";
    	
    	return "0";
    }

    @Override
    public void reportTouch(MotionEvent event) {
        // A grouped button lets the panel handle the touch through selectChild; only an ungrouped
        // button reports it itself.
        if(getMasterGroup() != null){
        	getMasterGroup().selectChild(this, event);
        } else {
        	super.reportTouch(event);
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // bounds is the top-right box, minWidth by minHeight, where the placeholder bitmap goes.
        bounds.set(getWidth() - minWidth, 0, getWidth(), minHeight);
        drawRect.set(0 ,0, getWidth(), getHeight());
        paint.setStyle(Style.FILL);
        
        boolean draw = true;
        
        try {
        	// A loaded bitmap for the current value is drawn instead of the gradient; the last
        	// else and the empty catch also skip the gradient.
        	if(Integer.parseInt(getValue()) == 0) {
        		if(upBitmap != null) {
        			canvas.drawBitmap(upBitmap, null, drawRect, null);
        			draw = false;
        		}
        	} else if(Integer.parseInt(getValue()) == 1) {
        		if(downBitmap != null) {
        			canvas.drawBitmap(downBitmap, null, drawRect, null);
        			draw = false;
        		}
        	} else {
        		draw = false;
        	}
        } catch(Exception e) {}
        
        if (draw) {
            updateGradient();
            gradient.setBounds((int) drawRect.left, (int) drawRect.top, (int) drawRect.right, (int) drawRect.bottom);
            gradient.setCornerRadius(cornerRadius);
            gradient.draw(canvas);

            // Clears the shader and draws a 1-pixel white rounded outline over the gradient.
            paint.setShader(null);
            paint.setStrokeWidth(1);
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        }

        
        paint.setStyle(Style.FILL);        
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(getTextSize());
        paint.setShader(null);
        paint.setColor(getTextColor());
        
        // Adds a third of the text size to the vertical centre as the baseline, e.g. height 90 and
        // size 30 put it at 55.
        canvas.drawText(getName(), getWidth()/2, getHeight()/2 + paint.getTextSize()/3, paint);
        
        BaseDriver device = DeviceDiscovery.localDevice;
        if(device == null)
            return;
        
        // The placeholder is drawn only while the device is connected and the panel is visible.
        if(device.isConnected() && RemoteControlFragment.getStatusBar().isPanelVisible()){
            canvas.drawBitmap(placeholder, null, bounds, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the base class rejects the event it is still consumed, with no value change or
        // report.
        if (!super.onTouchEvent(event))
            return true;

        // On press a bistate button flips between "0" and "1"; a momentary one goes to "1", or to
        // "-1" when lagging.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            pendingValue = "-1";
            if(isBistate()){
                if(getValue().equalsIgnoreCase("0"))
                    setValue("1");
                else
                    setValue("0");
            }else{
                if(isLagging())
                    setValue("-1");
                else
                    setValue("1");
            }
            // Set only after the press value is stored, so that value reaches the element directly
            // while later setValue calls are deferred.
            held = true;
            reportTouch(event);
        }
        
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            // Cleared first so the setValue calls below reach the element. A momentary button that
            // is lagging and received nothing becomes "1". Otherwise it takes pendingValue, e.g.
            // "-1" when nothing arrived, which getValue reads as "0".
            held = false;
            if(!isBistate()){
               if(pendingValue.equals("-1") && isLagging()) setValue("1");
               else setValue(pendingValue);
            } else if(!pendingValue.equals("-1"))
                setValue(pendingValue); // a value that came in during the press
                
            reportTouch(event);
        }

        return true;
    }
    
    @Override
    public void setValue(String value){
        // While held the value waits in pendingValue; either way the view is redrawn.
        if(held)
            pendingValue = value;
        else super.setValue(value);
        postInvalidate();
    }
    
    /**
     * Stores the value at once, ignoring held and without requesting a redraw.
     */
    public void setValueDirect(String value){
        super.setValue(value);
    }
    
    public boolean isBistate() {
    	// IS_BISTATE equal to "1" in any case makes the button toggle; absent or any other value
    	// makes it momentary.
    	Object property = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.IS_BISTATE));
    	if (property != null)
    		return ((String) property).equalsIgnoreCase("1");
    	
    	return false;
    }
}
