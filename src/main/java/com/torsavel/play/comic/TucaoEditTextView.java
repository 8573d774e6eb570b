/*
 * Draws one comment as a speech bubble: show() takes the text from a ThemeConfig's fontName, wraps
 * it to a width, and picks one of four placements (1 to 4) around an anchor point from the screen
 * space left. It then computes padding and bounds, loads the matching bubble drawable, and fixes
 * the view's layout to those bounds. onDraw paints the stretched bubble and the wrapped lines
 * itself, using the colour and size that the overridden setters only store. setTextSize must
 * therefore come before show(), because the wrapping measures with it. Finger drags are reported
 * to the BubbleListener as incremental deltas.
 */
package com.torsavel.play.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.model.ThemeConfig;

import java.util.Vector;

public class TucaoEditTextView extends TextView {
	/**
	 * Only written by the setTextSize override below, and read by layoutText and onDraw; it stays
	 * 0 until set.
	 */
	private float textSize;
	private int textColor;
	public ThemeConfig item;
	public RectF clipRect;
	public int anchorX;
	public int anchorY;
	/**
	 * Box in the parent's coordinates; onDraw uses only its width and height, while the parent
	 * hit-tests touches against it.
	 */
	public Rect bounds = new Rect();
	/**
	 * Horizontal offset of the box edge beyond the anchor, taken from a dimension resource.
	 */
	private int margin;

	private int boxWidth;
	private int boxHeight;
	/**
	 * Whole-pixel line step: ceil(descent - ascent) + 2.
	 */
	private float lineHeight;
	/**
	 * Placement chosen by layoutText; it selects both the bounds formula and the drawable.
	 */
	public int position;
	private Vector lines;
	private float baseline;
	private int textWidth;
	private int textHeight;
	/**
	 * Inner padding; for placements 2 and 4 the top and bottom resource values are swapped.
	 */
	private Rect padding = new Rect();
	private Bitmap bubbleBitmap;

	private BubbleListener dragListener;
	public ComicPlayActivity activity;
	
	/**
	 * Last raw touch point, moved forward on every ACTION_MOVE so each reported delta covers only
	 * the latest step.
	 */
	private float downX;
	private float downY;
	
	public TucaoEditTextView(ComicPlayActivity activity, BubbleListener listener) {
		super(activity);
		textColor = Color.BLACK;
		dragListener = listener;
		margin = (int)activity.getResources().getDimension(R.dimen.letter_margin);
		this.activity = activity;
	}

	/**
	 * Chooses the drawable for the placement, using the dragged variant when showBorder is set,
	 * and decodes it as purgeable; it must run after layoutText has set position.
	 */
	private void loadBubble(int position, boolean showBorder) {
		int id = 0;
		if (position == 1) {
			if (showBorder == true) {
				id = R.drawable.tucao_bg_dragged_left;
			} else {
				id = R.drawable.tucao_bg_left;
			}
		} else if (position == 2) {
			if (showBorder == true) {
				id = R.drawable.tucao_bg_dragged_right;
			} else {
				id = R.drawable.tucao_bg_right;
			}
		} else if (position == 3) {
			if (showBorder == true) {
				id = R.drawable.tucao_bg_dragged_newleft;
			} else {
				id = R.drawable.tucao_bg_newleft;
			}
		} else if (position == 4) {
			if (showBorder == true) {
				id = R.drawable.tucao_bg_dragged_newright;
			} else {
				id = R.drawable.tucao_bg_newright;
			}
		} 
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		bubbleBitmap = BitmapFactory.decodeResource(getResources(), id, opts);
	}
	
