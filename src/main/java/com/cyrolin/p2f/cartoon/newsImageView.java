/*
 * Displays a page bitmap through displayMatrix and turns touch gestures into panning, pinch zoom,
 * double-tap zoom and page turns on a P2fInnerComicPlayer. handleTouchEvent is the entry point: a
 * gesture snapshots displayMatrix into savedMatrix, each move rebuilds workMatrix from that
 * snapshot, and the result is copied back into displayMatrix only when isOutOfBounds accepts it.
 * After a change, dispatchPageDraw reports the visible area to the player's callback as a
 * FrameInfo. fitMatrix is captured from displayMatrix on the first draw with a bitmap and serves
 * as the reference scale for double-tap toggling and keepInBounds. A single tap is deferred by the
 * double-tap timeout so that a second touch can turn it into a zoom.
 */
package com.cyrolin.p2f.cartoon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import com.cyrolin.p2f.p2fplayer.FrameInfo;
import com.cyrolin.p2f.p2fplayer.PageRegion;

public class newsImageView extends ImageView {
	
	/**
	 * Set by keepInBounds when a drag pushes a wide image against a side edge; on the next
	 * ACTION_UP a horizontal swipe longer than half the view width then turns the page.
	 */
	private boolean edgeReached;
    MotionEvent lastEvent;
	/**
	 * Set when a second ACTION_DOWN arrives while a deferred tap is still queued, so that
	 * ACTION_UP zooms instead of tapping; moving beyond the touch slop clears it.
	 */
	private boolean zoomOnRelease;


	/**
	 * Ratio of bitmap width to sourceBitmap width, e.g. 600 / 1200 = 0.5, applied once to
	 * displayMatrix when a pinch first swaps in sourceBitmap so the on-screen size stays the same.
	 */
	private float initialScale;
	private boolean needsInitialScale;
	
	/**
	 * Position of the last ACTION_DOWN; drag offsets, the 10 px tap test and the swipe distance
	 * are all measured from here.
	 */
	float downX = 0, downY = 0;
	PointF touchStart = new PointF();
    /**
     * Fixed at ACTION_POINTER_DOWN; every pinch step scales about this point rather than the
     * fingers' current midpoint.
     */
    PointF pinchMidpoint = new PointF();
    /**
     * Distance between the two fingers when the pinch began; each move divides the current
     * distance by it to get the scale.
     */
    float pinchStartDistance = 1f;
    float pinchStartAngle = 0f;
    /**
     * The only matrix onDraw uses; it changes only after a candidate in workMatrix has passed the
     * bounds checks.
     */
    public Matrix displayMatrix = new Matrix();
    /**
     * Candidate transform for the current gesture; keepInBounds, isOutOfBounds, handleTap and
     * dispatchPageDraw all read their geometry from it.
     */
    Matrix workMatrix = new Matrix();
    /**
     * Snapshot taken at the start of a gesture; each move restarts from it, so offsets are
     * measured from the down point instead of adding up across events.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * Transform at first draw, treated as the fitted page; its scale is the baseline for
     * double-tap toggling and the minimum width in keepInBounds.
     */
    private Matrix fitMatrix = new Matrix();
    // 0: none, 1: drag, 2: zoom
    int touchMode = 0;
    /**
     * The bitmap actually drawn; a pinch replaces it with sourceBitmap.
     */
    Bitmap bitmap;
	/**
	 * Sent to listeners in every FrameInfo and swapped in as the drawn bitmap when a pinch starts.
	 */
	Bitmap sourceBitmap;
	/**
	 * Result of the last isOutOfBounds check; while true the candidate in workMatrix is not copied
	 * into displayMatrix.
	 */
	boolean outOfBounds = false;
	private boolean baseMatrixSaved;
	/**
	 * After a pinch, true recentres the image in the view, false lets clampToBounds centre only
	 * the axes that leave a gap.
	 */
	private boolean centerOnRelease = true;
	private boolean doubleTapEnabled = true;
	/**
	 * Marks a first touch whose ACTION_UP should queue a deferred tap instead of acting at once.
	 */
	boolean tapPending;
	DelayedTapAction tapRunnable;
	int screenWidth, screenHeight;
	
	P2fInnerComicPlayer player;
	
	Handler handler=new ImageHandler(this);
	
	
	/**
	 * player may be null; navigation and dispatchPageDraw then do nothing.
	 */
	public newsImageView(Context context, int screenWith, int screenHeight, P2fInnerComicPlayer player) {
	    super(context);
	    this.screenWidth = screenWith;
	    this.screenHeight = screenHeight;
	    this.player = player;
	}

