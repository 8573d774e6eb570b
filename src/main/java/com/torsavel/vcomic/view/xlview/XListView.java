/*
 * A ListView with a pull-down refresh header and a load-more footer, which relays ApiClient
 * results to a LoadHandler. Touches go through onInterceptTouchEvent and onTouchEvent: a drag at
 * the top grows the header, and releasing it past headerHeight starts a refresh and reports event
 * 1001, while a Scroller eases the header back in computeScroll. Reaching the last item arms
 * atBottom, and the next idle or fling state calls beginLoading, which reports event 1002. The
 * refreshing, loading, busy and footer flags are shared with posted Runnables that later call
 * finishRefresh or finishLoad.
 */
package com.torsavel.vcomic.view.xlview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.torsavel.vcomic.R;
import com.torsavel.vcomic.util.ApiClient;
import com.torsavel.vcomic.util.ApiListener;

public class XListView extends ListView implements AbsListView.OnScrollListener,
		ApiListener {

	private boolean autoLoad;
	public boolean busy;
	/**
	 * Raw Y the header drag measures from; -1 means no reference yet, so the next touch event sets
	 * it.
	 */
	float lastRawY;
	private Context context;
	private XListViewFooter footer;
	/**
	 * Whether auto load-more may fire; savedFooterState keeps the value it had before removeFooter
	 * cleared it.
	 */
	boolean footerEnabled;
	private boolean footerAdded;
	private GestureDetector gestureDetector;
	private XListViewHeader header;
	private RelativeLayout headerContent;
	/**
	 * Header height in pixels from a dimension resource; pulling past it arms a refresh, and a
	 * running refresh rests the header at it.
	 */
	private int headerHeight;
	public LoadHandler listener;
	public boolean loading;
	private LoadMode loadMode;
	boolean savedFooterState;
	private ScrollGestureListener gestureListener;
	private boolean noMore;
	public boolean pendingRefresh;
	private boolean pullEnabled;
	public boolean refreshing;
	/**
	 * computeScroll applies the scroller's Y to the header only while this is 0.
	 */
	private int scrollStage;
	private Scroller scroller;
	/**
	 * Listener passed to setOnScrollListener; the list view stays the real scroll listener and
	 * forwards each event to it.
	 */
	private android.widget.AbsListView.OnScrollListener userScrollListener;
	private boolean unusedFlag;
	private Object tag;
	/**
	 * Set by onScroll when the last item is visible and auto-loading is allowed;
	 * onScrollStateChanged reads it.
	 */
	private boolean atBottom;

	public XListView(Context context) {
		super(context);
		init(context, null);
	}

	public XListView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init(context, attributeset);
	}

	public XListView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		init(context, attributeset);
	}

	/**
	 * Grows the header by deltaY truncated to whole pixels, then sets state 1 past headerHeight or
	 * 0 otherwise, unless busy, refreshing or pulling is off.
	 */
	private void moveHeader(float deltaY) {
		header.setVisibleHeight((int) deltaY + header.getVisibleHeight());
		if (!busy && pullEnabled && !refreshing) {
			if (header.getVisibleHeight() > headerHeight)
				header.setState(1);
			else
				header.setState(0);
		}
		// Keeps position 0, the header, at the top while it grows.
		setSelection(0);
	}

	private void init(Context context, AttributeSet attrs) {
		pullEnabled = true;
		refreshing = false;
		loadMode = LoadMode.AUTOMATIC;
		autoLoad = true;
		loading = false;
		noMore = false;
		busy = false;
		footerEnabled = false;
		unusedFlag = false;
		savedFooterState = false;
		footerAdded = false;
		pendingRefresh = false;
		lastRawY = -1F;
		atBottom = false;

		// The list starts busy with a full-height header in state 2, so moveHeader changes no
		// state until finishRefresh clears busy.
		busy = true;
		this.context = context;
		scroller = new Scroller(context, new AccelerateInterpolator());
		gestureListener = new ScrollGestureListener(this);
		gestureDetector = new GestureDetector(gestureListener);
		setFadingEdgeLength(0);
		// Calls super because this class's setOnScrollListener only stores a listener to forward
		// to.
		super.setOnScrollListener(this);

		header = new XListViewHeader(context);

		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		// The header exists before any setAdapter call, so ListView wraps adapters in the
		// HeaderViewListAdapter that triggerRefresh casts getAdapter to.
		addHeaderView(header);

		footer = new XListViewFooter(context);
		headerHeight = this.context.getResources().getDimensionPixelSize(
				R.dimen.xlistview_header_max_height);
		header.setVisibleHeight(headerHeight);

		header.setState(2);

		TypedArray typedarray = context.obtainStyledAttributes(attrs,
				R.styleable.XListView_LayoutParams);
		// Index 0 defaults to true; then setAdapter(null) runs, and with a null adapter
		// setAutoLoadAdapter adds no footer.
		boolean flag = typedarray.getBoolean(0, true);
		typedarray.recycle();
		if (flag)
			setAdapter(null);
	}

	/**
	 * True for a client with API code 1002 while noMore is set; onFailure then drops the error.
	 */
	private boolean isLoadingItem(ApiClient apiclient) {
		return apiclient != null && apiclient.getApiCode() == 1002
				&& isNoMore();
	}

	private void notifyScrollProgress() {
		if (userScrollListener instanceof ScrollProgressListener)
			((ScrollProgressListener) userScrollListener)
					.onHeaderMoved(XListView.this);
	}

	/**
	 * Animates the header over 300 ms back to 0, or to headerHeight while refreshing; a refreshing
	 * header at or below headerHeight is left as it is. For example, refreshing with headerHeight
	 * 150 and visible height 220 scrolls by -70.
	 */
	private void smoothScrollBack() {
		int deltaY = header.getVisibleHeight();
		if (refreshing && deltaY <= headerHeight)
			return;
		int targetHeight = 0;
		if (refreshing && deltaY > headerHeight)
			targetHeight = headerHeight;
		scrollStage = 0;
		scroller.abortAnimation();
		scroller.abortAnimation();
		scroller.startScroll(0, deltaY, 0, targetHeight - deltaY, 300);
		invalidate();
	}

	/**
	 * Marks a refresh as running and removes the footer; because refreshing is already true,
	 * removeFooter also sets noMore when a footer was present.
	 */
	private void startRefresh() {
		pendingRefresh = true;
		busy = true;
		refreshing = true;
		scrollStage = 0;
		header.setState(2);
		removeFooter();
	}

	/**
	 * Ignored while a load runs; otherwise shows the footer spinner, clears noMore and reports
	 * event 1002 to the listener.
	 */
	public void beginLoading(boolean flag) {
		if (loading)
			return;
		loading = true;
		footer.setState(2);
		noMore = false;
		if (listener != null)
			listener.onLoadState(1002);
	}

	/**
	 * During drawing, each step of a running scroller sets the header height and asks for another
	 * frame until the animation ends.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollStage == 0)
				header.setVisibleHeight(scroller.getCurrY());
			postInvalidate();
			notifyScrollProgress();
		}
		super.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void finishLoad() {
		pendingRefresh = false;
		busy = false;
		loading = false;
		if (footerAdded)
			footer.setState(0);
	}

	public void finishRefresh() {
		pendingRefresh = false;
		busy = false;
		refreshing = false;
		smoothScrollBack();
	}

	public Object getExtraTag() {
		return tag;
	}

	public boolean isFooterAdded() {
		return footerAdded;
	}

	public boolean isNoMore() {
		return noMore;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Zeroed first, so any nonzero value afterwards comes from this event's onScroll.
		gestureListener.distanceX = 0.0F;
		gestureListener.distanceY = 0.0F;
		// a mostly vertical scroll is handed to onTouchEvent so the header can be pulled
		boolean handled = gestureDetector.onTouchEvent(ev);
		// A mostly horizontal step with both distances nonzero takes neither branch and is not
		// intercepted; super decides only when a distance is zero.
		if (handled) {
			ev.setAction(0);
			onTouchEvent(ev);
		} else if (gestureListener.distanceX == 0.0F
				|| gestureListener.distanceY == 0.0F) {
			handled = super.onInterceptTouchEvent(ev);
		}
		return handled;
	}

	@Override
	protected void onLayout(boolean flag, int i, int j, int k, int l) {
		super.onLayout(flag, i, j, k, l);
	}

	@Override
	public void onScroll(AbsListView abslistview, int i, int j, int k) {
		if (userScrollListener != null)
			userScrollListener.onScroll(abslistview, i, j, k);
		// i + j == k means the last item is visible; for example, first 10 with 5 visible of 15.
		// The k != 0 check keeps an empty list from arming a load.
		if (footerEnabled && autoLoad && footerAdded && !loading
				&& loadMode == LoadMode.AUTOMATIC && i + j == k && k != 0)
			atBottom = true;
		else
			atBottom = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView abslistview, int i) {
		if (userScrollListener != null)
			userScrollListener.onScrollStateChanged(abslistview, i);
		// A load starts only when scrolling goes idle or flings after onScroll found the end;
		// SCROLL_STATE_TOUCH_SCROLL never starts one.
		if (atBottom && (i == SCROLL_STATE_IDLE || i == SCROLL_STATE_FLING)) {
			triggerLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		// A -1 reference, left by a finished gesture or a lifted second finger, is replaced by
		// this event's Y, so the first move measures from here.
		if (lastRawY == -1F)
			lastRawY = motionevent.getRawY();
		switch (motionevent.getActionMasked()) {
		// 0 is ACTION_DOWN and 2 is ACTION_MOVE; 5 and 6 (another finger down or up) keep the
		// drag, and every other action ends it.
		case 0:
			lastRawY = motionevent.getRawY();
			break;
		case 5:
			break;
		case 6:
			// The next event takes its reference point from the finger left down.
			lastRawY = -1F;
			break;
		case 2:
			float deltaY = motionevent.getRawY() - lastRawY;
			lastRawY = motionevent.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0F)) {
				// The header grows at 1/1.8 of the finger and only at the list's top, when it is
				// already open or the finger moves down. For example, a 10 px move grows it by 5
				// px, and 10 - 5 * 1.8 = 1 px is carried into the next move.
				moveHeader(deltaY / 1.8F);
				// The part of the move below a whole pixel of header counts toward the next move.
				lastRawY -= deltaY - (int) (deltaY / 1.8F) * 1.8F;
				notifyScrollProgress();
			}
			break;
		default:
			lastRawY = -1F;
			// On release at the top, a header pulled past headerHeight starts a refresh, reporting
			// event 1001 only if none was running; in either case the header then eases back.
			if (getFirstVisiblePosition() == 0) {
				if (pullEnabled && header.getVisibleHeight() > headerHeight) {
					if (!refreshing && listener != null)
						listener.onLoadState(1001);
					startRefresh();
				}
				smoothScrollBack();
			}
			break;
		}
		return super.onTouchEvent(motionevent);
	}

	@Override
	public void onEmpty(ApiClient request, int what) {
		if (listener != null) {
			listener.onLoadResult(request, what);
		}
	}

	@Override
	public void onSuccess(ApiClient request, Object result, int what) {
		if (listener != null) {
			listener.onLoadResultWithData(request, result, what);
		}
	}

	@Override
	public void onFailure(ApiClient request, Object result, int what) {
		// Failures that isLoadingItem matches are not passed on to the listener.
		if (isLoadingItem(request))
			return;
		if (listener != null) {
			listener.onLoadError(request, result, what);
		}
	}

	/**
	 * Each post method queues its task on the view's UI thread, so the state change runs after the
	 * caller returns.
	 */
	public void postFinishRefresh() {
		post(new ScrollBackTask(this));
	}

	public void postRefreshCheck() {
		post(new RefreshCheckTask(this));
	}

	public void postFinishLoad() {
		post(new LoadFinishTask(this));
	}

	/**
	 * Returns whether a finish was posted; postFinishRefreshIfRefreshing does the same for
	 * refreshing.
	 */
	public boolean postFinishLoadIfLoading() {
		boolean flag = false;
		if (loading) {
			postFinishLoad();
			flag = true;
		}
		return flag;
	}

	public boolean postFinishRefreshIfRefreshing() {
		boolean flag = false;
		if (refreshing) {
			postFinishRefresh();
			flag = true;
		}
		return flag;
	}

	/**
	 * Saves footerEnabled for RefreshCheckTask, then disables auto-loading; a second call saves
	 * false over the first saved value.
	 */
	public void removeFooter() {
		savedFooterState = footerEnabled;
		footerEnabled = false;
		if (footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
			if (refreshing)
				noMore = true;
		}
	}

	/**
	 * Adds the footer view at most once and clears noMore only when it adds it.
	 */
	public void addFooter() {
		footerEnabled = true;
		savedFooterState = true;
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
			noMore = false;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		setAutoLoadAdapter(adapter, autoLoad);
	}

	/**
	 * The footer is added before the adapter reaches ListView, and only when auto-loading with a
	 * non-null adapter.
	 */
	public void setAutoLoadAdapter(ListAdapter adapter, boolean flag2) {
		autoLoad = flag2;
		if (autoLoad && adapter != null)
			addFooter();
		super.setAdapter(adapter);
	}

	/**
	 * Disabling removes the footer and its click handler; enabling adds it, clears loading, resets
	 * its height and shows the load-more hint with a tap-to-load listener.
	 */
	public void setFooterEnabled(boolean flag) {
		footerEnabled = flag;
		if (!footerEnabled) {
			removeFooter();
			footer.setOnClickListener(null);
		} else {
			addFooter();
			loading = false;
			footer.resetContentHeight();
			footer.setState(0);
			footer.setOnClickListener(new FooterClickListener(this));
		}
	}

	@Override
	public void setOnScrollListener(android.widget.AbsListView.OnScrollListener onscrolllistener) {
		userScrollListener = onscrolllistener;
	}

	public void setExtraTag(Object obj) {
		tag = obj;
	}

	public void startLoad(LoadHandler loadhandler) {
		startLoadWithEvent(loadhandler, 1001, true);
	}

	public void startLoadWithFlag(LoadHandler loadhandler, boolean flag) {
		startLoadWithEvent(loadhandler, 1001, flag);
	}

	/**
	 * Does nothing while refreshing, or for event 1002 while loading. With flag and event 1001 it
	 * runs triggerRefresh; a non-null handler becomes the listener and gets the event. Without
	 * flag only refreshing is set, so the header stays closed, but later startLoad and
	 * triggerRefresh calls return at once until finishRefresh.
	 */
	public void startLoadWithEvent(LoadHandler loadhandler, int i, boolean flag) {
		if (refreshing || loading && i == 1002)
			return;
		if (flag && i == 1001)
			triggerRefresh();
		if (loadhandler != null) {
			listener = loadhandler;
			loadhandler.onLoadState(i);
		}
		if (!flag)
			refreshing = true;
	}

	public void triggerLoadMore() {
		beginLoading(false);
	}

	/**
	 * Skipped while refreshing or when headerHeight is 0.
	 */
	public void triggerRefresh() {
		if (refreshing)
			return;
		if (headerHeight == 0)
			return;
		startRefresh();
		// With rows laid out it scrolls to the top; with none it invalidates the wrapped adapter's
		// data instead.
		if (getChildCount() > 0)
			setSelection(0);
		else {
			HeaderViewListAdapter headerviewlistadapter = (HeaderViewListAdapter) getAdapter();
			if (headerviewlistadapter != null) {
				BaseAdapter baseadapter = (BaseAdapter) headerviewlistadapter
						.getWrappedAdapter();
				if (baseadapter != null)
					baseadapter.notifyDataSetInvalidated();
			}
		}
		// Opens the header from the scroller's current Y to headerHeight over 300 ms;
		// computeScroll applies each step.
		int i = scroller.getCurrY();
		scroller.startScroll(0, i, 0, headerHeight - i, 300);
		invalidate();
	}

	public void refreshTheme() {
		if (header != null)
			header.applyTheme();
	}

}