	/**
	 * Wraps the text into lines, sizes the text block, picks a placement when aPosition is 0 or
	 * less, and derives padding and bounds from it.
	 */
	private void layoutText(String text, int textNumbers, int x, int y, int aPosition) {
		Paint textPaint = new Paint();
		Typeface font = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		textPaint.setTypeface(font);
		textPaint.setTextSize(textSize);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Example: ascent -20 and descent 5 give lineHeight ceil(25) + 2 = 27 and baseline 20, so
		// the first line's top sits at the padding edge.
		lineHeight = (float) (Math.ceil(fm.descent - fm.ascent) + 2);
		baseline = -fm.ascent;

		lines = new Vector();
		int lastPos = 0;

		if (textNumbers > 0) {
			// Wrap width is half of textNumbers sample glyphs, plus 1: a 20 px glyph and
			// textNumbers 10 give 101. With textNumbers 0 or less, the previous textWidth is kept.
			textWidth = (int)(textPaint.measureText("哈") * textNumbers / 2) +1;
		}
		
		// A newline ends a line and is dropped; a trailing newline adds no empty line. On overflow
		// the line ends before char i and i-- re-reads that char as the start of the next line.
		// The i > lastPos test keeps at least one char per line. Empty text yields no lines.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				String line = text.substring(lastPos, i);
				lines.add(line);
				lastPos = i + 1;
				if (lastPos >= text.length()) {
					break;
				}
			} else if (i > lastPos && textPaint.measureText(text, lastPos, i + 1) > textWidth) {
				String line = text.substring(lastPos, i);
				lines.add(line);
				lastPos = i;
				i--;
			} else if (i == (text.length() - 1)) {
				String line = text.substring(lastPos); // 此处不需+1
				lines.add(line);
				break;
			}
		}
		
		// A single line shrinks to its measured width + 2, but never below 50.
		if (lines.size() == 1) {
			textWidth = (int) textPaint.measureText((String)lines.elementAt(0)) + 2;
			if (textWidth < 50) {
				textWidth = 50;
			}
		}
		
		// Example: 3 lines of 27 give 82; one line gives 10 + 27 = 37.
		int i = lines.size();
		if (i > 1) {
			textHeight = (int) (i * lineHeight) + 1;
		} else {
			textHeight = (int)(10 + lineHeight);
		}
		
		// Placement 1 fits right of and below the anchor; 2 fits right but not below; 3 fits below
		// but not right; 4 fits neither. 50 px are kept free at the bottom. Example: width 720, x
		// 650 and textWidth 101 give 751, so 3 or 4.
		if (aPosition <= 0) {
			
			if (x + textWidth < activity.screenWidth) {
				if (y + textHeight < (activity.screenHeight - 50)) {
					position = 1;
				} else {
					position = 2;
				}
			} else {
				if (y + textHeight < (activity.screenHeight - 50)) {
					position = 3;
				} else {
					position = 4;
				}
			}
		} else {
			position = aPosition;
		}

		float paddingTop = activity.getResources().getDimension(R.dimen.bubble_margin_top);
		float paddingSide = activity.getResources().getDimension(R.dimen.bubble_margin_side);
		float paddingBottom = activity.getResources().getDimension(R.dimen.bubble_margin_bottom);
		
		// Placements 1 and 2 grow rightward from x - margin, 3 and 4 grow leftward from x +
		// margin. Placements 1 and 3 hang down from y, and 2 and 4 rise up to y.
		if (position == 1) {
			padding.left = (int)paddingSide;
			padding.right = (int)paddingSide;
			padding.top = (int)paddingTop;
			padding.bottom = (int)paddingBottom;
			boxWidth = textWidth + padding.left + padding.right;
			boxHeight = textHeight + padding.top + padding.bottom;
			bounds.left = x - margin;
			bounds.top = y;
			bounds.right = bounds.left + boxWidth;
			bounds.bottom = bounds.top + boxHeight;
		} else if (position == 2) {
			padding.left = (int)paddingSide;
			padding.right = (int)paddingSide;
			padding.top = (int)paddingBottom;
			padding.bottom = (int)paddingTop;
			boxWidth = textWidth + padding.left + padding.right;
			boxHeight = textHeight + padding.top + padding.bottom;
			bounds.left = x - margin;
			bounds.bottom = y;
			bounds.right = bounds.left + boxWidth;
			bounds.top = bounds.bottom - boxHeight;
		} else if (position == 3) {
			padding.left = (int)paddingSide;
			padding.right = (int)paddingSide;
			padding.top = (int)paddingTop;
			padding.bottom = (int)paddingBottom;
			boxWidth = textWidth + padding.left + padding.right;
			boxHeight = textHeight + padding.top + padding.bottom;
			bounds.right = x + margin;
			bounds.top = y;
			bounds.left = bounds.right - boxWidth;
			bounds.bottom = bounds.top + boxHeight;
		} else if (position == 4) {
			padding.left = (int)paddingSide;
			padding.right = (int)paddingSide;
			padding.top = (int)paddingBottom;
			padding.bottom = (int)paddingTop;
			boxWidth = textWidth + padding.left + padding.right;
			boxHeight = textHeight + padding.top + padding.bottom;
			bounds.right = x + margin;
			bounds.bottom = y;
			bounds.left = bounds.right - boxWidth;
			bounds.top = bounds.bottom - boxHeight;
		}
	}

	
	/**
	 * Lays the view out at once, then mirrors the result into RelativeLayout params so later
	 * layout passes keep the same place and size.
	 */
	public void setBounds(int a, int b, int c, int d) {
		bounds.left = a;
		bounds.top = b;
		bounds.right = c;
		bounds.bottom = d;
		layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
		alignTo(this);
	}
	
	public void setClipRect(RectF rect) {
		this.clipRect = rect;
	}

	/**
	 * Copies the target's current frame into margins; this relies on the target having been laid
	 * out already.
	 */
	public void alignTo(View targetView) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				targetView.getWidth(), targetView.getHeight());
		layoutParams.width = targetView.getWidth();
		layoutParams.height = targetView.getHeight();

		layoutParams.topMargin = targetView.getTop();
		layoutParams.leftMargin = targetView.getLeft();
		layoutParams.rightMargin = -targetView.getRight();
		layoutParams.bottomMargin = -targetView.getBottom();

		setLayoutParams(layoutParams);
	}
	
	/**
	 * The order matters: layoutText fills position and bounds, loadBubble needs position, and
	 * setBounds applies bounds.
	 */
	public void show(ThemeConfig bubble, int x, int y, int aPosition, int textNumbers, boolean showBorder) {
		anchorX = x;
		anchorY = y;
		item = bubble;
		String text = bubble.fontName;
		
		layoutText(text, textNumbers, anchorX, anchorY, aPosition);
		loadBubble(position, showBorder);
		setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
		// Needs bubbleBitmap, so show() must have run. A nine-patch chunk stretches correctly;
		// otherwise the bitmap is scaled whole to the box size.
		byte[] np_chunk =  bubbleBitmap.getNinePatchChunk();
		if (np_chunk != null) {
			NinePatch np =new NinePatch(bubbleBitmap, np_chunk, null); 
			// 绘制一个指定大小的
			np.draw(canvas, new Rect(0, 0, bounds.right- bounds.left, bounds.bottom - bounds.top));
		} else {
			canvas.drawBitmap(bubbleBitmap, new Rect(0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight()), 
					new Rect(0, 0, bounds.right- bounds.left, bounds.bottom - bounds.top), null);
		}

		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		String text = "";
		int i = 0;
		// lines is null until show() has run, so only the bubble is drawn.
		if (lines == null) {
			return;
		}
		i = lines.size();
		if (i <= 0) {
			return;
		}
		int j = (int)(padding.top + baseline);
		int k = padding.left;
		for (i = 0; i < lines.size(); i++) {
			text = (String)lines.elementAt(i);
			canvas.drawText(text, k, j, paint);
			j += lineHeight;;
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is not masked, so pointer down and up events fall to default.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = event.getRawX();
			float currentY = event.getRawY();
			int delta_x = (int)(currentX - downX);
			int delta_y = (int)(currentY - downY);

			if (dragListener != null) {
				// The third argument is always 0 here; position tells the listener which placement
				// is being dragged.
				dragListener.onTouchMove(delta_x, delta_y, 0, position);
			}
			downX = currentX;
			downY = currentY;
			break;
		default:
			break;
		}

		// Passes the event on so TextView's own click handling still applies.
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * Stores the colour for onDraw only; TextView's own text colour is left unchanged.
	 */
	@Override
	public void setTextColor(int color) {
		textColor = color;
	}
	
	/**
	 * Stores the size for layoutText and onDraw; it must be called before show().
	 */
	@Override
	public void setTextSize(float size) {
		textSize = size;
	}
	
	
}
