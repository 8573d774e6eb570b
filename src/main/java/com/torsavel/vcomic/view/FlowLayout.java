/*
 * Lays children left to right, starting a new row when the next child would pass the right edge or
 * the previous child asked for a new line. onMeasure computes each child's position and stores it
 * in that child's LayoutParams x and y. onLayout then only places children at those stored
 * positions, so it depends on a prior measure pass.
 */
package com.torsavel.vcomic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torsavel.vcomic.R;

public class FlowLayout extends ViewGroup{
	
	private int horizontalSpacing;
	private int verticalSpacing;
	
	public FlowLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FlowLayout);
		
		try {
			// Styleable indices 0 and 1 are the horizontal and vertical gaps, defaulting to 0.
			horizontalSpacing = a.getDimensionPixelSize(0, 0);
			verticalSpacing = a.getDimensionPixelSize(1, 0);
		} finally {
			a.recycle();
		}
	}
	
	public static class LayoutParams extends ViewGroup.LayoutParams{
		
		public int lineIndent;
		public boolean newLine;
		
		int x;
		int y;
		
		public LayoutParams(int width,int height) {
			super(width,height);
		}
		
		public LayoutParams(Context context,AttributeSet attrs) {
			super(context,attrs);
			TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FlowLayout_LayoutParams);
			try {
				// Default -1 means no override, so the layout's horizontalSpacing is used after
				// this child.
				lineIndent = a.getDimensionPixelSize(1, -1);
				newLine = a.getBoolean(0, false);
			} finally {
				a.recycle();
			}
		}
	}

	protected LayoutParams createDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	}
	
	public LayoutParams createLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(),attrs);
	}
	
	protected LayoutParams convertLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height carry over; the line indent and new-line flag start at their
		// defaults.
		return new LayoutParams(p.width,p.height);
	}

	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}
	
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return convertLayoutParams(p);
	}
	
	protected void onLayout(boolean changed,int l,int t,int r,int b) {
		final int count = getChildCount();
		for(int i=0; i<count; i++) {
			View child = getChildAt(i);
			final int w = child.getMeasuredWidth();
			final int h = child.getMeasuredHeight();
			
			LayoutParams lp = (LayoutParams)child.getLayoutParams();
			child.layout(lp.x,lp.y,lp.x+w,lp.y+h);
		}
	}
	
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		// Rows wrap only when the width is constrained; with an UNSPECIFIED width every child
		// stays on one row.
		final boolean growHeight = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ? false:true;
		
		int width = 0;
		int height = getPaddingTop();
		
		int currentWidth = getPaddingLeft();
		int currentHeight = 0;
		
		int spacing = 0;
		int lastSpacing = 0;
		boolean newLine = false;
		
		final int count = getChildCount();
		
		for(int i=0; i<count; i++) {
			View child = getChildAt(i);
			measureChild(child,widthMeasureSpec,heightMeasureSpec);
			
			LayoutParams lp = (LayoutParams)child.getLayoutParams();
			spacing = horizontalSpacing;
			
			if(lp.lineIndent >= 0) {
				spacing = lp.lineIndent;
			}
			
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			
			// E.g. width 310 minus right padding 10 gives 300; a row at 250 plus an 80-wide child
			// reaches 330, so this child starts a new row.
			if(growHeight && (newLine || currentWidth + childWidth > widthSize)) {
				height += currentHeight + verticalSpacing;
				currentHeight  = 0;
				// The finished row's width excludes the gap after its last child.
				width = Math.max(width, currentWidth - lastSpacing);
				currentWidth = getPaddingLeft();
			}
			
			lp.x = currentWidth;
			lp.y = height;
			
			currentHeight = Math.max(currentHeight, childHeight);
			// The flag takes effect for the next child, which begins a new row.
			newLine = lp.newLine;
			
			// The gap after each child is its own lineIndent when set, else horizontalSpacing.
			currentWidth += childWidth + spacing;
			lastSpacing = spacing;
		}
		
		// The last row is folded in here, since the loop only closes rows when wrapping.
		width = Math.max(width, currentWidth - spacing) + getPaddingRight();
		height += currentHeight + getPaddingBottom();
		
		// resolveSize fits the wanted size to the parent's measure spec.
		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
