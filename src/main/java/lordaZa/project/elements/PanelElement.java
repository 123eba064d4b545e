/*
 * Container element that paints a background color and an optional image, and treats its children
 * as an exclusive choice. Its VALUE is the index of the selected child, and each child's VALUE is
 * "1" if that child is selected and "0" otherwise. setLayer starts an image load for BKGD_IMG, and
 * onImageLoaded decodes the result at the view's size and redraws. selectChild applies a local
 * pick and reports it, while loadProperties applies one from a device update. Indexes follow the
 * order in which addChild registered the children.
 */
package lordaZa.project.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import images.ImageCallback;
import images.ImageLoader;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.util.BitmapDecoder;
import app.util.ColorUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Panel base component
 */
public class PanelElement extends BaseElement implements ImageCallback {
    /**
     * Image decoded at the view size current at load time; null until a load for backgroundUrl
     * finishes.
     */
    private Bitmap background;
    private Paint paint;
    private Rect destRect;
    /**
     * URL of the latest requested image; loaded images for other URLs are not used.
     */
    private URL backgroundUrl;
    /**
     * Children in the order they were added; that order defines each child's index.
     */
    private ArrayList childElements;

    public PanelElement(Context context) {
        super(context);
        init(null, 0);
    }

    /**
     * Runs after the base constructor. Calling it again replaces the children list with an empty
     * one.
     */
    public void init(AttributeSet attrs, int defStyle) {
        paint = new Paint();
        paint.setAntiAlias(true);
        childElements = new ArrayList();
    }

    int getBackgroundColor()
    {
        // 0 is transparent, so with no BKGD_COLOR set, drawColor leaves the canvas unchanged.
        int color = 0;
        Object poObject = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_COLOR));
     
        if (poObject != null) {
            color = ColorUtils.parseColor(((String) poObject));
        }
        return color;
    }

    public ArrayList<BaseElement> getChildsElements() {
        return childElements;
    }

    @Override
    public List<RemoteCommand> getGraphicsCommands() {
        return new ArrayList();
    }

    /**
     * -1 when VALUE is empty or not a number.
     */
    public Integer getIntegerValue() {
        int value = -1;
        try {
            value = Integer.parseInt(getValue());
        } catch (Exception ex) {
        }
        return value;
    }

    @Override
    public void loadProperties(HashMap props) {
        // E.g. VALUE "2" with three children sets the third to "1" and the others to "0". A
        // missing or non-numeric VALUE leaves the index at -1, so every child is set to "0".
        this.postInvalidate();
        int selectedIndex = -1;
        String newValue = (String) props.get(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE));
        if (newValue != null) {
            this.setValue(newValue);
            try {
                selectedIndex = Integer.parseInt(getValue());
            } catch (Exception ex) {
            }
        }

        Iterator moIt = childElements.iterator();
        while (moIt.hasNext()) {
            BaseElement moBaseElement = (BaseElement) moIt.next();
            if (childElements.indexOf(moBaseElement) == selectedIndex) {
                moBaseElement.setValue("1");
            } else {
                moBaseElement.setValue("0");
            }
            this.postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getBackgroundColor());
        // The destination rectangle is sized on the first draw and again whenever the view's size
        // has changed.
        if (destRect == null || destRect.width() != getWidth() || destRect.height() != getHeight()) {
            destRect = new Rect(0, 0, getWidth(), getHeight());
        }
        if (background != null) {
            // The image is stretched over the whole view, on top of the color.
            canvas.drawBitmap(background, null, destRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class moves, resizes or deletes the panel in edit mode and then returns false;
        // the panel still keeps the event stream, as the other elements do.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void onImageLoaded(byte[] imageData, URL url) {
        // postInvalidate runs for every loaded image, including ones for URLs that are no longer
        // current.
        if (url.equals(this.backgroundUrl)) {
            background =BitmapDecoder.decode(imageData,getWidth(),getHeight());
           
        }
        postInvalidate();
    }

    @Override
    public void setLayer(HashMap<RemoteCommand, Object> poData) {
        super.setLayer(poData);
        // Runs after the base has stored the map, so the image reloads whenever a BKGD_IMG
        // property is stored, even if this update did not change it. A malformed URL is printed
        // and the previous URL is kept.
        if (getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)) != null) {
            try {
                backgroundUrl = new URL((String) getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.BKGD_IMG)));
                ImageLoader.getInstance().load(backgroundUrl, this);
            } catch (MalformedURLException moEx) {
                moEx.printStackTrace();
            }
        }
    }

    public void addChild(BaseElement moElem) {
        childElements.add(moElem);
    }

    /**
     * Stores the child's index as VALUE, reads it back and sets the children as loadProperties
     * does, then reports the touch. An element not in the list gives index -1, and every child
     * gets "0".
     */
    public void selectChild(BaseElement moElem, MotionEvent e) {
        setValue("" + childElements.indexOf(moElem));
        int selectedIndex = -1;
        try {
            selectedIndex = Integer.parseInt(getValue());
        } catch (Exception ex) {
        }
        Iterator moIt = childElements.iterator();
        while (moIt.hasNext()) {
            BaseElement moBaseElement = (BaseElement) moIt.next();
            if (childElements.indexOf(moBaseElement) != selectedIndex) {
                moBaseElement.setValue("0");
            } else {
                moBaseElement.setValue("1");
            }
        }
        reportTouch(e);
    }
}
