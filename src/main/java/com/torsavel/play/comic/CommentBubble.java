/*
 * Renders a comment as a speech bubble over a comic page and exports the result as two Base64 JPEG
 * strings. build runs the steps in order: it scales the page to 440 px wide, picks a bubble style
 * from the quadrant of the anchor point, wraps the text into lines, and shrinks the font until the
 * bubble fits the page height. It then draws the page plus the bubble into bgImageData and crops a
 * region around the bubble into bubbleImageData. position, padding, bubbleRect, lines and the
 * sizes are shared state: chooseStyle and layoutText write them, and the drawing steps read them.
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
import android.graphics.Typeface;

import com.cyrolin.p2f.p2fplayer.Base64Encoder;
import com.torsavel.vcomic.ComicPlayActivity;
import com.torsavel.vcomic.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CommentBubble {
    private ComicPlayActivity activity;
    private Bitmap sourceBitmap;
    /**
     * Bubble bounds in 440-px-wide page coordinates, set by layoutText and then only shifted to
     * stay on the page.
     */
    public Rect bubbleRect = new Rect();
    public Rect padding = new Rect();
    /**
     * Quadrant of the anchor: 1 upper-left, 2 lower-left, 3 upper-right, 4 lower-right, with a
     * ratio of exactly 0.5 counted as left or upper.
     */
    public int position;
    private String text;
    /**
     * Anchor point as fractions of page width and height; build multiplies them by the page size
     * to get pixels.
     */
    public float xRatio;
    public float yRatio;
    private Bitmap pageBitmap;
    private Bitmap bubbleBitmap;
    /**
     * Wrapped text lines as Strings, rebuilt on each layoutText call.
     */
    private Vector lines;

    /**
     * Font size in pixels; shrinkTextToFit lowers it in steps of 3, never below 1.
     */
    public int textSize = 16;
    /**
     * Base64 JPEG of the whole rendered page; null until build has run renderPage.
     */
    public String bgImageData;
    /**
     * Base64 JPEG of the cropped area around the bubble, set by renderBubble.
     */
    public String bubbleImageData;

    private float boxWidth;
    private float boxHeight;
    private float textWidth;
    private float textBlockHeight;
    private float lineHeight;

    private int pageWidth;
    private int pageHeight;

    public CommentBubble(ComicPlayActivity activity, Bitmap bitmap, String text, float xRatio, float yRatio) {
        this.activity = activity;
        this.sourceBitmap = bitmap;
        this.text = text;
        this.xRatio = xRatio;
        this.yRatio = yRatio;
    }

    /**
     * Lower quadrants get top padding 0 and bottom padding 25 instead of 5 on every side, so the
     * text sits higher inside those bubble images. This must run before layoutText, which reads
     * position and padding.
     */
    private void chooseStyle(float xRatio, float yRatio) {
        int resId = 0;
        if (xRatio <= 0.5f) {
            if (yRatio <= 0.5f) {
                position = 1;
                resId = R.drawable.bubbleleftup;
                padding.left = 5;
                padding.right = 5;
                padding.top = 5;
                padding.bottom = 5;
            } else {
                position = 2;
                resId = R.drawable.bubbleleftdown;
                padding.left = 5;
                padding.right = 5;
                padding.top = 0;
                padding.bottom = 25;
            }
        } else {
            if (yRatio <= 0.5f) {
                position = 3;
                resId = R.drawable.bubblerightup;
                padding.left = 5;
                padding.right = 5;
                padding.top = 5;
                padding.bottom = 5;
            } else {
                position = 4;
                resId = R.drawable.bubblerightdown;
                padding.left = 5;
                padding.right = 5;
                padding.top = 0;
                padding.bottom = 25;
            }
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        bubbleBitmap = BitmapFactory.decodeResource(activity.getResources(), resId, opts);
    }

    /**
     * While the bubble is taller than the page, re-lays out the text 3 px smaller: 16, 13, 10, 7,
     * 4, 1. It stops when the bubble fits or the size reaches 1. Height is the test because
     * layoutText only shifts the rect and never shrinks it.
     */
    private void shrinkTextToFit(int x, int y) {
        while (bubbleRect.bottom - bubbleRect.top > pageHeight && textSize > 1) {
            textSize -= 3;
            if(textSize < 1) textSize = 1; 
            layoutText(text, 10, x, y);
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Compresses at JPEG quality 90 and returns the bytes, or null if the stream throws while
     * closing.
     */
    private byte[] encodeJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            if (stream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                stream.close();
            }

            return stream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * With a nine-patch chunk, the bubble image stretches by its patches to fill bubbleRect;
     * otherwise the whole bitmap is scaled into the rect. The text lines are drawn on top.
     */
    private void drawBackground(Canvas canvas) {
        byte[] chunk = bubbleBitmap.getNinePatchChunk();

        if (chunk != null) {
            NinePatch patch = new NinePatch(bubbleBitmap, chunk, null);
            patch.draw(canvas, new Rect(bubbleRect.left, bubbleRect.top, bubbleRect.right, bubbleRect.bottom));
        } else {
            canvas.drawBitmap(bubbleBitmap, new Rect(0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight()), new Rect(
                    bubbleRect.left, bubbleRect.top, bubbleRect.right, bubbleRect.bottom), null);
        }

        Paint p = new Paint();
        p.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        p.setColor(Color.BLACK);
        p.setTextSize(textSize);

        if (lines != null && lines.size() > 0) {
            // textBlockHeight is n lines times lineHeight plus 0 to 1 px of rounding, so diff is a
            // per-line surplus of at most 1/n px, and half of it centres the block. drawText takes
            // a baseline, so each pass advances by lineHeight before drawing, putting the first
            // baseline one line below startY.
            float diff = textBlockHeight / lines.size() - lineHeight;
            int startY = (int) (diff / 2 + padding.top) + bubbleRect.top;
            int drawY = startY;

            for (int i = 0; i < lines.size(); ++i) {
                drawY += lineHeight;
                int offset = padding.left;
                canvas.drawText((String) lines.elementAt(i), offset + bubbleRect.left, drawY, p);
            }
        }
    }

    /**
     * Text shorter than maxWordsPerLine characters and free of newlines becomes one line at its
     * measured width. Other text gets a fixed width of maxWordsPerLine times the sample
     * character's width plus 1. That text is broken at newlines and wherever the next character
     * would overflow the width.
     */
    private void layoutText(String textString, int maxWordsPerLine, int x, int y) {
        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        textPaint.setTextSize(textSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line pitch is the font's ascent-to-descent span rounded up, plus 2 px of spacing.
        lineHeight = (float) Math.ceil(fm.descent - fm.ascent) + 2;

        lines = new Vector();

        int startIndex = 0;
        int endIndex = 0;

        if (textString.length() < maxWordsPerLine && textString.indexOf('\n') < 0) {
            textWidth = (int) textPaint.measureText(textString);
            lines.add(textString);
        } else {
            if (maxWordsPerLine > 0) {
                textWidth = (int) (textPaint.measureText("哈") * maxWordsPerLine) + 1;
            }

            while (endIndex < textString.length()) {
                if (textString.charAt(endIndex) == '\n') {
                    String line = textString.substring(startIndex, endIndex);

                    lines.add(line);

                    startIndex = endIndex + 1;

                    if (startIndex >= textString.length())
                        break;

                } else {
                    // Measures from the line start through the current character. On overflow, the
                    // line ends before that character, and endIndex steps back so the increment
                    // below makes it the first character of the next line.
                    if (textPaint.measureText(textString, startIndex, endIndex + 1) > textWidth) {
                        String line = textString.substring(startIndex, endIndex);

                        lines.add(line);

                        startIndex = endIndex;
                        endIndex--;
                    } else if (endIndex == textString.length() - 1) {
                        String line = textString.substring(startIndex);

                        lines.add(line);

                        break;
                    }
                }
                ++endIndex;
            }
        }

        // Box size is the text size plus padding; a width of 161 with side padding 5 and 5 gives
        // 171.
        this.boxWidth = textWidth + padding.left + padding.right;
        this.textBlockHeight = (int) (lines.size() * lineHeight) + 1;
        this.boxHeight = textBlockHeight + padding.top + padding.bottom;

        // The anchor sits at a corner, and the bubble grows toward the page centre. Left-side
        // bubbles start 30 px left of x, and right-side ones end 30 px right of x. Upper ones hang
        // down from y, and lower ones rise to y. For example, x 396 in quadrant 3 with width 171
        // gives right 426 and left 255.
        if (position == 1) {
            bubbleRect.left = x - 30;
            bubbleRect.top = y;
            bubbleRect.right = (int) (bubbleRect.left + boxWidth);
            bubbleRect.bottom = (int) (bubbleRect.top + boxHeight);
        } else if (position == 2) {
            bubbleRect.left = x - 30;
            bubbleRect.bottom = y;
            bubbleRect.right = (int) (bubbleRect.left + boxWidth);
            bubbleRect.top = (int) (bubbleRect.bottom - boxHeight);
        } else if (position == 3) {
            bubbleRect.right = x + 30;
            bubbleRect.top = y;
            bubbleRect.left = (int) (bubbleRect.right - boxWidth);
            bubbleRect.bottom = (int) (bubbleRect.top + boxHeight);
        } else if (position == 4) {
            bubbleRect.right = x + 30;
            bubbleRect.bottom = y;
            bubbleRect.left = (int) (bubbleRect.right - boxWidth);
            bubbleRect.top = (int) (bubbleRect.bottom - boxHeight);
        }

        // Shifts the rect back inside the page without resizing it. Vertically the top check wins,
        // so a bubble taller than the page overflows at the bottom, which shrinkTextToFit then
        // handles by shrinking the font.
        if (bubbleRect.right > pageWidth) {
            int offset = bubbleRect.right - pageWidth;
            bubbleRect.right -= offset;
            bubbleRect.left -= offset;
        } else if (bubbleRect.left < 0) {
            int offset = -bubbleRect.left;
            bubbleRect.right += offset;
            bubbleRect.left += offset;
        }

        if (bubbleRect.top < 0) {
            int offset = -bubbleRect.top;
            bubbleRect.top += offset;
            bubbleRect.bottom += offset;
        } else if (bubbleRect.bottom > pageHeight) {
            int offset = bubbleRect.bottom - pageHeight;
            bubbleRect.top -= offset;
            bubbleRect.bottom -= offset;
        }
    }

    /**
     * Scales the source to 440 x pageHeight into an RGB_565 bitmap, draws the bubble over it and
     * stores the JPEG as bgImageData. pageBitmap is kept for renderBubble, which recycles it.
     */
    private void renderPage() {
        pageBitmap = Bitmap.createBitmap(440, pageHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(pageBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 440, pageHeight, true);
        canvas.drawBitmap(scaledBitmap, 0, 0, null);
        drawBackground(canvas);
        bgImageData = Base64Encoder.encode(encodeJpeg(pageBitmap));
        // Scaling can hand back the source itself when the sizes already match, and recycling it
        // then would destroy the caller's bitmap.
        if (scaledBitmap != sourceBitmap) recycleBitmap(scaledBitmap);
    }

    /**
     * The crop is the bubble grown evenly to at least 298 x 129. A 170 x 60 bubble gets 64 px on
     * each side and 34 px above and below, which gives 298 x 128 after integer division.
     */
    private void renderBubble() {
        int paddingX = (298 - bubbleRect.width()) / 2;
        int paddingY = (129 - bubbleRect.height()) / 2;
        if(paddingX < 0) paddingX = 0;
        if(paddingY < 0) paddingY = 0;

        Rect realRect = new Rect();
        realRect.left = bubbleRect.left - paddingX;
        realRect.right = bubbleRect.right + paddingX;
        realRect.top = bubbleRect.top - paddingY;
        realRect.bottom = bubbleRect.bottom + paddingY;

        // The crop is shifted inside the page like bubbleRect, then clamped vertically.
        // Bitmap.createBitmap throws if the requested region reaches past the source bitmap's
        // edges.
        if (realRect.right > pageWidth) {
            int offset = realRect.right - pageWidth;
            realRect.right -= offset;
            realRect.left -= offset;
        } else if (realRect.left < 0) {
            int offset = -realRect.left;
            realRect.right += offset;
            realRect.left += offset;
        }

        if (realRect.top < 0) {
            int offset = -realRect.top;
            realRect.top += offset;
            realRect.bottom += offset;
        } else if (realRect.bottom > pageHeight) {
            int offset = realRect.bottom - pageHeight;
            realRect.top -= offset;
            realRect.bottom -= offset;
        }

        if (realRect.top < 0) realRect.top = 0;
        if (realRect.bottom > pageHeight) realRect.bottom = pageHeight;

        Bitmap cropped = Bitmap.createBitmap(pageBitmap, realRect.left, realRect.top, realRect.width(), realRect.height());

        int width = cropped.getWidth();
        int height = cropped.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        Bitmap bubbleDrop = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bubble_drop, opts);
        Bitmap bubbleTriangle = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bubble_triangle, opts);

        canvas.drawBitmap(cropped, 0, 0, null);
        // The triangle goes at the top-right corner, and the drop sits on the bottom edge just
        // left of the triangle's column.
        canvas.drawBitmap(bubbleTriangle, width - bubbleTriangle.getWidth(), 0, null);
        canvas.drawBitmap(bubbleDrop, width - bubbleTriangle.getWidth() - bubbleDrop.getWidth(), height - bubbleDrop.getHeight(), null);

        bubbleImageData = Base64Encoder.encode(encodeJpeg(bitmap));

        // Releases every bitmap used here, including pageBitmap, which is unusable after this
        // returns.
        recycleBitmap(bubbleDrop);
        recycleBitmap(bubbleTriangle);
        recycleBitmap(cropped);
        recycleBitmap(bitmap);
        recycleBitmap(pageBitmap);
    }

    /**
     * Each step reads fields the previous one set, so the order matters. Page height keeps the
     * source aspect ratio at width 440, so an 880 x 1200 source gives 600. sourceBitmap is never
     * recycled here, so a second call renders again from it.
     */
    public final void build() {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        pageWidth = 440;
        pageHeight = (int) (pageWidth / (float) w * h);

        chooseStyle(xRatio, yRatio);

        int x = (int) (pageWidth * xRatio);
        int y = (int) (pageHeight * yRatio);

        layoutText(text, 10, x, y);
        shrinkTextToFit(x, y);
        renderPage();
        renderBubble();
    }

    public String getBgImageData() {
        return bgImageData;
    }

    public String getBubbleImageData() {
        return bubbleImageData;
    }

}
