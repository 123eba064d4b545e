/*
 * NumberPicker that takes its minimum from a layout attribute and stops enclosing views from
 * taking over a touch gesture until the finger lifts.
 */
package lordaZa.project.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

  public CustomNumberPicker(Context context, AttributeSet attrset) {
    super(context, attrset);
    applyMinAttribute(attrset);
  }

  private void applyMinAttribute(AttributeSet attrs) {

    // Read the "min" attribute, 0 being the default
    this.setMinValue(attrs.getAttributeIntValue(null, "min", 0));
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      ViewParent parent = getParent();
      if (parent != null) {
        // Requested on every press, so a scrolling parent cannot take over the drag.
        parent.requestDisallowInterceptTouchEvent(true);
      }

    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      ViewParent parent = getParent();
      if (parent != null) {
        parent.requestDisallowInterceptTouchEvent(false);
      }
    }
    // The base implementation is not called, and returning false means this picker never
    // intercepts events meant for its children.
    return false;
  }
}
