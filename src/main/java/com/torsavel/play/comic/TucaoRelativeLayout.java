/*
 * Overlays comment bubbles on a comic page. load() creates or advances a CommentPager, and
 * refresh() rebuilds bubble views from the pager's current page (ten comments) plus its visible
 * comments. It attaches the first offset bubbles and leaves the rest to a delayed handler message.
 * Touch handling keeps state across one gesture in the shared fields pressedOnBubble,
 * centerTapped, blockTouch and selectedView. A press released on a bubble starts a login flow,
 * other taps go to the comic player and a delayed handler, and showEditButton places an edit or
 * reply button beside selectedView. contentRect must be set through setContentRects before bubbles
 * are rebuilt.
 */
package com.torsavel.play.comic;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.model.ThemeConfig;
import com.torsavel.vcomic.model.UserAuthToken;
import com.torsavel.vcomic.util.LoginHelper;

import java.util.ArrayList;
import java.util.Vector;

public class TucaoRelativeLayout extends RelativeLayout {
	/**
	 * Page area used for anchors and font scaling; bubbleRect, when non-null, limits which anchors
	 * are shown.
	 */
	private RectF contentRect;
	private RectF bubbleRect;

	/**
	 * TucaoEditTextView instances built by reloadBubbles; showBubbles attaches only the first
	 * offset of them at once.
	 */
	Vector bubbles = new Vector();
	/**
	 * Arguments of the last load, reused by refresh when the pager is missing or empty.
	 */
	private String currentKey;
	private int currentPage;

	private int originX;
	private int originY;
	private float downX;
	private float downY;

	/**
	 * Set when a down lands on a bubble; cleared by a 10 px move, a second pointer or the up.
	 */
	private boolean pressedOnBubble;
	TucaoEditTextView selectedView;
	private boolean editShown;
	/**
	 * Number of bubbles attached immediately by showBubbles.
	 */
	public int offset;
	public CommentPager loader;

	// Never assigned, so bubbles are created without a drag listener.
	private BubbleListener dragListener;
	/**
	 * Given to every edit or reply button created in showEditButton.
	 */
	private BubbleListener clickListener = new BubbleActionListener(this);

	/**
	 * True after a down in the screen's central region with no bubble under it; decides which
	 * delayed message the up sends.
	 */
	boolean centerTapped;
	String lastKey;
	public boolean suppressed;
	private int pointerCount;

	/**
	 * Reader index saved when the deferred message 1 is sent; resume sends it again.
	 */
	int pendingIndex;
	ComicPlayActivity activity;
	/**
	 * Compared with each comment's iconPath to mark the user's own comments.
	 */
	String userId;
	
	public TucaoRelativeLayout(ComicPlayActivity activity) {
		super(activity);
		this.activity = activity;
		setClickable(true);
		UserAuthToken session = LoginHelper.getValidSession(activity);
		if (session != null) {
			userId = session.getUid();
		}
	}

	/**
	 * Set on a down during autoplay or on empty space. The next down then only clears it and
	 * centerTapped, skipping the bubble hit test for that gesture.
	 */
	boolean blockTouch = false;

	/**
	 * Builds one bubble per item in [start, end), sized and placed from the content rect; an item
	 * that is not a ThemeConfig stops the rest of the batch.
	 */
	private void addBubbles(ArrayList arraylist, int start, int end, float scale,
			float minScale, float maxScale, int lineNum, boolean limitedArea, boolean forceSelf) {
		for (; start < end && start < arraylist.size(); start++) {
			ThemeConfig bubble;
			try {
				bubble = (ThemeConfig) arraylist.get(start);
			} catch (Exception e) {
				return;
			}

			float ratio = 0;
			if (limitedArea) {
				// The larger of the width and height ratios scales the font. Example: a 360x640
				// rect on a 720x1280 screen gives 0.5, so fontSize = scale * 0.5 - 1, clamped to
				// the min and max.
				ratio = 1.0f * bubbleRect.width() / activity.screenWidth;
				float ratio1 = 1.0f * bubbleRect.height() / activity.screenHeight;
				if (!(ratio > ratio1)) {
					ratio = ratio1;
				}
			} else {
				ratio = 1.0f * contentRect.width() / activity.screenWidth;
				float ratio1 = 1.0f * contentRect.height() / activity.screenHeight;
				if (!(ratio > ratio1)) {
					ratio = ratio1;
				}
			}

			float fontSize = scale * ratio -1;
			if (fontSize < minScale) {
				fontSize = minScale;
			} else if (fontSize > maxScale) {
				fontSize = maxScale;
			}

			// marginRight and marginBottom act as fractions of contentRect: width 720 from left 0
			// with 0.5 gives x 360. This holds even in limited mode, which only drops anchors
			// outside bubbleRect.
			float k = (contentRect.width() * bubble.marginRight);
			float j = (contentRect.height() * bubble.marginBottom);
			int originX = (int) (contentRect.left + k);
			int originY = (int) (contentRect.top + j);
			int bubbleX = originX;
			int bubbleY = originY;

			if (limitedArea == true) {
				if ((bubbleX < (int)bubbleRect.left) || (bubbleY < (int)bubbleRect.top)
						|| (bubbleX > (int)bubbleRect.right) || (bubbleY > (int)bubbleRect.bottom)) {
					continue;
				}
			}
			
			// Own comments, and every item of a forceSelf batch, get the bordered drawable.
			boolean showBorder = false;
			if (forceSelf == true) {
				showBorder = true;
			} else {
				String iconPath = bubble.iconPath;
				if ((this.userId != null) && (userId.equals(iconPath))) {
					showBorder = true;
				}
			}

			TucaoEditTextView view = new TucaoEditTextView(activity, this.dragListener);
			view.setClickable(false);
			view.setTextColor(Color.BLACK);
			view.setTextSize(fontSize);
			if (limitedArea == true) {
				view.setClipRect(bubbleRect);
			} else {
				view.setClipRect(contentRect);
			}
			// Position 0 lets the bubble pick its own placement.
			view.show(bubble, bubbleX, bubbleY, 0, lineNum, showBorder);

			bubbles.add(view);
		}
	}

