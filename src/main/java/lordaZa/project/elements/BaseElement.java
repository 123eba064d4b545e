/*
 * Base for draggable, resizable remote-control widgets. Each widget keeps its settings in a map
 * keyed by RemoteCommand, and the getters parse the stored strings back into ints and colors.
 * While the device is connected and the status bar panel is visible (edit mode), onTouchEvent
 * moves the widget with one finger, resizes it with two, and deletes it when it is dragged off the
 * top. It carries touchMode, start spans and sizes from one event to the next, so the ACTION_DOWN
 * that starts a gesture must be seen before its moves. setLayer loads a property map and rebuilds
 * the layout params. reportTouch stores the down, move or up event and sends the element state to
 * the local device.
 */
package lordaZa.project.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.editor.ElementListDialog;
import app.network.BaseDriver;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;
import app.res.CommandIcon;
import app.res.DrawableIds;
import app.util.ColorUtils;
import lordaZa.project.graphics.pagesScreen.RemoteControlFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseElement extends RelativeLayout implements GestureDetector.OnGestureListener, Animation.AnimationListener {

    /**
     * Given in dp here and overwritten with the pixel value in init; subclasses read the pixel
     * value.
     */
    protected float minWidth = 49.0f;

    protected float minHeight = 33.0f;

    /**
     * Tap hit area in view coordinates; onSingleTapUp accepts taps up to 10 px outside it. It
     * starts as an empty rect at the origin.
     */
    protected RectF bounds;


    /**
     * Elapsed-realtime ms of the last state sent by reportTouch; moves within 30 ms of it are
     * dropped.
     */
    private long lastMoveTime = 0;
    /**
     * Settings keyed by RemoteCommand. Most values are Strings, but TYPE and EVENT hold
     * RemoteCommand objects. Entries with a null value are added by addMissingCommands and
     * setLayer so that each supported command has a key.
     */
    private HashMap properties = new HashMap();

    /**
     * True while the element has been dragged above its top edge near the screen top and faded
     * out, the state in which releasing deletes it.
     */
    private boolean dimmed = false;
    /**
     * Set while a fade runs and cleared in onAnimationEnd, so that move handling does not call
     * setAlpha during the animation.
     */
    private boolean animating = false;
    private boolean selected = false;
    private boolean pressed = false;

    private boolean lagging = false;
    /**
     * Set when a property other than VALUE or EVENT is stored, or when an edit-mode touch ends;
     * only clearChanged resets it.
     */
    private boolean changed = false;
    /**
     * Smallest width, height or diameter a pinch can produce, 45 dp converted to px in init.
     */
    private float minSize = 45;

    /**
     * Raw screen y in px (50 dp after init) below which a drag above the view starts the delete
     * fade.
     */
    private float edgeThreshold = 50;

    /**
     * Pixel text size used when no TEXT_SIZE property is stored.
     */
    private float defaultTextSize = 22;

    private GestureDetector gestureDetector;

    Bitmap placeholder;

    /**
     * 0 before any edit touch, 1 for a one-finger drag, 2 for a two-finger resize.
     */
    private int touchMode = 0;
    /**
     * True until the start values of a pinch are captured on its first two-pointer event; reset
     * when the gesture drops back to one pointer.
     */
    private boolean firstPointerDown = true;
    /**
     * Horizontal and vertical distances between the two pointers when the pinch began.
     */
    private float startSpan = 0;
    private float startSpanY = 0;
    private float startDiagonal = 0;
    private float startWidth = 0;
    private float startHeight = 0;

    /**
     * Last size computed by the pinch; it becomes the start size when the gesture returns to one
     * finger.
     */
    private float scaledWidth = 0;
    private float scaledHeight = 0;
    /**
     * Layout width at pinch start, used as the base for the diagonal-driven diameter.
     */
    private int startLayoutWidth = 0;

    private Animation fadeIn;
    private Animation fadeOut;
    private ElementListDialog commandPopup;

    /**
     * Point inside the view where the drag began; it is subtracted when placing the view so that
     * this point stays under the finger.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * Distance kept from a lifted pointer to the remaining one; cleared on up, on cancel and on
     * every two-pointer move.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private boolean proportional = false;
    /**
     * Last TEXT_SIZE taken by setLayer, or -1 until then.
     */
    private int textSize = -1;
    /**
     * Layout size captured by setLayer before new params are applied: savedHeight gets the layout
     * height and savedWidth the layout width.
     */
    private int savedHeight = -1;
    private int savedWidth = -1;

    /**
     * The only constructor. It runs init, which converts the dp constants and builds the gesture
     * detector and the fades.
     */
    public BaseElement(Context context) {
        super(context);
        init(null, 0);
    }

    /**
     * Adds a null-valued entry for each command that is absent or already null, so existing values
     * are kept. A null list is ignored.
     */
    private void addMissingCommands(List poCmdList) {

        if (poCmdList != null) {
            for (Iterator moIt = poCmdList.iterator(); moIt.hasNext(); ) {
                RemoteCommand moCmd = (RemoteCommand) moIt.next();
                if (properties.get(moCmd) == null) {
                    properties.put(moCmd, null);
                }
            }
        }
    }

    private void init(AttributeSet attrs, int defStyle) {

        // Each dp constant is overwritten with its px value, e.g. 49 dp at density 2.0 becomes 98
        // px, so a second call would scale the values again.
        minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minWidth, getResources().getDisplayMetrics());
        minHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeight, getResources().getDisplayMetrics());
        minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minSize, getResources().getDisplayMetrics());
        edgeThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeThreshold, getResources().getDisplayMetrics());
        defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize, getResources().getDisplayMetrics());


        bounds = new RectF();

        // RelativeLayout skips onDraw by default; clearing this flag makes onDraw and subclass
        // drawing run.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(getContext(), this);
        placeholder= BitmapFactory.decodeResource(getResources(), DrawableIds.placeholder);
        // getGraphicsCommands can be overridden, so a subclass version runs here during base
        // construction, before the subclass's own fields are set.
        addMissingCommands(this.getGraphicsCommands());
        // fadeIn goes from half to full alpha over 300 ms. fadeOut does the reverse and keeps its
        // end state through fill-after, and onAnimationEnd then sets alpha to 0.5 to hold the
        // dimmed look.
        fadeIn = new AlphaAnimation(0.5f, 1);
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(this);
        fadeOut = new AlphaAnimation(1, 0.5f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(this);
        fadeOut.setFillEnabled(true);
        fadeOut.setFillAfter(true);
    }

    /**
     * Lookup uses the map's key equality, so the command passed in must equal the stored key.
     */
    public Object getProperty(RemoteCommand command) {
        if (properties != null) {
            return properties.get(command);
        }
        return null;
    }

    public boolean isElementSelected() {
        return selected;
    }

    /**
     * Text of the last EVENT stored by reportTouch, or null if none is stored.
     */
    public String getEvent() {
        Object poEvent = this.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.EVENT));
        return poEvent != null ? poEvent.toString() : null;
    }

    /**
     * Commands every element offers in the editor: NAME with its icon on layer 0. Subclasses
     * override this to change the list.
     */
    List<RemoteCommand> getGraphicsCommands() {
        List moList = new ArrayList();
        moList.add(RemoteCommand.fromKeyword(ProtocolKeyword.NAME).setResourceId(CommandIcon.name).setLayer(0));
        return moList;
    }

    @Override
    public int getId() {

        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.ID));
        if (value != null) { 
            return Integer.valueOf(((String) value));
        }
        return -1;
    }

    public int getIdGroup() {
        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SLAVE_GROUP));
        if (value != null) {
            return Integer.valueOf(((String) value));
        }
        return -1;
    }

    /**
     * Resolves SLAVE_GROUP through the registry to the element with that id on this element's
     * page; returns null when no group is set.
     */
    public BaseElement getGroup() {
        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SLAVE_GROUP));
        if (value != null) {
            return ElementRegistry.getInstance().findElement(Integer.valueOf((String) value),getIdPage());
        }
        return null;
    }

    public int getIdPage() {
        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE));
        if (value != null) {
            return Integer.valueOf(((String) value));
        }
        return -1;
    }


    /**
     * Editor list: the local device's options for this element, then the graphics commands, then
     * DELETE on layer 5, all appended to the list that getOptions returns. onSingleTapUp calls
     * this twice per tap.
     */
    public ArrayList<RemoteCommand> getListCommand() {
        ArrayList<RemoteCommand> moList =DeviceDiscovery.localDevice.getOptions(this);
        moList.addAll(getGraphicsCommands());
        moList.add(RemoteCommand.fromKeyword(ProtocolKeyword.DELETE).setResourceId(CommandIcon.delete).setLayer(5));
        return moList;
    }

    public String getName() {
        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.NAME));
        if (value != null && value instanceof String) {
            return (String) value;
        }
        return "";
    }

    /**
     * An empty string or "-1" yields -1, which is also the ARGB int of opaque white.
     */
    public int getTextColor() {
        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_COLOR));
        if (value != null && !value.equals("") && !value.equals("-1")) {
            return ColorUtils.parseColor(((String) value));
        }
        return -1;
    }

    /**
     * TEXT_SIZE is kept in dp as a string and converted here, e.g. "18" at density 2.0 gives 36
     * px.
     */
    int getTextSize() {
        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_SIZE));
        int size = (int) defaultTextSize;
        if (value != null) {
            size =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(((String) value)), getResources().getDisplayMetrics());

        }
        return size;
    }

    /**
     * TYPE holds a RemoteCommand object, not a string.
     */
    public RemoteCommand getType() {
        Object value = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE));
        if (value != null) {
            return (RemoteCommand) value;
        }
        return null;
    }

    /**
     * A missing VALUE reads as an empty string; a non-String VALUE makes the cast throw.
     */
    public String getValue() {
        String value = (String) getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE));
        if (value == null) {
            value = "";
        }
        return value;
    }

    boolean isLagging() {
        return lagging;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isElementPressed() {
        return pressed;
    }

    /**
     * Clears animating so moves may set alpha again. After fadeOut, alpha is set to 0.5 so the
     * view stays dimmed.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        animating = false;
        if (animation == fadeOut) {
            this.setAlpha(0.5f);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Applies only a String VALUE from props, first through setValue so that subclass overrides
     * react, then by storing it directly. Other keys are ignored, and VALUE never sets changed.
     */
    public void loadProperties(HashMap props) {
        Object newValue = props.get(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE));
        if (newValue != null && newValue instanceof String) {
            this.setValue((String) newValue);
            putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), newValue);
        }
        this.postInvalidate();
    }

    /**
     * Stores the touch event and sends the element state to the device.
     *
     * @param e
     */
    void reportTouch(MotionEvent e) {
        // A null event stores no EVENT but the current state is still sent.
        if (e != null) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.EVENT), RemoteCommand.fromKeyword(ProtocolKeyword.DOWN));
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves are throttled: a move 30 ms or less after the last send returns without
                // sending or updating the time. For a down at 0 and moves at 10, 20 and 35 ms,
                // only the move at 35 ms is sent.
                long delta = SystemClock.elapsedRealtime() - lastMoveTime;
                if (delta > 30) {
                    putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.EVENT), RemoteCommand.fromKeyword(ProtocolKeyword.MOVE));
                } else {
                    return;
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.EVENT), RemoteCommand.fromKeyword(ProtocolKeyword.UP));
            }
        }
        // Other actions, such as a pointer going down, leave EVENT unchanged and still send the
        // state.
        DeviceDiscovery.localDevice.sendState(this);
        // The time is taken after sendState returns, so the 30 ms window starts once the send has
        // finished.
        lastMoveTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An open command dialog refreshes its elements on every redraw of this view.
        if (commandPopup != null) {
            commandPopup.invalidateElements();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Reached only in edit mode, because the gesture detector is fed only there. Opens the command
     * dialog when the tap falls within 10 px of bounds and the element has commands; the context
     * must be a FragmentActivity or the cast throws. Returns false.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (bounds != null) {
            int moDistance = 10;
            if (this.getListCommand() != null && this.getListCommand().size() > 0) {
                if (e.getX() > bounds.left - moDistance && e.getX() < bounds.right + moDistance && e.getY() > bounds.top - moDistance && e.getY() < bounds.bottom + moDistance) {

                    commandPopup = ElementListDialog.newInstance((FragmentActivity) getContext(), this);
                    commandPopup.showEditor();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The RelativeLayout handling runs first and its result is ignored.
        super.onTouchEvent(event);
        int moAction = event.getActionMasked();
        int moIndex = event.getActionIndex();

        float moY;
        float moX;
        int moCount = event.getPointerCount();

        // When one of several pointers lifts, pressed is cleared, and in edit mode changed is set.
        if (moAction == MotionEvent.ACTION_POINTER_UP) {
            pressed = false;
            if (RemoteControlFragment.getStatusBar().isPanelVisible()) {
                changed = true;
            }
            // With two pointers, records how far the lifted pointer was above or left of the
            // other. E.g. lifted at y 100 with the other at y 160 gives offsetY 60. That offset
            // then shifts the drag clamping and the margins.
            if (moCount < 3) {
                // keep the distance to the remaining pointer so the element does not jump
                int otherIndex;
                int pointerX;
                int pointerY;
                int otherX;
                int otherY;
                pointerX = (int) event.getX(moIndex);
                pointerY = (int) event.getY(moIndex);
                // Only indices 0 and 1 are considered; the other pointer is whichever of them did
                // not lift.
                otherIndex = moIndex == 1 ? 0 : 1;
                otherX = (int) event.getX(otherIndex);
                otherY = (int) event.getY(otherIndex);
                if (pointerY < otherY) {
                    offsetY = otherY - pointerY;
                }
                if (pointerX < otherX) {
                    offsetX = otherX - pointerX;
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps ancestors from intercepting the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            pressed = true;
        }
        BaseDriver driver = DeviceDiscovery.localDevice;
        // With no local device, nothing more happens, although pressed may already be set.
        if (driver == null) {

            return false;
        }
        // Edit mode. Moving, resizing, deleting and tap handling all happen only in this branch.
        if (driver.isConnected() && RemoteControlFragment.getStatusBar().isPanelVisible()) {
            // Once a gesture is under way, a second pointer switches to resize mode and a return
            // to one pointer switches back to drag.
            if (touchMode == 1 || touchMode == 2) {
                if (event.getPointerCount() > 1) {
                    touchMode = 2;
                    if (firstPointerDown) {
                        firstPointerDown = false;
                        // Start spans, the diagonal and the layout size are captured once per
                        // pinch; later moves measure against them.
                        startSpan = Math.abs(event.getX(0) - event.getX(1));
                        startSpanY = Math.abs(event.getY(0) - event.getY(1));
                        float h = event.getX(1) - event.getX(0);
                        float v = event.getY(1) - event.getY(0);
                        // The diagonal between the two pointers is only used when resizing a
                        // CircularSlider, which is scaled as a square.
                        startDiagonal = (int) Math.sqrt(h * h + v * v);
                        // The layout params must be RelativeLayout.LayoutParams.
                        LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
                        startWidth = layoutParams.width;
                        startHeight = layoutParams.height;
                        startLayoutWidth = layoutParams.width;

                        // The anchor moves to pointer 1's x or y only where pointer 1 is the
                        // smaller. This matches the move code, which places the view by the lower
                        // of the two coordinates.
                        if (event.getX(0) >= event.getX(1)) {
                            dragStartX = (int) event.getX(1);
                        }
                        if (event.getY(0) >= event.getY(1)) {
                            dragStartY = (int) event.getY(1);
                        }


                    }
                } else {
                    // Back to one finger: the last pinch size becomes the start size for the next
                    // pinch.
                    firstPointerDown = true;
                    startWidth = scaledWidth;
                    startHeight = scaledHeight;
                    touchMode = 1;
                }
            }
            // ACTION_DOWN starts drag mode and anchors on the first pointer's position inside the
            // view. It runs after the block above, which only acts once touchMode is already set.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.pressed = true;
                touchMode = 1;
                dragStartX = (int) event.getX(0);
                dragStartY = (int) event.getY(0);
            }
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                this.pressed = true;
                LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();


                // Width grows by the change in horizontal span, and height by the change in
                // vertical span, or by the horizontal change when proportional. E.g. start width
                // 200 with the span going from 100 to 160 gives 260.
                if (touchMode == 2) {

                    moX = Math.abs(event.getX(0) - event.getX(1));
                    moY = Math.abs(event.getY(0) - event.getY(1));
                    scaledWidth = (int) (startWidth + (moX - startSpan));
                    scaledHeight = startHeight + (proportional ? (int) (moX - startSpan) : (int) (moY - startSpanY));
                    float x = event.getX(1) - event.getX(0);
                    float y = event.getY(1) - event.getY(0);
                    float diagonal = (float) Math.sqrt(x * x + y * y);
                    // For a dial, the change in distance between the pointers drives the diameter:
                    // start width 300 with the diagonal going from 150 to 120 gives 270.
                    int newSize = (int) (startLayoutWidth + (diagonal - startDiagonal));
                    // The width and height (and a dial's diameter) are clamped from below at
                    // minSize in px. There is no upper limit.
                    if (newSize < minSize) {
                        newSize = (int) minSize;
                    }
                    if (scaledWidth < minSize) {
                        scaledWidth = minSize;

                    }
                    if (scaledHeight < minSize) {
                        scaledHeight = minSize;
                    }

                    // A CircularSlider is kept square at newSize; other elements take the separate
                    // width and height.
                    if (!(this instanceof CircularSlider)) {

                        layoutParams.width = (int) scaledWidth;
                        layoutParams.height = (int) scaledHeight;
                    } else {
                        layoutParams.width = newSize;
                        layoutParams.height = newSize;
                        ((CircularSlider) this).setDiameter(newSize);
                    }

                }
                // Screen size in px bounds the drag, so the margins are clamped to keep the
                // element on screen.
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                double x;
                double y;

                // With two pointers, the lower x and lower y are used to match the anchor chosen
                // at pinch start, and the kept offsets are dropped.
                if (event.getPointerCount() > 1) {
                    offsetX = 0;
                    offsetY = 0;
                    x = event.getX(0) < event.getX(1) ? event.getX(0) : event.getX(1);
                    y = event.getY(0) < event.getY(1) ? event.getY(0) : event.getY(1);
                } else {
                    x = event.getX(0);
                    y = event.getY(0);
                }
                // Touch coordinates are relative to the view, so current margin plus touch minus
                // anchor gives the new margin. E.g. margin 100, anchor 20 and touch 50 give 130.
                int rawX = (int) (x + layoutParams.leftMargin - dragStartX);
                int rawY = (int) (y + layoutParams.topMargin - dragStartY);
                // E.g. screen width 1080, view width 200 and offset 0 limit rawX to 0..880; a kept
                // offset shifts both limits, and it is subtracted again below.
                if (rawX < 0 + offsetX) {
                    rawX = offsetX;
                }
                if (rawX > width - layoutParams.width + offsetX) {
                    rawX = width - layoutParams.width + offsetX;
                }
                if (rawY < 0 + offsetY) {
                    rawY = offsetY;
                }
                if (rawY > height - layoutParams.height + offsetY) {
                    rawY = height - layoutParams.height + offsetY;
                }
                layoutParams.leftMargin = rawX - offsetX;
                layoutParams.topMargin = rawY - offsetY;
                // check for delete
                if (event.getRawY() < edgeThreshold && event.getPointerId(0) == 0 && event.getY() < 0 && !dimmed) {
                    dimmed = true;
                    animating = true;
                    startAnimation(fadeOut);
                } else if (event.getPointerId(0) == 0 && dimmed && event.getY() > 0) {
                    dimmed = false;
                    animating = true;
                    startAnimation(fadeIn);
                } else if (dimmed && !animating) {
                    setAlpha(0.5f);
                } else if (!animating) {
                    setAlpha(1.0f);
                }
                this.setLayoutParams(layoutParams);
            }


            // Releasing with the first pointer above the view's top deletes the element whether or
            // not it is dimmed. It is removed from its parent, which must be a RelativeLayout, and
            // unregistered.
            if (event.getPointerId(0) == 0 && event.getY() < 0
                    && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                View parent = (View) getParent();
                if (parent instanceof ViewGroup) {
                    RelativeLayout view = (RelativeLayout) parent;
                    view.removeView(this);
                }
                ElementRegistry.getInstance().removeElement(this);
            }
        }


        // Up or cancel in any mode ends the press and clears the kept offsets; changed is set only
        // in edit mode.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (RemoteControlFragment.getStatusBar().isPanelVisible()) {
                changed = true;
            }
            this.pressed = false;
            offsetX = 0;
            offsetY = 0;
            if (this.getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        // Returning false in edit mode tells a subclass that the touch edits the element; each
        // subclass still returns true then, so the event stream stays on the element. In run
        // mode, returning true keeps the event stream on this element.
        if (DeviceDiscovery.localDevice == null) {
            return false;
        } else if (DeviceDiscovery.localDevice.isConnected() && RemoteControlFragment.getStatusBar().isPanelVisible() == true) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The only place that resets changed.
     */
    public void clearChanged() {
        this.changed = false;
    }

    /**
     * store a property
     *
     * @param command
     * @param value
     */
    public void putProperty(RemoteCommand command, Object value) {
        // VALUE and EVENT updates come from use and from touches, so they leave changed alone; any
        // other key marks the element changed. Null values are stored as given.
        if (!command.equals(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE)) && !command.equals(RemoteCommand.fromKeyword(ProtocolKeyword.EVENT))) {
            changed = true;
        }
        properties.put(command, value);
    }

    public void setIdPage(int id) {
        // Stored as a decimal string, which getIdPage parses back.
        putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.PAGE), id + "");
    }

    public void setLagging(boolean value) {
        lagging = value;
    }

    /**
     * Copies every entry into properties, then adds null entries for NAME and the device options,
     * and rebuilds the layout params when any position or size key is present.
     */
    public void setLayer(HashMap<RemoteCommand, Object> poData) {

        Iterator moIter = poData.entrySet().iterator();

        while (moIter.hasNext()) {
            Map.Entry entry = (Map.Entry) moIter.next();
            if (entry.getKey().equals(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_SIZE))) {
                if (entry.getValue() instanceof String) {
                    // A String TEXT_SIZE is read as px and stored as whole dp: "45.0" at density
                    // 2.0 gives 45, then 22.5, then 22, stored as "22". A non-String value is
                    // stored unchanged and must be an Integer.
                    int size = (int) ((int) Float.parseFloat((String) entry.getValue()) / getResources().getDisplayMetrics().density);
                    this.properties.put((RemoteCommand) entry.getKey(), String.valueOf(size));
                    textSize =size;
                }
                else {
                    this.properties.put((RemoteCommand) entry.getKey(), entry.getValue());
                    textSize=  (Integer) entry.getValue();
                }
            } else {
                this.properties.put((RemoteCommand) entry.getKey(), entry.getValue());
            }
        }

        // NAME is added even for subclasses whose graphics commands leave it out.
        RemoteCommand moCommandGraphics = RemoteCommand.fromKeyword(ProtocolKeyword.NAME).setResourceId(CommandIcon.name).setLayer(0);
        if (properties.get(moCommandGraphics) == null) {
            properties.put(moCommandGraphics, null);
        }
        // Without a local device, neither the device options nor the new layout are applied.
        if (DeviceDiscovery.localDevice == null) {
            return;
        }
        ArrayList moCommand = DeviceDiscovery.localDevice.getOptions(this);
        if (moCommand != null) {
            for (Iterator moIt = moCommand.iterator(); moIt.hasNext(); ) {
                RemoteCommand moCmd = (RemoteCommand) moIt.next();
                if (properties.get(moCmd) == null) {
                    properties.put(moCmd, null);
                }
            }
        }

        // The layout is rebuilt only when this update carries a position or size key; current
        // margins and size fill in for any keys it lacks.
        if (poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.X)) != null || poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.Y)) != null
                || poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH)) != null || poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT)) != null
                || poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER)) != null
                || poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_SIZE)) != null) {
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;
            // The locals are filled crosswise: height holds the layout width and width holds the
            // layout height. new LayoutParams(height, width) then puts them back as width and
            // height.
            if (layoutParams != null) {
                x = layoutParams.leftMargin;
                y = layoutParams.topMargin;
                height = layoutParams.width;
                width = layoutParams.height;
                savedHeight = width;
                savedWidth = height;
            }
            // Values must be decimal strings in px, e.g. WIDTH "300" gives a layout width of 300.
            if (poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.X)) != null)
                x = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.X)));
            if (poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.Y)) != null)
                y = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.Y)));
            if (poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH)) != null)
                height = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH)));
            if (poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT)) != null)
                width = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT)));
            // DIAMETER and then GRID_SIZE each set both dimensions to make a square; GRID_SIZE
            // wins when both are present.
            if (poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER)) != null) {
                height = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER)));
                width = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.DIAMETER)));
            }
            if (poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_SIZE)) != null) {
                height = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_SIZE)));
                width = Integer.valueOf((String) poData.get(RemoteCommand.fromKeyword(ProtocolKeyword.GRID_SIZE)));
            }
            // The new params carry only the size and left and top margins; any rules on the old
            // params are not copied.
            LayoutParams moParam = new LayoutParams(height, width);
            moParam.setMargins(x, y, 0, 0);
            setLayoutParams(moParam);
        }
    }

    public void setName(String name) {
        putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.NAME), name);
        this.postInvalidate();
    }

    void setProportional(boolean value) {
        proportional = value;
    }

    /**
     * Set the text size
     *
     * @param value in dp
     */
    public void setTextSize(int value) {
        // Stored in dp as a string; getTextSize converts it to px.
        putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_SIZE), value + "");
    }

    public void setValue(String value) {
        putProperty(RemoteCommand.fromKeyword(ProtocolKeyword.VALUE), value);
        this.postInvalidate();
    }

    /**
     * Only "1", in any case, hides the value; a missing entry means the value is shown.
     */
    boolean isHideValue() {
        boolean ret=false;
        Object hideValState = getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.HIDE_VALUE));
        if (hideValState != null) {
         ret=((String)hideValState).equalsIgnoreCase("1");
        }
        return ret;
    }
}
