/*
 * Horizontal scroller that holds a list of ImageLayout pages, each sized to the whole view, inside
 * one LinearLayout and snaps to whole pages when the finger lifts. After each change to the page
 * list, refreshPages rebuilds the row on the UI thread and renumbers the elements on each page.
 * pageNumber is the shared current index; touch handling, setPage and removePage change it, and
 * onLayout scrolls to it after pages change. A PageScrollListener is told about added pages, page
 * changes and removals, and it shows an indicator during touches.
 */
package lordaZa.project.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.editor.ImageLayout;
import app.pages.PageScrollListener;

import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.ElementRegistry;

import java.util.ArrayList;

public class HorizontalScrollViewCustom extends HorizontalScrollView {

  private LinearLayout pagesContainer;
  private Context context;
  /**
   * Raw list of ImageLayout pages whose order is the page numbering; getOrCreatePage and
   * refreshPages synchronize on it.
   */
  private ArrayList pages;

  private Boolean pagingEnabled = false;
  private PageScrollListener pageListener;
  private int lastScrollX;
  private int pageNumber = 0;
  private boolean updatingPages = false;
  /**
   * Set when pages change, so the next onLayout, once sizes are known, scrolls back to pageNumber.
   */
  private boolean scrollOnLayout = false;

  public HorizontalScrollViewCustom(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.pagesContainer = new LinearLayout(context);
    addView(pagesContainer);
    pages = new ArrayList();
  }

  public ImageLayout getOrCreatePage(int pageNumber) {
    scrollOnLayout = true;
    if (pageNumber < 0) return null;

    ImageLayout page = null;
    synchronized (pages) {
      // Appends pages until index pageNumber exists and keeps the last one; for example, with 2
      // pages and pageNumber 4, it adds 3 pages and leaves 5.
      for (int i = pages.size() - 1; i < pageNumber; i++) {
        page = new ImageLayout(context);
        pages.add(page);
      }

      // No page was appended because pageNumber was already in range, so a new page is inserted
      // there and later pages shift up by one; with 3 pages and pageNumber 1, the old page 1
      // becomes page 2.
      if (page == null)
      {
        page = new ImageLayout(context);
        pages.add(pageNumber, page);
      }
    }


    refreshPages();
    // The listener is told even when the page was inserted in the middle.
    if (pageListener != null) pageListener.onPageAdded(pageNumber);
    return page;
  }

  public void addPage() {
    int currentPageNumber = getPageNumber();
    scrollOnLayout = true;
    // The new page goes right after the current one; pageNumber itself is left unchanged here.
    getOrCreatePage(currentPageNumber + 1);
  }