	/**
	 * Takes coordinates local to this layout and searches the children from the top down, so the
	 * bubble in front wins.
	 */
	private TucaoEditTextView findBubbleAt(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v instanceof TucaoEditTextView) {
				TucaoEditTextView view = (TucaoEditTextView) v;
				if (view.bounds.contains(x, y)) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * Page window example: currentPage 2 and commentCount 25 give items 20 to 24. All visible
	 * comments follow with forceSelf. The two branches differ only in the limitedArea flag.
	 */
	private void reloadBubbles() {
		if (loader.pageCount <= 0) {
			return;
		}

		UserAuthToken session = LoginHelper.getValidSession(activity);
		if (session != null) {
			userId = session.getUid();
		}
		float maxFontSize = activity.getResources().getDimension(R.dimen.comment_max_font_size);
		float minFontSize = activity.getResources().getDimension(R.dimen.comment_min_font_size);
		float baseFontSize = activity.getResources().getDimension(R.dimen.comment_base_font_size);
		
		// A dimension value used as the glyph count for the wrap width.
		int lineNum = (int)activity.getResources().getDimension(R.dimen.line_number);

		if (bubbleRect == null) {
			bubbles.removeAllElements();
			int i = loader.currentPage * 10;
			int j = i + 10;
			if (j > loader.commentCount) {
				j = loader.commentCount;
			}
			addBubbles(loader.comments, i, j, baseFontSize, minFontSize,
					maxFontSize, lineNum, false, false);

			addBubbles(loader.visibleComments, 0, loader.visibleComments.size(), baseFontSize,
					minFontSize, maxFontSize, lineNum, false, true);
		} else {
			bubbles.removeAllElements();
			int i = loader.currentPage * 10;
			int j = i + 10;
			if (j > loader.commentCount) {
				j = loader.commentCount;
			}
			addBubbles(loader.comments, i, j, baseFontSize, minFontSize,
					maxFontSize, lineNum, true, false);

			addBubbles(loader.visibleComments, 0, loader.visibleComments.size(), baseFontSize,
					minFontSize, maxFontSize, lineNum, true, true);
		}
	}

	
	/**
	 * Clears the visible comments before paging, so they do not carry over to the next page.
	 */
	public void onMenuThirdClick() {
		if (this.loader == null) {
			return;
		}
		loader.visibleComments.clear();
		loader.nextPage();
	}
	
	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public void setContentRects(RectF fullscreen, RectF bounds) {
		contentRect = fullscreen;
		bubbleRect = bounds;
	}

	/**
	 * A new pager is made when the key changes or none exists yet; the same key with a pager asks
	 * it to load more. Views and bubbles are cleared first in every case.
	 */
	public void load(String key, int index, int x, int y) {
		removeAllViews();
		bubbles.clear();
		if (key != null && (!key.equals(currentKey))) {
			loader = new CommentPager(activity, callback);
			loader.init(key, index, x, y);
		} else {
			if (loader == null) {
				loader = new CommentPager(activity, callback);
				loader.init(key, index, x, y);
			} else {
				loader.loadMore();
			}
		}
		currentKey = key;
		currentPage = index;
		originX = x;
		originY = y;
	}

	/**
	 * Same as the next-page action, but steps back one page.
	 */
	public void onMenuSecondClick() {
		if (loader == null) {
			return;
		}
		loader.visibleComments.clear();
		loader.previousPage();
	}

	/**
	 * Loads again from the saved arguments when nothing is loaded yet; otherwise rebuilds and
	 * reattaches the bubbles.
	 */
	public void refresh() {
		if (loader == null || loader.comments.size() == 0) {
			load(currentKey, currentPage, originX, originY);
		} else {
			reloadBubbles();
			showBubbles();
		}
	}

	/**
	 * handler receives message 1 for deferred bubbles and message 4 for the edit button;
	 * delayHandler receives messages 1 and 2 from taps.
	 */
	Handler handler = new ItemAnimHandler(this);
	public Handler delayHandler = new RefreshHandler(this);


	/**
	 * Needs a non-null selectedView. Its frame is shifted by this layout's left and top into the
	 * parent's coordinates.
	 */
	public void showEditButton() {
		this.selectedView.bringToFront();
		
		UserAuthToken session = LoginHelper.getValidSession(activity);
		if (session != null) {
			userId = session.getUid();
		}

		int x = selectedView.getLeft();
		int r = selectedView.getRight();
		int y = selectedView.getTop();
		int b = selectedView.getBottom();
		int originX = getLeft();
		int originY = getTop();
		int left = x + originX;
		int right = r + originX;
		int top = y + originY;
		int bottom = b + originY;
		int buttonDimension = (int)activity.getResources().getDimension(R.dimen.item_button_size);
		int margin = (int)this.activity.getResources().getDimension(R.dimen.item_button_margin);

		int position = 0;
		
		// Left when two buttons fit, otherwise right, otherwise above (if the top is below a
		// quarter of the screen) or below. Example: button 60, left 100 and right 500 on a 720
		// screen gives 100 < 120 and 500 < 600, so right.
		if (top > (activity.screenHeight / 4)) {
			if (left >= buttonDimension * 2) {
				position = 1;
			} else if (right < activity.screenWidth - buttonDimension * 2) {
				position = 3;
			} else {
				position = 2;
			}
		} else {
			if (left >= buttonDimension * 2) {
				position = 1;
			} else if (right < activity.screenWidth - buttonDimension * 2) {
				position = 3;
			} else {
				position = 4;
			}
		}
		
		Point point = new Point();
		if (position == 1) {
			point.x = left - buttonDimension - margin;
			point.y = top;
		} else if (position == 2) {
			point.x = left;
			point.y = top - buttonDimension - margin;
		} else if (position == 3) {
			point.x = right + margin;
			point.y = top;
		} else if (position == 4) {
			point.x = left;
			point.y = bottom + margin;
		}
		editShown = true;
		TucaoEditImageView view = new TucaoEditImageView(this.activity);
		String iconPath = this.selectedView.item.iconPath;
		// The user's own comment gets target 4 with the edit drawable; any other comment gets
		// target 5 with the reply drawable.
		if ((iconPath != null) && (iconPath.equals(userId))) {
			view.setTarget(4, position, clickListener);
			view.setClickable(true);
			view.setBackgroundResource(R.drawable.selected_edit_button);
			view.setPosition(point.x, point.y, point.x + buttonDimension, point.y + buttonDimension);
		} else {
			view.setTarget(5, position, clickListener);
			view.setClickable(true);
			view.setBackgroundResource(R.drawable.selected_reply_button);
			view.setPosition(point.x, point.y, point.x + buttonDimension, point.y + buttonDimension);
		}
		// The button goes to the handler as message 4 instead of being added here.
		Message message = new Message();
		message.what = 4;
		message.obj = view;
		handler.sendMessage(message);
	}
	
	public void dismissPopup() {
		hideEditButton();
	}

	public void hideEditButton() {
		// After a removal the later children shift down one index, so --i re-checks the same slot.
		for (int i= 0; i < activity.playContainer.getChildCount(); i++) {
			View v = activity.playContainer.getChildAt(i);
			if (v instanceof TucaoEditImageView) {
				activity.playContainer.removeView(v);
				--i;
				activity.isSuspended = false;
			}
		}
		editShown = false;
	}
	
	private PagerListener callback = new PagerListenerImpl(this);

	private void showBubbles() {
		removeAllViews();
		int count = bubbles.size();
		if (count <= 0) {
			return;
		}
		// Cleared here so a new batch is not held back by an earlier stopRefresh.
		suppressed = false;
		// offset is clamped for good, so a smaller later page lowers it.
		if (offset > count) {
			offset = count;
		}
		for (int i = 0; i < offset; i++) {
			View v = (View) bubbles.elementAt(i);
			addView(v);
		}

		if (offset < count) {
			// The bubbles past offset are left to message 1 after 2.5s. It carries the page and
			// reader index current at this moment.
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = loader.currentPage;
			pendingIndex = activity.player.comicPlayer.getCurrentIndex();
			msg.arg2 = pendingIndex;
			handler.sendMessageDelayed(msg, 2500);
		}
	}

	/**
	 * Only sets the flag; resume clears it and queues message 1 again.
	 */
	public void stopRefresh() {
		suppressed = true;
	}
	
	public void resume() {
		suppressed = false;
		// Also true when every bubble is already attached, since offset then equals the size.
		if (offset <= bubbles.size() && loader != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = loader.currentPage;
			msg.arg2 = pendingIndex;
			handler.sendMessageDelayed(msg, 2500);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The masked action lets pointer down and up events reach their own cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			pointerCount = 1;
			if (blockTouch) {
				blockTouch = false;
				centerTapped = false;
			} else {
				if (activity.isAutoPlay) {
					blockTouch = true;
				} else {
					// The hit test uses coordinates local to this layout, while the center check
					// below uses raw screen coordinates.
					TucaoEditTextView bubble = findBubbleAt((int) event.getX(),
							(int) event.getY());
					if (editShown) {
						hideEditButton();
						editShown = false;
					}
					if (bubble != null) {
						pressedOnBubble = true;
						selectedView = bubble;
					} else {
						blockTouch = true;
						pressedOnBubble = false;
						// Central region: the middle third of the width and the middle three
						// fifths of the height. On 720x1280 that is x 240 to 480 and y 256 to
						// 1024.
						if ((downX > (activity.screenWidth / 3))
								&& (downX < (activity.screenWidth * 2 / 3))
								&& (downY > (activity.screenHeight / 5))
								&& (downY < (activity.screenHeight * 4 / 5))) {
							centerTapped = true;
						}
					}
				}
			}
		
			if (activity.player != null) {
				activity.player.comicPlayer.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP:

			// In autoplay every up sends message 2 after 300 ms and restores the panels, ignoring
			// bubble state.
			if (activity.isAutoPlay) {
				delayHandler.sendEmptyMessageDelayed(2, 300);
				activity.comicMenu.setPanelsVisible(activity.showTucao);
				activity.isSuspended = false;
				if (activity.player.comicPlayer != null) {
					activity.player.comicPlayer.onTouchEvent(event);
				}
				break;
			}

			if (activity.isPanelOpen) {

			} else {

				if (activity.isFullscreen) {
					activity.animatePlayerIn();
				} else if (pressedOnBubble) {
					pressedOnBubble = false;
					// The login runs only when no loading indicator shows; AuthCallback continues
					// the action with this layout.
					if ((selectedView != null) && (!activity.loadingVisible)) {
						activity.isSuspended = true;
						activity.loginHelper = new LoginHelper(activity);
						String text = this.activity.resources.getString(R.string.edit_button_label);
						activity.loginHelper.login(activity, 3, null, text, new AuthCallback(this));
					}
				} else {
					if (activity.player.comicPlayer != null) {			
						activity.player.comicPlayer.onTouchEvent(event);				
					}
					// Only view mode 5 goes on to the delayed message; other modes stop after
					// forwarding the event.
					if (activity.viewMode != 5) {
						break;
					}
					if (centerTapped == true) {
						centerTapped = false;
						delayHandler.sendEmptyMessageDelayed(1, 300);
					} else {
						delayHandler.sendEmptyMessageDelayed(2, 300);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:

			float upX, upY;
			upX = event.getRawX();
			upY = event.getRawY();
			int deltaX = (int) (upX - downX);
			int deltaY = (int) (upY - downY);
			activity.player.comicPlayer.onTouchEvent(event);

			if (activity.isAutoPlay) {
			} else if (pointerCount == 2) {

			} else if (pointerCount == 1) {
				// A move of 10 px or more on either axis cancels both tap kinds for this gesture.
				if (Math.abs(deltaX) >= 10 || Math.abs(deltaY) >= 10) {
					centerTapped = false;
					pressedOnBubble = false;
				}
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			// With pointerCount at 0, later moves take neither branch, so no tap flag is cleared
			// by them.
			pointerCount = 0;
			activity.player.comicPlayer.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerCount = 2;
			centerTapped = false;
			pressedOnBubble = false;
			activity.player.comicPlayer.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}

		// Passes the event to the base class so the clickable layout's default handling still
		// runs.
		return super.onTouchEvent(event);
	}

}
