/*
 * Grid of bookshelf items. A tap opens an item: a local resume-reading player once storage and
 * file checks pass, otherwise a comic detail screen. A long press, or a touch in edit mode, lifts
 * the item into a translucent floating image shown in a separate window. onInterceptTouchEvent
 * records the latest event and the visible frame. onItemLongClick enters edit mode quietly and
 * posts a delayed startDrag. onTouchEvent moves the image by raw-coordinate deltas, swapping
 * adapter items under the finger, and removes it on release. Throughout, the grandparent
 * VerticalDragView's dragging flag marks that a press or drag is underway.
 */
package com.torsavel.vcomic.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torsavel.vcomic.BookShelfActivity;
import com.torsavel.vcomic.BookShelfGroup;
import com.torsavel.vcomic.ComicDetailActivity;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;
import com.torsavel.vcomic.XYZApplication;
import com.torsavel.vcomic.adapter.BookShelfItemAdapter;
import com.torsavel.vcomic.config.ScreenMetrics;

import java.io.File;
import java.util.HashMap;

public class BookGridView extends GridView
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	private BookShelfActivity activity;
	private Context context;
	private Handler handler = new Handler();
	
	/**
	 * Set by onInterceptTouchEvent before item callbacks fire, so onItemLongClick can read the raw
	 * coordinates of the press that triggered it.
	 */
	private MotionEvent lastTouchEvent;
	
	private WindowManager windowManager;
	/**
	 * One instance shared by showDragView and moveDragView; updateViewLayout re-reads its x and y
	 * on every move.
	 */
	private WindowManager.LayoutParams windowParams;
	private ImageView dragView;
	private Runnable dragStartTask;
	
	private int topMargin, bottomMargin;
	private int itemHeight;
	/**
	 * Measured lazily on the first ACTION_DOWN and then kept; moveDragView clamps the floating
	 * image against its top and bottom.
	 */
	private Rect visibleFrame;
	
	private int dragViewWidth, dragViewHeight;
	/**
	 * Adapter position of the item being dragged; moved to the target after each accepted swap, so
	 * the next swap starts from the item's current cell.
	 */
	private int dragPosition;
	/**
	 * downRaw values hold the finger's last raw position, used to compute per-event deltas;
	 * dragScreen values hold the floating image's current top-left on screen.
	 */
	private int downRawY, downRawX, dragScreenY, dragScreenX;
	/**
	 * Eight density-independent pixels in pixels, e.g. density 2 gives 16; used to probe a point
	 * just inside the clamped image when finding the target cell.
	 */
	private int dragOffset;
	
	boolean enabled = false;
	boolean dragMode = false;

	public BookGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		// The cast means this view can only be inflated inside a BookShelfActivity.
		this.activity = (BookShelfActivity)context;
		
		Resources r = context.getResources();
		itemHeight = (int) r.getDimension(R.dimen.book_grid_view_item_tfb);
		bottomMargin = (int) r.getDimension(R.dimen.book_shelf_bottom_bar_top_margin_tfb);
		topMargin = (int) r.getDimension(R.dimen.book_grid_view_top_margin);
		dragOffset = (int)(ScreenMetrics.density * 8) ;
		
		windowParams = new WindowManager.LayoutParams();
		// Taken from the parent activity; the floating image is also created with the parent as
		// its context.
		windowManager = (WindowManager) activity.getParent()
				.getSystemService(Context.WINDOW_SERVICE);
		
		setupListeners();
	}
	
	private void setupListeners() {
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	private void startDrag(int itemIndex, int touchX, int touchY) {
		ViewGroup item = null;
		BookShelfItemAdapter a = (BookShelfItemAdapter)getAdapter();
		// Positions at or past the item list size, such as cells without a book, are not
		// draggable.
		if(a == null || itemIndex >= a.getItems().size()) {
			return;
		}
		
		// Uses dragPosition, which callers set before this runs, converted to a child index
		// relative to the first visible row.
		item = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());
		if(item == null) {
			return;
		}
		
		int[] p = new int[2];
		item.getLocationOnScreen(p);
		int itemX = p[0];
		int itemY = p[1];
		
		dragScreenX = itemX;
		dragScreenY = itemY;
		
		item.clearFocus();
		item.setPressed(false);
		
		// Caching is forced on and the cache background made transparent so a snapshot can be
		// taken; both settings are restored after the copy below.
		boolean r = item.willNotCacheDrawing();
		item.setWillNotCacheDrawing(false);
		
		int c = item.getDrawingCacheBackgroundColor();
		item.setDrawingCacheBackgroundColor(0);
		// An existing cache built with a background colour is dropped so the rebuild uses the
		// transparent background.
		if(c != 0) {
			item.destroyDrawingCache();
		}
		item.buildDrawingCache();
		Bitmap b = item.getDrawingCache();
		
		Bitmap itemBM = b;
		int w = itemBM.getWidth();
		int h = itemBM.getHeight();
		
		Matrix m = new Matrix();
		// The snapshot is enlarged by 10%, e.g. a 200x300 item becomes a 220x330 image.
		m.setScale(1.1f, 1.1f);
		
		dragViewHeight = item.getHeight();
		dragViewWidth = item.getWidth();
				
		try {
			itemBM = Bitmap.createBitmap(itemBM,0,0,w,h,m,true);
			item.destroyDrawingCache();
			item.setWillNotCacheDrawing(r);
			item.setDrawingCacheBackgroundColor(c);
			
			showDragView(itemBM, itemX, itemY, itemIndex, item);
		} catch(OutOfMemoryError e) {
			return;
		}
		
	}
	
	private void showDragView(Bitmap b,int x,int y,int i,ViewGroup item) {
		// Any earlier floating image is removed first, so at most one exists.
		removeDragView();
		
		WindowManager.LayoutParams lp = windowParams;
		lp.gravity = Gravity.TOP|Gravity.LEFT;
		lp.x = x;
		lp.y = y;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable or touchable so touches keep reaching the grid; laid out in screen
		// coordinates so x and y match getLocationOnScreen.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.windowAnimations = 0;
		lp.alpha = 0.6f;
		
		ImageView v = new ImageView(activity.getParent());
		v.setImageBitmap(b);
		
		windowManager.addView(v, lp);
		
		dragView = v;
	}
	
	private boolean moveDragView(int deltax, int deltay, MotionEvent event) {
		boolean reachedScrollBound = false;
		
		if(dragView != null) {
			
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			// Deltas are relative to the previous event, so the image follows the finger
			// incrementally.
			dragScreenX += deltax;
			dragScreenY += deltay;
			
			int dragX = dragScreenX;
			int dragY = dragScreenY;
			
			// The image may rise no higher than one item height below the visible frame's top.
			int upperDragBound = visibleFrame.top + itemHeight;
			
			if(dragY < upperDragBound) {
				dragY = upperDragBound;
				y = upperDragBound + dragOffset;
			}
			
			// E.g. frame bottom 1800, bottomMargin 100, image height 300 give a lower bound of
			// 1400; beyond it the image stops and true is returned.
			int lowerDragBound = visibleFrame.bottom - bottomMargin - dragViewHeight;
			if(dragY > lowerDragBound) {
				dragY = lowerDragBound;
				y = lowerDragBound - dragOffset;
				reachedScrollBound = true;
			}
			
			windowParams.x = dragX;
			windowParams.y = dragY;
			windowManager.updateViewLayout(dragView, windowParams);
			
			// When clamped, y is replaced by a point just inside the bound so a cell is still
			// found while the finger is outside the grid.
			int itemIndex = pointToPosition(x, y);
			if(dragPosition != itemIndex && itemIndex != INVALID_POSITION) {
				BookShelfItemAdapter a = (BookShelfItemAdapter)getAdapter();
				// The adapter may refuse a swap; dragPosition and the selection change only when
				// it accepts.
				if(a.swapItems(dragPosition, itemIndex)) {
					dragPosition = itemIndex;
					a.setSelection(itemIndex, true);
				}
			}
		}
		
		return reachedScrollBound;
	}
	
	private VerticalDragView getDragContainer() {
		// Expects the grid to sit two levels below a VerticalDragView; a different hierarchy makes
		// this cast throw.
		return (VerticalDragView) (View)((View)getParent()).getParent();
	}
	
	private void removeDragView() {
		if(dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastTouchEvent = ev;
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(visibleFrame == null) {
					visibleFrame = new Rect();
					getWindowVisibleDisplayFrame(visibleFrame);
				}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int i, long id) {
		BookShelfItemAdapter a = (BookShelfItemAdapter)getAdapter();
		// In edit mode touches start drags instead of opening items.
		if(a == null || a.isEditMode()) {
			return;
		}
		
		if(i < a.getItems().size()) {
			MobclickAgent.onEvent(context, "Click_SummaryView");
			HashMap<String,String> item = (HashMap<String,String>) a.getItems().get(i);
			
			//查看是否为本地续读
			String isLocal = item.get("isLocal");
			// Local items open the player directly from the extracted files; all others open the
			// detail screen.
			if("true".equals(isLocal)){
				
				//检查内存卡是否可用
				String status = Environment.getExternalStorageState();
				if(!status.equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(context, "存储卡已拔出，无法找到本地文件", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//检查本地文件是否存在
				String localRootPath = item.get("local_root_path");
				File rootFile = new File(localRootPath);
				// The root must exist as a readable directory with at least one entry.
				if(!rootFile.exists() || rootFile.listFiles() == null || rootFile.listFiles().length == 0){
					Toast.makeText(context, "本地文件已丢失，无法播放", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				String compressName = item.get("local_compress_name");
				Intent intent = new Intent(context,ComicPlayActivity.class);
				intent.putExtra("comic_play_way", 0x04);	//播放类型为本地续读
				Bundle bundle = new Bundle();
				bundle.putString("root_path", localRootPath);
				bundle.putString("compressName", compressName);
				bundle.putBoolean("isLocal", true);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			} else{
				((XYZApplication)activity.getApplication()).finishComicDetailActivities();
				// parseBoolean yields true only for "true" ignoring case; a missing value gives
				// false.
				boolean isupdate = Boolean.parseBoolean(item.get("isupdate"));
				Intent bookSummaryIntent = new Intent(context, ComicDetailActivity.class);
				String comicId = item.get("comic_id");
				String comicName = item.get("name");
				bookSummaryIntent.putExtra("comicId", comicId);
				bookSummaryIntent.putExtra("comicName", comicName);
				// For updated items the detail screen is started from the parent activity with a
				// request code, so the result returns to the parent.
				if (isupdate) {
					((BookShelfActivity)context).getParent().startActivityForResult(bookSummaryIntent,
							65281);
				} else {
					context.startActivity(bookSummaryIntent);
				}
			}
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int i, long id) {

		BookShelfGroup g = activity.getShelfGroup();
		BookShelfItemAdapter a = (BookShelfItemAdapter)getAdapter();
		
		// These early exits still return true, consuming the long press without entering edit
		// mode.
		if((a == null) ||
		   (i >= a.getItems().size()) ||
		   (a.isEditMode()) ||
		   (activity.isLoadingMore())
		   ) {
			return true;
		}
		
		getDragContainer().dragging = true;
		
		//进入编辑模式，但是不想底部的编辑栏飞出
		a.setEditModeQuietly(true);
		g.setMode(1002);
		g.disableEditBar();
		a.setSelection(i, true);
		
		//延迟开始拖动被长按的条目
		class DragStartTask implements Runnable {
			int i;
			int x;
			int y;
			
			DragStartTask(int i,int x,int y) {
				this.i = i;
				this.x = x;
				this.y = y;
			}
			
			public void run() {
				if(dragView != null) {
					return;
				}
				startDrag(i, x, y);
				dragMode = true;
			}
			
		}
		
		// The start point is shifted up by half an item, e.g. raw y 900 with itemHeight 200 gives
		// 800.
		int x = (int) lastTouchEvent.getRawX();
		int y = (int) lastTouchEvent.getRawY() - itemHeight / 2;
		
		// The drag starts 250 ms later and is skipped if a drag image already exists by then; a
		// finger lifted before that removes the task (onTouchEvent).
		dragStartTask = new DragStartTask(i,x,y);
		postDelayed(dragStartTask, 250);

		// Must be set now because the delayed startDrag reads dragPosition, not its own index
		// argument.
		dragPosition = i;
		
		downRawX = (int) lastTouchEvent.getRawX();
		downRawY = (int) lastTouchEvent.getRawY();
		// Returning false leaves the long press unconsumed.
		return false;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// The adapter is used without a null check here, unlike the click handlers.
		BookShelfItemAdapter a = (BookShelfItemAdapter)getAdapter();
		
		// In edit mode a press on any cell starts dragging at once, with no long-press delay.
		if(a.isEditMode()) {
			switch(ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int i = pointToPosition(x, y);
					if(i != INVALID_POSITION) {
						a.setSelection(i,true);
						dragPosition = i;
						downRawX = (int) ev.getRawX();
						downRawY = (int) ev.getRawY();
						
						startDrag(i, x, y);
					}
					break;
				default:
					break;
			}
		}
		
		// A finger lifted before the delayed start ends the long press as a drag's release does.
		if(ev.getAction() == MotionEvent.ACTION_UP && dragView == null && getDragContainer().dragging) {
			removeCallbacks(dragStartTask);
			a.setSelection(INVALID_POSITION, false);
			getDragContainer().dragging = false;
		}
		
		// While a floating image exists, moves and releases are handled here and consumed so the
		// grid does not scroll.
		if(dragView !=null && dragPosition != INVALID_POSITION) {
			getDragContainer().dragging = true;
			int deltax = (int) ev.getRawX() - downRawX;
			int deltay = (int) ev.getRawY() - downRawY;
			switch(ev.getAction()) {
				case MotionEvent.ACTION_UP:
					removeDragView();
					a.setSelection(INVALID_POSITION, false);
					getDragContainer().dragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					moveDragView(deltax,deltay,ev);
					// Saving the position makes the next delta incremental, e.g. raw x 500 then
					// 510 gives a delta of 10.
					downRawX = (int) ev.getRawX();
					downRawY = (int) ev.getRawY();
					return true;
			}
		}
		
		return super.onTouchEvent(ev);
	}

}
