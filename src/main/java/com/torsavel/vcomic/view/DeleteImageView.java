/*
 * Image view that turns on anti-aliasing and bitmap filtering by setting a PaintFlagsDrawFilter on
 * the canvas before drawing; only the attribute-set constructor creates that filter.
 */
package com.torsavel.vcomic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DeleteImageView extends ImageView{
	
	private PaintFlagsDrawFilter drawFilter;
	private Paint paint = new Paint();
	
	public DeleteImageView(Context context) {
		super(context);
	}
	
	public DeleteImageView(Context context,AttributeSet attrs){
		super(context,attrs);
		initDrawing();
	}

	private void initDrawing() {
		// A clear mask of 0 removes nothing; the set mask adds smoothing for scaled images.
		drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		paint.setAntiAlias(true);
	}
	
	 @Override
	 protected void onDraw(Canvas canvas){
		 canvas.setDrawFilter(drawFilter);
		 super.onDraw(canvas);
	 }
	 
	 @Override
	 public void dispatchDraw (Canvas canvas){
		 canvas.setDrawFilter(drawFilter);
		 
	 }

}
