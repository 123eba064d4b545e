package lordaZa.project.graphics.mainScreen.pager.listServers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView whose first row is a header holding a spinner, so adapter positions are shifted by
 * one. Pulling the list down from its top by more than the threshold starts a refresh.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Called when a pull is released past the threshold, and also by triggerRefresh().
	 */
	public interface RefreshListener {
		public void onRefresh();
	}

	private RefreshListener refreshListener;
	private ProgressBar spinner;
	/**
	 * True from showRefreshing() until onRefreshComplete(). While it is true, a further pull
	 * starts nothing.
	 */
	private boolean refreshing = false;
	/**
	 * -1 means the current gesture did not start with the list at its top.
	 */
	private float startY = -1;
	private float threshold = 80f;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is given in dp and turned into pixels here, so 80 becomes 240 px on a
		// density-3 screen.
		threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, threshold, context.getResources().getDisplayMetrics());

		// The header row is empty, so it takes no height, until the spinner shows
		final LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		spinner = new ProgressBar(context);
		spinner.setVisibility(GONE);
		header.addView(spinner);
		// Not selectable, so a tap on the header row is not an item click. Adapter positions of
		// real rows start at 1.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Shows the spinner in the header row and scrolls to it */
	public void showRefreshing() {
		refreshing = true;
		spinner.setVisibility(VISIBLE);
		setSelection(0);
	}

	/** Calls the listener as a pull does */
	public void triggerRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/** Hides the spinner; a pull can start a new refresh */
	public void onRefreshComplete() {
		refreshing = false;
		spinner.setVisibility(GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only when it starts with the list at its top
			final boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			startY = atTop ? event.getY() : -1;
			break;

		case MotionEvent.ACTION_UP:
			// A refresh needs three things: a start at the top, no refresh already running, and a
			// downward drag longer than the threshold. One release starts at most one refresh.
			if (startY >= 0 && !refreshing && event.getY() - startY > threshold) {
				showRefreshing();
				triggerRefresh();
			}
			startY = -1;
			break;

		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		// Every event is passed on, so the list still scrolls during a pull.
		return super.onTouchEvent(event);
	}
}
