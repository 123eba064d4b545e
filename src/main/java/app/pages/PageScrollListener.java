package app.pages;

/**
 * Gets the page scroller's changes: a page added, a page about to be removed, a touch starting or
 * ending, and the page a swipe settled on.
 */
public interface PageScrollListener {
  void onPageAdded(int page);

  void scrollToPage(int page);

  void setIndicatorVisible(boolean visible);

  void onCurrentPageChanged(int page);
}