	/**
	 * context must be an Activity or the cast throws; player stays null here, so no page
	 * navigation or frame reports happen.
	 */
	public newsImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    DisplayMetrics metrics = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    this.screenWidth = metrics.widthPixels;
	    this.screenHeight = metrics.heightPixels;
	}

	/**
	 * Centres the image on each axis where it leaves a gap at either side, e.g. view width 1000
	 * and image spanning 100..700 give dx = -(100 + 700 - 1000) / 2 = 100, moving it to 200..800.
	 */
	private void clampToBounds() {
		float[] arrayMatrix = new float[9];  
		float dx = 0;
		float dy = 0;

		workMatrix.getValues(arrayMatrix);
		
		// With origW and origH at 0, the top-left formulas reduce to the translation terms, i.e.
		// where bitmap pixel (0,0) lands on screen.
		float origW = 0;
		float origH = 0;
		
		float topLeftX = arrayMatrix[Matrix.MSCALE_X] * origW + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];
		float topLeftY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * origH  + arrayMatrix[Matrix.MTRANS_Y];

		float topRightX = arrayMatrix[Matrix.MSCALE_X] * bitmap.getWidth() + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];

		float bottomRightY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayMatrix[Matrix.MTRANS_Y];

		if (topLeftX > 0 || topRightX < getWidth()) {
		    dx = -(topLeftX + topRightX - getWidth()) / 2f;
		}
		if (topLeftY > 0 || bottomRightY < getHeight()) {
		    dy = -(topLeftY + bottomRightY - getHeight()) / 2f;
		}

		workMatrix.postTranslate(dx, dy);
		displayMatrix.set(workMatrix);
		invalidate();
	}
	
	/**
	 * With a single pointer the point is left unchanged.
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
	    if (event.getPointerCount() > 1) {
	        float x = event.getX(0) + event.getX(1);  
	        float y = event.getY(0) + event.getY(1);  
	        point.set(x / 2, y / 2);  
	    }  
	}  
	
	/**
	 * Runs after each drag step and pushes back an edge that has moved inward, but only for an
	 * image at least as wide as the fitted page or taller than the view.
	 */
	private void keepInBounds() {
		float[] arrayMatrix = new float[9];  

		workMatrix.getValues(arrayMatrix);
		
		float origW = 0;
		float origH = 0;

		float topLeftX = arrayMatrix[Matrix.MSCALE_X] * origW + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];
		float topLeftY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * origH  + arrayMatrix[Matrix.MTRANS_Y];

		float topRightX = arrayMatrix[Matrix.MSCALE_X] * bitmap.getWidth() + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];

		float bottomRightY;
		
		bottomRightY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayMatrix[Matrix.MTRANS_Y];

		float dx = 0;
		float dy = 0;

		// min_x is the fitted width in pixels, e.g. fit scale 0.5 on a 2160-wide bitmap gives
		// 1080.
		float[] arrayOriginalMatrix = new float[9];  
		fitMatrix.getValues(arrayOriginalMatrix);
		
		int min_x = (int) (arrayOriginalMatrix[Matrix.MSCALE_X] * bitmap.getWidth());
		
		// Example: view 1080 wide, image spanning 50..1330 and fitted width 1080 gives dx = -50,
		// closing the gap on the left.
		if ( topLeftX > 0 && ( topRightX - topLeftX ) >= min_x ) {
			dx = 0 - topLeftX;
		    workMatrix.postTranslate(dx, 0);
		    displayMatrix.set(workMatrix);
		    invalidate();
		    edgeReached = true;
		}
		
		// Vertical snapping applies only when the image is taller than the view; a shorter image
		// may move freely up and down.
		if ((topLeftY > 0 )  && (bottomRightY - topLeftY) > getHeight()) {
		    dy = 0 - topLeftY;
		    workMatrix.postTranslate(0, dy);
		    displayMatrix.set(workMatrix);
		    invalidate();
		}

		// All four checks use the corners computed before any of these shifts.
		if ( topRightX < getWidth() && ( topRightX - topLeftX ) >= min_x ) {
			dx = getWidth() - topRightX;
		    workMatrix.postTranslate(dx, 0);
		    displayMatrix.set(workMatrix);
		    invalidate();
		    edgeReached = true;
		}
		
		if ((bottomRightY < getHeight())  && (bottomRightY - topLeftY) > getHeight())  {
		    dy = getHeight() - bottomRightY;
		    workMatrix.postTranslate(0, dy);
		    displayMatrix.set(workMatrix);
		    invalidate();
		}

	}
	
	/**
	 * Movement under 10 px on both axes from the down point counts as a tap; anything longer is
	 * treated as the end of a drag.
	 */
	void handleTap(MotionEvent event) {
		
		if ( (Math.abs(event.getX() - downX) < 10) && (Math.abs(event.getY() - downY) < 10)) {
			 //Si hubiera un toque cerca del borde, cambiar de página
			 
			 if ((downX < getWidth() / 5) || (downY < getHeight() / 5 && downX < 4 * getWidth() / 5)) {
				 // Zones, e.g. a 1000 x 1500 view: x < 200, or y < 300 with x < 800, goes back; x
				 // > 800, or y > 1200 with x > 200, goes forward; the middle does nothing.
				 if (player != null) {
					 player.navigatePrevious();
				 }
			 } else if ( (downX > getWidth() / 5 * 4) || (downX  > getWidth() / 5 &&  downY > 4 * getHeight() / 5)) { 			  			 
				 if (player != null) {
					 player.navigateNext();
				 }
			 } 
		} else {
			 
			float[] arrayMatrix = new float[9];  

			 workMatrix.getValues(arrayMatrix);
				
			 float origW = 0;
			 float origH = 0;
			
			 float topLeftX = arrayMatrix[Matrix.MSCALE_X] * origW + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];
			 float topLeftY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * origH  + arrayMatrix[Matrix.MTRANS_Y];
	         float topRightX =  arrayMatrix[Matrix.MSCALE_X] * bitmap.getWidth() + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];

			 float bottomRightY =  arrayMatrix[Matrix.MSKEW_Y] * bitmap.getWidth() + arrayMatrix[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayMatrix[Matrix.MTRANS_Y];

             float bottomLeftY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayMatrix[Matrix.MTRANS_Y];

             float moveX = 0, moveY = 0;

             // Only the end of a drag is corrected, and only one gap per call because the cases
             // form an else-if chain.
             if (touchMode == 1) {
		                 
            	 // An image smaller than the view on both axes is centred instead of being pinned
            	 // to an edge.
            	 if (bottomLeftY - topLeftY < getHeight() && topRightX - topLeftX < getWidth()) {
            	 
		        	 float canvasCenterX = getWidth() / 2;
		        	 float canvasCenterY = getHeight() / 2;
		        	 float imageCenterX = topLeftX + (topRightX - topLeftX) / 2;
					float imageCenterY = topLeftY + (bottomLeftY - topLeftY) / 2;
					
					moveX = canvasCenterX - imageCenterX;
					moveY = canvasCenterY - imageCenterY;
									
					workMatrix.postTranslate(moveX, moveY);
			    	displayMatrix.set(workMatrix);
			    	invalidate();
				 
            	 } else if (topLeftX > 0 && topRightX - topLeftX > getWidth()) {
		                    
                    moveX = 0 - topLeftX;
                    workMatrix.postTranslate(moveX, 0);
				    displayMatrix.set(workMatrix);
				    invalidate();
                 } else if (topLeftY > 0 && bottomLeftY - topLeftY > getHeight()) {
                    moveY = 0 - topLeftY;
                    workMatrix.postTranslate(0, moveY);
				    displayMatrix.set(workMatrix);
				    invalidate();
                 } else if (topRightX < getWidth() && topRightX - topLeftX > getWidth()) {
                    moveX = getWidth() - topRightX ;
                    workMatrix.postTranslate(moveX, 0);
				    displayMatrix.set(workMatrix);
				    invalidate();
                 } else if ( bottomLeftY < getHeight() && bottomLeftY - topLeftY > getHeight()) {
                    moveY = getHeight() - bottomLeftY;
                    workMatrix.postTranslate(0, moveY);
				    displayMatrix.set(workMatrix);
				    invalidate();
                 }
		         // Event 1 reaches the callback's onFrameLoaded.
		         dispatchPageDraw(displayMatrix, 1);
             } 
		
		}
		 
	}
	
	/**
	 * Toggles between the fitted scale and a zoomed scale, centred on the tap point.
	 */
	private void doubleTapZoom(MotionEvent event) {
        float[] arrayValores = new float[9];
        float[] arrayOriginalValores = new float[9];

        fitMatrix.getValues(arrayOriginalValores);
        workMatrix.getValues(arrayValores);
		
		// Equality is exact, so a pinch that leaves the scale even slightly off the fitted value
		// makes the next double tap return to fit.
		if ( arrayValores[Matrix.MSCALE_X] == arrayOriginalValores[Matrix.MSCALE_X] && arrayValores[Matrix.MSCALE_Y] == arrayOriginalValores[Matrix.MSCALE_Y] ) {
			if (arrayValores[Matrix.MSCALE_X] == arrayOriginalValores[Matrix.MSCALE_X] || arrayValores[Matrix.MSCALE_Y] == arrayOriginalValores[Matrix.MSCALE_Y]) {
				// at least the fitted size: double the fitted scale
				if (!(arrayOriginalValores[Matrix.MSCALE_X] < 1) && !(arrayOriginalValores[Matrix.MSCALE_Y] < 1)) {
					// postScale multiplies the current scale, so with a fit scale of 1.5 the
					// result is 1.5 * 3 = 4.5, and with a fit scale of 0.5 the factor 2 gives 1.0.
					workMatrix.postScale(arrayOriginalValores[Matrix.MSCALE_X] * 2, arrayOriginalValores[Matrix.MSCALE_Y] * 2, event.getX(), event.getY());
				} else {
					workMatrix.postScale( 2 , 2, event.getX(), event.getY());
				}
			}
		} else {
			// Multiplying by fit / current restores the fitted scale, e.g. current 2 and fit 0.5
			// give a factor of 0.25.
			float ratioWidth = arrayOriginalValores[Matrix.MSCALE_X] / arrayValores[Matrix.MSCALE_X];  
			float ratioHeight = arrayOriginalValores[Matrix.MSCALE_Y] / arrayValores[Matrix.MSCALE_Y];  
			workMatrix.postScale(ratioWidth, ratioHeight, event.getX(), event.getY());
			workMatrix.getValues(arrayValores);
			
			if (bitmap != null) {
				
				// A page shorter than the view after rescaling gets the fitted translation back on
				// both axes.
				if (bitmap.getHeight() * arrayValores[Matrix.MSCALE_Y] < (float) getHeight()) {
					workMatrix.postTranslate(arrayOriginalValores[Matrix.MTRANS_X] - arrayValores[Matrix.MTRANS_X], arrayOriginalValores[Matrix.MTRANS_Y] - arrayValores[Matrix.MTRANS_Y]);
				} else { 
					float imageBottomY = arrayValores[Matrix.MSCALE_Y] * bitmap.getHeight() + arrayValores[Matrix.MTRANS_Y];
					float ty = 0.0f;
				
					if ( imageBottomY < (float) getHeight() ) {
							ty = (float) getHeight() - imageBottomY;
					}
					// This check runs second, so when the top has slid below the fitted top it
					// overrides the bottom-gap correction above.
					if (arrayValores[Matrix.MTRANS_Y] > arrayOriginalValores[Matrix.MTRANS_Y]) {
						ty = arrayOriginalValores[Matrix.MTRANS_Y] - arrayValores[Matrix.MTRANS_Y];
					} 
					workMatrix.postTranslate(arrayOriginalValores[Matrix.MTRANS_X] - arrayValores[Matrix.MTRANS_X], ty);
				}
			} 
		}
    	displayMatrix.set(workMatrix);
    	invalidate();
	}
	
	/**
	 * Rejects transforms that are too small, too large or mostly off screen, judged from all four
	 * mapped corners.
	 */
	private boolean isOutOfBounds() {
        boolean out = false;
        
        float[] arrayMatrix = new float[9];  

        workMatrix.getValues(arrayMatrix);
		
		float origW = 0;
		float origH = 0;
		
		float topLeftX = arrayMatrix[Matrix.MSCALE_X] * origW + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];
		float topLeftY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * origH  + arrayMatrix[Matrix.MTRANS_Y];
		
		float topRightX = arrayMatrix[Matrix.MSCALE_X] * bitmap.getWidth() + arrayMatrix[Matrix.MSKEW_X] * origH + arrayMatrix[Matrix.MTRANS_X];
		float topRightY = arrayMatrix[Matrix.MSKEW_Y] * bitmap.getWidth() + arrayMatrix[Matrix.MSCALE_Y] * origH  + arrayMatrix[Matrix.MTRANS_Y];
		
		float bottomLeftX;
		float bottomLeftY;
		
		bottomLeftX = arrayMatrix[Matrix.MSCALE_X] * origW + arrayMatrix[Matrix.MSKEW_X] * bitmap.getHeight() + arrayMatrix[Matrix.MTRANS_X];
		bottomLeftY = arrayMatrix[Matrix.MSKEW_Y] * origW + arrayMatrix[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayMatrix[Matrix.MTRANS_Y];
		
		float bottomRightX = arrayMatrix[Matrix.MSCALE_X] * bitmap.getWidth() + arrayMatrix[Matrix.MSKEW_X] * bitmap.getHeight() + arrayMatrix[Matrix.MTRANS_X];
		float bottomRightY = arrayMatrix[Matrix.MSKEW_Y] * bitmap.getWidth() + arrayMatrix[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayMatrix[Matrix.MTRANS_Y];
		
		// Length of the image's top edge on screen; with width 900 it must lie between 300 and
		// 2700 to be accepted.
		double screenDistance = Math.sqrt((topLeftX - topRightX) * (topLeftX - topRightX) + (topLeftY - topRightY)*(topLeftY - topRightY));
		
		if ( screenDistance < getWidth() / 3 || screenDistance > getWidth() * 3 ) {
			// Otherwise the image is out when all four corners sit in the same outer third, left,
			// right, top or bottom, of the view.
			out = true;
		} else if ( ( topLeftX < getWidth() / 3 && topRightX < getWidth() / 3 && bottomLeftX < getWidth() / 3 && bottomRightX < getWidth() / 3) 
				|| ( topLeftX > getWidth() * 2 / 3 && topRightX > getWidth() * 2 / 3 && bottomLeftX > getWidth() * 2 / 3 && bottomRightX > getWidth() * 2 / 3)
				|| ( topLeftY < getHeight() / 3 && topRightY < getHeight() / 3 && bottomLeftY < getHeight() / 3 && bottomRightY < getHeight() / 3)
				|| ( topLeftY > getHeight() * 2 / 3 && topRightY > getHeight() * 2 / 3 && bottomLeftY > getHeight() * 2 / 3 && bottomRightY > getHeight() * 2 / 3) 
				) {
			out = true;
		}
		return out;
	}
	
	/**
	 * Returns 0 with a single pointer.
	 */
	private float computePinchDistance(MotionEvent pinchEvent) {
        float x = 0;
        float y = 0;
        if (pinchEvent.getPointerCount() > 1) {
            x = pinchEvent.getX(0) - pinchEvent.getX(1);  
            y = pinchEvent.getY(0) - pinchEvent.getY(1);  
            return FloatMath.sqrt(x * x + y * y);  
        } else {  
            return 0;
        }    
     }      

	/**
	 * Called only from ACTION_POINTER_DOWN, where a second pointer exists; the angle is in degrees
	 * from atan2.
	 */
	private float computePinchAngle(MotionEvent pinchEvent) { 
        float x = pinchEvent.getX(0) - pinchEvent.getX(1);  
        float y = pinchEvent.getY(0) - pinchEvent.getY(1);  
        return (float)(Math.toDegrees(Math.atan2(y,x))); 
    } 
	
	/**
	 * When sourceBitmap is non-null, bitmap must be non-null too because its width is read.
	 */
	public void setBitmaps(Bitmap bitmap, Bitmap sourceBitmap) {
		this.bitmap = bitmap;
		this.sourceBitmap = sourceBitmap;
		
		if (this.sourceBitmap != null) {
			// Example: an 800-wide bitmap and a 1600-wide source give 0.5; needsInitialScale makes
			// the next pinch apply it once.
			this.initialScale = (float)this.bitmap.getWidth() * 1.0f / (float) this.sourceBitmap.getWidth();
			this.needsInitialScale = true;
		}
	}
	
	/**
	 * Reports the visible page area to the player's callback as a FrameInfo, with geometry taken
	 * from workMatrix. Event 0 means onFrameShown and any other value means onFrameLoaded. The
	 * player must hold a page at its current index.
	 */
	public void dispatchPageDraw(Matrix matriz, int event) {
		
		if (player != null) {
			float[] arrayValores = new float[9];        
			float topleft_x = 0;
			float topleft_y = 0;
			float bottomright_x = 0;
			float bottomright_y = 0;
	
			workMatrix.getValues(arrayValores);
	    		
			float origW = 0;
			float origH = 0;
			
			// dstRect becomes the on-screen bounds of the drawn bitmap.
			topleft_x = arrayValores[Matrix.MSCALE_X] * origW + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
			topleft_y = arrayValores[Matrix.MSKEW_Y] * origW + arrayValores[Matrix.MSCALE_Y] * origH  + arrayValores[Matrix.MTRANS_Y];
			bottomright_x = arrayValores[Matrix.MSCALE_X] * bitmap.getWidth() + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
			bottomright_y = arrayValores[Matrix.MSKEW_Y] * origW + arrayValores[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayValores[Matrix.MTRANS_Y];
			
	        PageInfo pageInfo = (PageInfo) player.getPages().get(player.getCurrentIndex());
	    	int max_z = pageInfo.maxZ;
			FrameInfo frame = new FrameInfo();
			
	        RectF dstRect = new RectF();
	    	      
	    	  dstRect.left = topleft_x;
	    	  dstRect.top = topleft_y;
	    	  dstRect.right = bottomright_x;
	    	  dstRect.bottom = bottomright_y;
	        
	    	  int totalRegions = 0;
	    	  if (pageInfo.frames != null) {
	    		  totalRegions = pageInfo.frames.size();
	    	  }
	        // Region mode needs frames on the page, a sub-page index below the frame count, and
	        // the player not being at the sub-page start.
	        if (totalRegions > 0 && player.getSubPageIndex() < totalRegions && !player.isAtSubPageStart()) {
	        	
	            PageRegion pageRect = player.getPageRect();
	            // Keeps the index within the regions list, e.g. index 5 with 3 regions reads
	            // region 2.
	            int currentSubPage = Math.max(0, Math.min( player.getSubPageIndex(), player.getRegions().size() - 1));
	            PageRegion currentRegion = (PageRegion) player.getRegions().get(currentSubPage);
	            PageRegion currentRect =  player.getCurrentRegion();
	    	
	            //Posición y tamaño del rect en pantalla
	            float x1 = pageRect.x + currentRegion.x;  
	            float y1 = pageRect.y + currentRegion.y ;  
	            float x2 = currentRegion.x + currentRegion.width;  
	            float y2 = currentRegion.y;  
	            float y3 = y2 + currentRegion.height;
	            
	            //offset del origen en la pantalla (posición del punto 0,0 en el bitmap)
	            float offsetX =  (topleft_x - x1);  
	            float offsetY = (topleft_y - y1) ; 
	            
	            //offset de la página en el canvas
	            float offsetPageX =  currentRect.x * pageRect.width / pageInfo.pageWidth;
	            float offsetPageY =  currentRect.y * pageRect.height / pageInfo.pageHeight;
	            
	            float posSrcX = offsetX + pageRect.x + offsetPageX;
	            float posSrcY = pageRect.y + offsetY + offsetPageY;
	    	
	            posSrcX = posSrcX - (pageRect.width * arrayValores[Matrix.MSCALE_X] - dstRect.width() - (pageRect.width - x2) * arrayValores[Matrix.MSCALE_X] );
	            posSrcY = posSrcY - (pageRect.height * arrayValores[Matrix.MSCALE_Y] - dstRect.height() - (pageRect.height - y3) * arrayValores[Matrix.MSCALE_Y]);
	            // The source rectangle spans pageRect scaled by the current matrix scale, starting
	            // from the corrected origin above.
	            float posSrcX1 = posSrcX + (pageRect.width * arrayValores[Matrix.MSCALE_X]);
	            float posSrcY1 = posSrcY + (arrayValores[Matrix.MSCALE_Y] * pageRect.height);
	            RectF srcRectF = new RectF();
	        
		    	 srcRectF.left = posSrcX;
		    	 srcRectF.top = posSrcY;
		    	 srcRectF.right = posSrcX1;
		    	 srcRectF.bottom = posSrcY1;
		    
		    	 frame.setSrcRect(srcRectF);
				 frame.setDstRect(dstRect);
			     // The rotation field carries 1 for region mode and 0 for the whole-page case
			     // below.
			     frame.setRotation(1);
		    		
			} else {
				 frame.setSrcRect(dstRect);
				 frame.setRotation(0);
			}
			
			// Page width, height and id travel in the zOrder, duration and delay fields, so
			// receivers must read them there.
			frame.setOffsetX(pageInfo.offsetX);
			frame.setOffsetY(pageInfo.offsetY);
			frame.setZOrder(pageInfo.pageWidth);
			frame.setDuration(pageInfo.pageHeight);
			frame.setDelay(pageInfo.id);
			frame.setFrameIndex(pageInfo.frameIndex);
			frame.setBitmap(sourceBitmap);
			
			// Without a callback the frame is built and dropped.
			if (player.getCallback() != null) {
				if (event == 0) {
					this.player.getCallback().onFrameShown(frame, player.getCurrentIndex());
				} else {
					this.player.getCallback().onFrameLoaded(frame, player.getCurrentIndex());
				}
			}
		}
	}
	
	/**
	 * When off, ACTION_UP calls handleTap at once and no tap is deferred.
	 */
	public void setDoubleTapEnabled(boolean doubleTap) {
	    doubleTapEnabled = doubleTap;
	}
	
    /**
     * Always returns true so the view keeps receiving the rest of the gesture.
     */
    public boolean handleTouchEvent(MotionEvent event) {
		
		lastEvent = MotionEvent.obtain(event);
		
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

           case MotionEvent.ACTION_DOWN:
        	   // A tap still queued from a previous ACTION_UP means this is the second touch of a
        	   // double tap: it is cancelled and a zoom is armed.
        	   if (doubleTapEnabled) {
        		   if (tapRunnable != null) {
                       removeCallbacks(tapRunnable);
                       tapRunnable = null;
                       zoomOnRelease = true;
                   } else {
                       tapPending = true;
                   }
        	   } 
               touchMode = 1;
               downX = event.getX();
               downY = event.getY();
               // Later moves rebuild workMatrix from this snapshot.
               savedMatrix.set(displayMatrix);
               dispatchPageDraw(displayMatrix, 0);
               break;
            case MotionEvent.ACTION_UP:
            	if (doubleTapEnabled) {
	            	// A swipe wider than half the view after hitting an edge turns the page and
	            	// breaks out early, skipping the zoom and tap handling below.
	            	if (edgeReached) {
	            		float dx = event.getX() - downX;
	            		edgeReached = false;
	            		if (dx > (getWidth() / 2) ) {
	            			if (player != null) {
	            				player.navigatePrevious();
	            				break;
	            			}
	            		} else if (dx < (- (getWidth() / 2) ) && player != null) { 
	            			player.navigateNext();
	            			break;
	            		}
	            	}
            		
                    if (zoomOnRelease) {   
                    	doubleTapZoom((event));
                    	dispatchPageDraw(displayMatrix, 1);
                    } else if (tapPending) {
                        if (tapRunnable == null) {
                            tapRunnable = new DelayedTapAction(this);
                        }
                        postDelayed(tapRunnable, ViewConfiguration.getDoubleTapTimeout());
                    }
            	} else {
            		handleTap(event);
            	}
            	zoomOnRelease = false;
            	tapPending = false;
            	break;
            case MotionEvent.ACTION_POINTER_DOWN:
            	touchMode = 2;
            	pinchStartDistance = computePinchDistance(event);
                pinchStartAngle = computePinchAngle(event);;
            	// Swaps in the source bitmap, applies initialScale once, and recentres the image
            	// before the pinch starts.
            	if (sourceBitmap != null) {
            		bitmap = sourceBitmap;
            		
            		if (needsInitialScale) {
            			displayMatrix.postScale(initialScale, initialScale);
            			needsInitialScale = false;
            		}
 
            		float[] arrayValores = new float[9];
			    	float topleft_x = 0;
			    	float topleft_y = 0;
			    	float bottomright_x = 0;
			    	float bottomright_y = 0;

			    	displayMatrix.getValues(arrayValores);
				
			    	float origW = 0;
			    	float origH = 0;
				
			    	topleft_x = arrayValores[Matrix.MSCALE_X] * origW + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
			    	topleft_y = arrayValores[Matrix.MSKEW_Y] * origW + arrayValores[Matrix.MSCALE_Y] * origH  + arrayValores[Matrix.MTRANS_Y];
			    	bottomright_x = arrayValores[Matrix.MSCALE_X] * bitmap.getWidth() + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
			    	bottomright_y = arrayValores[Matrix.MSKEW_Y] * origW + arrayValores[Matrix.MSCALE_Y] * bitmap.getHeight() + arrayValores[Matrix.MTRANS_Y];

          				 
			    	float canvasCenterX = getWidth() / 2;
			    	float canvasCenterY = getHeight() / 2;
			    	float imageCenterX = topleft_x + (bottomright_x - topleft_x) / 2;
			    	float imageCenterY = topleft_y + (bottomright_y - topleft_y) / 2;
					
			    	float moveX = canvasCenterX - imageCenterX;
			    	float moveY = canvasCenterY - imageCenterY;
					
			    	displayMatrix.postTranslate(moveX, moveY);
			    	invalidate();
            	}
				// The snapshot includes the swap and recentring, so the pinch scales from that
				// state.
				savedMatrix.set(displayMatrix);
            	dispatchPageDraw(displayMatrix, 0);
            	
            	computeMidpoint(pinchMidpoint, event);
            	
                break;
            case MotionEvent.ACTION_MOVE:
            	if (doubleTapEnabled) {
		            // Movement beyond the system touch slop cancels both a pending double-tap zoom
		            // and a pending deferred tap.
		            int touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
	                boolean moved = (Math.abs(downX - event.getX()) > touchSlop)  || (Math.abs(downY - event.getY()) > touchSlop);
	               
	                if (moved) {
	                	zoomOnRelease = false;
	                }
	    
	                if (tapPending && moved) {
	                    if (tapRunnable != null) {
	                        removeCallbacks(tapRunnable);
	                        tapRunnable = null;
	                    }
	                    tapPending = false;
	                }
            	}
                   
            	if (touchMode == 2) {
                    workMatrix.set(savedMatrix);  
                    float currentDistance = computePinchDistance(event);  
                    // Example: fingers 200 px apart at the start and 300 px now give a scale of
                    // 1.5 about pinchMidpoint.
                    float scale = currentDistance / pinchStartDistance;
                	
                	workMatrix.postScale(scale, scale, pinchMidpoint.x, pinchMidpoint.y);
                    outOfBounds = isOutOfBounds();
                    // A rejected scale leaves displayMatrix at the last accepted state.
                    if (!outOfBounds) {
                 	   displayMatrix.set(workMatrix);
                 	   invalidate();
                 	   dispatchPageDraw(displayMatrix, 1);
                    }
           
                } else if (touchMode == 1) {
            		float dx = 0, dy = 0;
            		// While a double-tap zoom is armed, dragging is ignored.
            		if (!zoomOnRelease) {
	                	workMatrix.set(savedMatrix);
		            	
		            	float[] arrayValores = new float[9];
				    	
				    	workMatrix.getValues(arrayValores);
				    	
		            	float topleft_x = 0;
				    	float topleft_y = 0;
				    	float bottomright_x = 0;
				    	float bottomright_y = 0;
				    	
				        //Translación
			    		float origW = 0;
				    	float origH = 0;
				    	topleft_x = arrayValores[Matrix.MSCALE_X] * origW + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
				    	bottomright_x = arrayValores[Matrix.MSCALE_X] * bitmap.getWidth() + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
				    	topleft_y = arrayValores[Matrix.MSKEW_Y] * bitmap.getWidth() + arrayValores[Matrix.MSCALE_Y] * origH + arrayValores[Matrix.MTRANS_Y];
				    	bottomright_y = arrayValores[Matrix.MSKEW_Y] * origW + arrayValores[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayValores[Matrix.MTRANS_Y];
			            		
				    	// Axis locking: an image that fits the view on both axes stays put, one
				    	// that fits vertically pans only horizontally, one that fits horizontally
				    	// pans only vertically.
				    	if (bottomright_x - topleft_x <= getWidth() && bottomright_y - topleft_y <= getHeight()) {
			            	   dx = 0; 
			            	   dy = 0;
			            	   workMatrix.postTranslate(dx, dy);
			              } else if (bottomright_y - topleft_y <= getHeight()) {
			            	   dx = event.getX() - downX;  
			                   dy = 0;
			                   workMatrix.postTranslate(dx, dy);
			              } else if (bottomright_x - topleft_x <= getWidth()) {
		            	      dx = 0; 
				              dy = event.getY() - downY;  
				              workMatrix.postTranslate(dx, dy);
		              	  } else {
			            	  dx = event.getX() - downX;  
		                      dy = event.getY() - downY;  
		                      workMatrix.postTranslate(dx, dy);
			              }
			    		  keepInBounds();
			    		  
			    		  outOfBounds = isOutOfBounds();
			    		  if (!outOfBounds) {
				    		  displayMatrix.set(workMatrix);
				          	  invalidate();
				          	  dispatchPageDraw(displayMatrix, 1);
			    		  } else {
				    		  // The frame is reported either way, and its geometry comes from
				    		  // workMatrix.
				    		  dispatchPageDraw(displayMatrix, 1);			    		  
			    		  }
            		}
	            }
            	break;
            // Ends a pinch; with touchMode reset to 0, moves from the remaining finger neither pan
            // nor zoom until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: {
            	
            	float[] arrayValores = new float[9];
		    	float topleft_x = 0;
		    	float topleft_y = 0;
		    	float bottomright_x = 0;
		    	float bottomright_y = 0;

			    workMatrix.getValues(arrayValores);
			
			    float origW = 0;
			    float origH = 0;
			    
			    topleft_x = arrayValores[Matrix.MSCALE_X] * origW + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
	    		bottomright_x = arrayValores[Matrix.MSCALE_X] * bitmap.getWidth() + arrayValores[Matrix.MSKEW_X] * origH + arrayValores[Matrix.MTRANS_X];
	    		topleft_y = arrayValores[Matrix.MSKEW_Y] * origW + arrayValores[Matrix.MSCALE_Y] * origH + arrayValores[Matrix.MTRANS_Y];
				bottomright_y = arrayValores[Matrix.MSKEW_Y] * origW + arrayValores[Matrix.MSCALE_Y] * bitmap.getHeight()+ arrayValores[Matrix.MTRANS_Y];

				float canvasCenterX = getWidth() / 2;
		    	float canvasCenterY = getHeight() / 2;
		    	float imageCenterX = topleft_x + (bottomright_x - topleft_x) / 2;
		    	float imageCenterY = topleft_y + (bottomright_y - topleft_y) / 2;
				
		    	if (touchMode == 2) {
            		outOfBounds = isOutOfBounds();
            		if (!outOfBounds) {
	            		// Recentres fully, or lets clampToBounds centre only the axes that leave a
	            		// gap.
	            		if ( centerOnRelease) {
		            		float moveX = canvasCenterX - imageCenterX;
		            		float moveY = canvasCenterY - imageCenterY;
				
		            		workMatrix.postTranslate(moveX, moveY);
					    	displayMatrix.set(workMatrix);
					    	invalidate();
			    		} else {
			    			clampToBounds();
			    		}
	            		dispatchPageDraw(displayMatrix, 1);
            		}
            	}
            	touchMode = 0;
            	break;
            }
            default:
            	break;
        }
        return true;  
	}
	
	/**
	 * Read only at the end of a pinch, in ACTION_POINTER_UP.
	 */
	public void setCenterOnRelease(boolean enabled) {
        centerOnRelease = enabled;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (bitmap != null) {
		    
			  canvas.save();
			  canvas.drawBitmap(bitmap, displayMatrix, null);
			  canvas.restore();
              
 		   // The fitted baseline is taken only once, from whatever displayMatrix holds at the
 		   // first draw with a bitmap.
 		   if(!baseMatrixSaved){
 			  fitMatrix.set(displayMatrix);
 			  baseMatrixSaved=true;
		   }
		}
	}
}