  /**
   * Posts its work to the UI thread, so the context must be an Activity; the page list is read
   * under its lock.
   */
  void refreshPages() {
    ((Activity) context).runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                pagesContainer.removeAllViews();
                int i = 0;
                synchronized (pages)
                {
                  for (Object o : pages) {
                    ImageLayout page = (ImageLayout) o;
                    // Each page gets this view's current size so one page fills the viewport,
                    // which the snapping arithmetic relies on.
                    page.setLayoutParams(new LinearLayout.LayoutParams(getWidth(), getHeight()));
                    pagesContainer.addView(page);
                    for (int j = 0; j < page.getChildCount(); j++) {
                      View view = page.getChildAt(j);
                      // Element page ids follow list position, so after an insert or removal the
                      // elements on later pages get new ids.
                      if (view instanceof BaseElement) ((BaseElement) view).setIdPage(i);
                    }
                    i++;
                  }
                }
              }
            });
  }

  public ImageLayout getPageAt(int position) {
    // Returns null for any index outside the list, including when the list is empty.
    if (position < 0 || position > pages.size() - 1 || pages.size() <= 0) return null;
    return (ImageLayout) pages.get(position);
  }

  public void clearPages() {
    pages.clear();
    refreshPages();
  }

  public ImageLayout getPage() {
    return getPageAt(getPageNumber());
  }

  public int getPageNumber() {
    return this.pageNumber;
  }

  public void removeCurrentPage() {
    int currentPageNumber = getPageNumber();
    updatingPages = true;
    removePage(currentPageNumber);
  }

  public void removePage(int pageNumber) {
    updatingPages = true;

    // Out-of-range indexes are ignored and the last remaining page is never removed; updatingPages
    // is still set in these cases.
    if (pageNumber < 0
        || pageNumber > pages.size() - 1
        || pages.size() <= 1) return;

    if (pageListener != null) {
      // Removing page 0 passes -1 to the listener.
      pageListener.scrollToPage(pageNumber - 1);
    }

    // Matching elements are gathered first, so the registry is not changed while its elements are
    // being iterated.
    ArrayList toRemove = new ArrayList();
    for (Object o : ElementRegistry.getInstance().getSortedElements()) {
      BaseElement element = (BaseElement) o;

      if (element.getIdPage() == pageNumber) {
        toRemove.add(element);
      }
    }

    for (Object o : toRemove) {
      BaseElement element = (BaseElement) o;
      ElementRegistry.getInstance().removeElement(element);
    }

    pages.remove(pageNumber);
    // The view goes to the page before, as the listener was told; the palette adds there next.
    this.pageNumber = Math.max(0, pageNumber - 1);
    refreshPages();
  }

  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Scrolling waits for layout because the width is settled only then; with a single page there
    // is nowhere to scroll.
    if (scrollOnLayout && pages.size() > 1) smoothScrollTo(getWidth() * getPageNumber(), 0);
    updatingPages = false;
    scrollOnLayout = false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getActionMasked();
    switch (action) {
      case (MotionEvent.ACTION_DOWN):
        // pageListener is used without a null check, so setListener must be called before any
        // touch arrives.
        pageListener.setIndicatorVisible(true);
        break;
      case (MotionEvent.ACTION_UP):
        pageListener.setIndicatorVisible(false);
        break;
    }

    SharedPreferences settings = context.getSharedPreferences("EASY_REMOTE_PREF", Context.MODE_PRIVATE);
    boolean blockPage = settings.getBoolean("lock_page", false);
    // With the lock preference on, the event is neither handled nor passed to the base scroller,
    // so the view does not scroll.
    if (blockPage) {
      return false;
    } else {
      int lastScroll = lastScrollX;
      lastScrollX = this.getScrollX();
      int eventAction = ev.getAction();
      if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
        int currentScrollPosition = getScrollX();
        int curentWidth = getWidth();

        int dx = 0;
        // A third of a page is added in the direction of the last movement so a short swipe still
        // changes page: with width 900 and scrollX 1300, moving right gives (300 + 1300 + 450) /
        // 900 = 2 and moving left gives 1450 / 900 = 1.
        if (lastScrollX > lastScroll) dx = (curentWidth / 3);
        else if (lastScrollX < lastScroll) dx = -(curentWidth / 3);

        // pageNumber changes even when paging is off; only the snap and the listener call depend
        // on pagingEnabled.
        pageNumber = (dx + currentScrollPosition + (curentWidth / 2)) / curentWidth;

        if (this.pagingEnabled) {
          smoothScrollTo(pageNumber * getMeasuredWidth(), 0);
          if (this.pageListener != null) this.pageListener.onCurrentPageChanged(pageNumber);
        }
        // Up and cancel are consumed here, so the base class does not start its own fling on
        // release.
        return true;
      } else {
        return super.onTouchEvent(ev);
      }
    }
  }

  public void setListener(PageScrollListener listener) {
    this.pageListener = listener;
  }

  public void setPage(int pageNumber) {
    // Unlike touch snapping, this does not notify the listener.
    smoothScrollTo(getWidth() * pageNumber, 0);
    this.pageNumber = pageNumber;
  }

  public void setPagingEnabled(Boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }
}
