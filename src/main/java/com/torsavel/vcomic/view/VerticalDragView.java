package com.torsavel.vcomic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical container that lets its content be pulled down while the list inside it is at its
 * top, and springs back on release. dragEnabled turns the pull on; dragging is set by a child
 * (BookGridView) while it drags an item, and then the container leaves every touch to it.
 */
public class VerticalDragView extends LinearLayout {

	public boolean dragEnabled = false;
	public boolean dragging = false;

	private Scroller scroller;
	private int touchSlop;
	private float downY;
	private float lastY;
	private boolean pulling = false;

	public VerticalDragView(Context context) {
		super(context);
		init(context);
	}

	public VerticalDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		scroller = new Scroller(context, new DecelerateInterpolator());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The first list found inside this view, depth first.
	 */
	private AbsListView findList(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private boolean isListAtTop() {
		AbsListView list = findList(this);
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!dragEnabled || dragging) {
			pulling = false;
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				lastY = downY;
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a downward pull past the touch slop on a list at its top is taken.
				if (ev.getY() - downY > touchSlop && isListAtTop()) {
					lastY = ev.getY();
					pulling = true;
				}
				break;
			default:
				pulling = false;
				break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragEnabled || dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				lastY = downY;
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				// The next move reads the first finger left down, so the pull goes on from it.
				lastY = ev.getY(ev.getActionIndex() == 0 ? 1 : 0);
				return true;
			case MotionEvent.ACTION_MOVE:
				scroller.forceFinished(true);
				// Half the finger move, never above the resting position.
				int dy = (int) ((ev.getY() - lastY) / 2);
				int scrollY = getScrollY() - dy;
				if (scrollY > 0) {
					scrollY = 0;
				}
				scrollTo(0, scrollY);
				lastY += dy * 2;
				pulling = true;
				return true;
			default:
				pulling = false;
				scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
				invalidate();
				return true;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
