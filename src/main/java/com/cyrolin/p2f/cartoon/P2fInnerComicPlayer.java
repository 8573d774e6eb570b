/*
 * Shows a comic book page by page or panel by panel, with four black bands masking everything
 * outside the part being read. Taps, flings and the public navigate, swipe and showPage calls move
 * pageIndex and subPageIndex, read page bytes from CartoonFileStore, decode them through the
 * P2fPlayer and pass the bitmap to showCurrentBitmap, which starts a scroll or posts a code to
 * messageHandler. Animation methods move pageImage and the bands, store the end geometry in
 * pageRect and displayRect and report FrameInfo snapshots to the PageListener. Missing pages queue
 * in history for preloadNext, and onDataReceived saves the bytes that arrive.
 */
package com.cyrolin.p2f.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyrolin.p2f.p2fplayer.ByteReader;
import com.cyrolin.p2f.p2fplayer.FrameData;
import com.cyrolin.p2f.p2fplayer.FrameInfo;
import com.cyrolin.p2f.p2fplayer.P2fPlayer;
import com.cyrolin.p2f.p2fplayer.PageListener;
import com.cyrolin.p2f.p2fplayer.PageRegion;
import com.cyrolin.p2f.p2fplayer.PlayerCallback;

import java.io.File;
import java.util.Vector;

/**
 * All navigation state lives in the fields below and is shared by every step, layout and touch
 * method, so a change one call makes to a rectangle or flag is what the next call reads; the
 * methods create and lay out views, so Android requires them on the UI thread.
 */
public class P2fInnerComicPlayer extends RelativeLayout {
    /**
     * Whole display area with origin 0,0; setupBounds fills it from the size captured at setup,
     * and the relayout methods refill it from the current display metrics after a size change.
     */
    private PageRegion screenBounds;
    /**
     * Screen rectangle of the scaled page image. Animations leave pageImage at its old layout with
     * a fill-after transform, so this field, not the view, holds where the page really appears;
     * the inset tests compare its x with viewRect.
     */
    PageRegion pageRect;
    /**
     * When true, showPage, the paged steps and loadPageAt read through readAltFile with the page's
     * altPath and skip the CartoonFileStore.exists check.
     */
    private boolean useAlternateSource;
    private FileCache altCache;
    /**
     * Obtained on the first single-pointer event of a gesture and recycled on ACTION_UP, so each
     * gesture starts with a fresh tracker.
     */
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * Set by a first ACTION_DOWN and cleared on every ACTION_UP or once the finger moves past the
     * touch slop; only an up that still sees it posts tapRunnable.
     */
    boolean tapPending;
    /**
     * Set when a down arrives while tapRunnable is still queued; that down also cancels the queued
     * single tap.
     */
    private boolean doubleTapDetected;
    /**
     * Set when a second pointer lifts; it raises the speed a single-pointer fling needs on the
     * next up from 800 to 1800 pixels per second, and a fling or a double tap clears it.
     */
    private boolean fastFlingMode;
    TapRunnable tapRunnable;
    /**
     * Area pages are fitted into, inset by 1 pixel on every side. In landscape setupBounds narrows
     * it to a centred column scaledWidth wide; many step methods reset it per orientation before
     * laying out.
     */
    private PageRegion viewRect;
    /**
     * Rectangle the black bands currently frame. layoutBands_1 animates the bands from this
     * rectangle to new bounds and every caller then copies those bounds into it, so it holds the
     * last target.
     */
    private PageRegion displayRect;
    private CartoonFileStore fileStore;
    /**
     * Full-screen zoomable view of the whole page made by showOverlay; pageImage is hidden while
     * it is attached.
     */
    private newsImageView overlayView;
    /**
     * Full-screen view of one cropped panel made by showPreviewOverlay; unlike overlayView it
     * leaves pageImage visible.
     */
    private newsImageView previewView;
    /**
     * Receives onFrameShown, onFrameLoaded and onPageChanged; every call site checks it for null
     * first.
     */
    private PageListener callback;
    /**
     * Image view built by initLayers only for displayMode 2.
     */
    private newsImageView staticView;
    /**
     * Highest targetPage recorded by loadPageAt; this, not the page on screen, is what
     * onPageChanged reports.
     */
    private int maxPageIndex;
    /**
     * When set, the next hidePreviewIfNeeded removes overlayView whatever its start and end tests
     * say; onConfigurationChanged sets it and the removal clears it.
     */
    private boolean overlayDismissPending;
    /**
     * Same forcing flag for previewView, honoured by hideOverlayIfNeeded.
     */
    private boolean previewDismissPending;
    private ScrollView scrollContainer;
    /**
     * Zoomable view used only in displayMode 3; onConfigurationChanged rebuilds its image and
     * release recycles it.
     */
    private newsImageView zoomView;
    /**
     * FileCache filled by cachePrimary and cleared by release.
     */
    public FileCache cache;
    private RelativeLayout pageLayer;
    /**
     * Taken from the player in onDataReceived; this class only empties it in clearPages.
     */
    private Vector savedPages;
    private Activity activity = null;
    /**
     * Values stored in PageInfo.mode: 3 while a page is read panel by panel, 1 while it is shown
     * whole as a single page, 0 otherwise. None of the three is reassigned in this class, so they
     * act as constants compared by value.
     */
    private int stateScrolling = 3;
    int stateSinglePage = 1;
    private int stateDefault = 0;
    /**
     * Gets setLoading codes, onError and loadImage requests; set once in setupPlayer.
     */
    PlayerCallback pageListener = null;
    /**
     * Display size in pixels captured once in setupPlayer; setupBounds and displayMode 3 use
     * these, while the relayout methods read the display metrics afresh.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Decoded bitmap of the page on screen, shared by every layout method and replaced on each
     * successful read and decode.
     */
    private Bitmap currentBitmap = null;
    /**
     * Each new pageImage takes nextViewId as its view id and the counter moves on; currentViewId
     * keeps the id just used, so findViewById(currentViewId) finds the old image to remove before
     * a new one is added.
     */
    private int nextViewId = 0;
    private int currentViewId = 0;
    /**
     * ImageView inside pageLayer that shows currentBitmap as its background drawable.
     */
    ImageView pageImage = null;
    /**
     * Black bands left, top, right and bottom of the part being read, each in its own full-size
     * layer added after pageLayer so they draw over the page.
     */
    private ImageView leftBand = null;
    private ImageView topBand = null;
    private ImageView rightBand = null;
    private ImageView bottomBand = null;
    /**
     * Width of the landscape reading column: height squared over width, so a 1280 by 720 screen
     * gives 720 / 1280 * 720 = 405 pixels, the width a 720 by 1280 portrait screen would have if
     * scaled to this height.
     */
    private float scaledWidth = 0.0f;
    /**
     * Pixels the next scrollUp or scrollDown moves the page; animateScroll sets it to two thirds
     * of viewRect height, or a fraction of that for a last partial step.
     */
    private float scrollStep = 0.0f;
    /**
     * PageInfo list taken from the player in onDataReceived; null until then, and indexed by
     * pageIndex throughout.
     */
    Vector pages = null;
    /**
     * Panel rectangles of the current page, scaled to the page's screen size and measured from
     * pageRect's top-left corner rather than from the screen origin.
     */
    private Vector regions = new Vector();
    /**
     * While true, the no-panel forward branches of stepForward and stepForwardScroll, and
     * showPage's non-inset branch, keep the current index instead of advancing it.
     */
    private boolean skipAdvance = false;
    /**
     * Set when a whole page is zoomed to the view width for vertical scrolling; showCurrentBitmap
     * then routes to animateScroll instead of a page end or switch.
     */
    private boolean pageAligned = false;
    private boolean zoomActive = false;
    /**
     * Records which side limited the last fit in applyCurrentPage_1: true when the height did.
     */
    private boolean fitHeight = false;
    /**
     * Direction of the next animateScroll: scrollBackward makes it step back through
     * scrollProgress, otherwise it steps forward; the step methods set the two flags as opposites.
     */
    private boolean scrollBackward = false;
    private boolean scrollForward = false;
    /**
     * Set by the relayout paths so layoutCurrentPage keeps the existing pageImage and carries
     * edgeOffset into the new orientation; applyCurrentPage_1 and layoutCurrentPage clear it.
     */
    private boolean needsRelayout = false;
    /**
     * Set by stepBackward when a finished single page is left backwards; layoutCurrentPage then
     * fits the page to the view height and clears it.
     */
    private boolean transitioning = false;
    /**
     * True once a single page has been scrolled or entered as finished; with single-page mode it
     * sends showCurrentBitmap to onPageEnd, and onPageSwitched clears it.
     */
    private boolean pageFinished = false;
    /**
     * Scroll positions counted in steps of two thirds of viewRect height: maxOffset is the last
     * position, baseOffset the copy used as the clamp value, scrollProgress the current one;
     * edgeOffset keeps the page's top edge in pixels after a scroll.
     */
    private float baseOffset = 0.0f;
    private float maxOffset = 0.0f;
    private float scrollProgress = 0.0f;
    private float edgeOffset = 0.0f;
    /**
     * Page count from player.getPageCount in attachContext; end-of-book tests compare pageIndex
     * with pageCount - 1.
     */
    private int pageCount = 0;
    /**
     * 1 makes the next onDataReceived load the page tables and switch this to 2; in 2 every
     * delivery is saved as page data; any other value ignores deliveries.
     */
    private int initialMode = 0;
    /**
     * Page most recently requested, or queued as the neighbour to fetch next.
     */
    private int targetPage = 0;
    /**
     * Panel being read on the current page; meaningful only while subPageStart is false.
     */
    int subPageIndex = 0;
    int pageIndex = 0;
    private int startPage = 0;
    private int endPage = 0;
    private int totalPages = 0;
    /**
     * One-shot: when set, the next forward step or showPage keeps the current index instead of
     * moving, and clears the flag.
     */
    private boolean skipNext = false;
    /**
     * True while the page is shown whole, false while it is read panel by panel.
     */
    boolean subPageStart = false;
    /**
     * Direction of the last navigation; the navigate and swipe methods set the pair as opposites,
     * and showPage sets forward.
     */
    private boolean goingBack = false;
    private boolean goingForward = true;
    /**
     * True while overlayView or previewView covers the reader; onTouchEvent then forwards touches
     * to that view instead of navigating.
     */
    private boolean overlayShown = false;
    /**
     * Selects the navigation methods: 0 uses stepForwardScroll and stepBackward, 1 the paged
     * steps, any other value stepForward and stepBackwardScroll.
     */
    private int scrollMode = 0;
    /**
     * Set by requestPage while a page is awaited; navigateNext and swipeForward return at once
     * while it is set, and loadPageAt or any backward navigation clears it.
     */
    private boolean navigating = false;
    /**
     * Start page from the player, clamped into 0 .. pageCount - 1 by onDataReceived.
     */
    private int resumePage = 0;
    /**
     * 1 in landscape and 0 otherwise, fixed once in attachContext.
     */
    private int orientationType = 0;
    /**
     * Length in milliseconds of every page, panel, scroll and band animation.
     */
    private int animDuration = 500;
    /**
     * Set while loadPageAt updates the history queue; showPage returns at once while it is set.
     */
    private boolean loading = false;
    private FrameInfo currentState = null;
    private int frameCounter = 0;
    /**
     * True for the duration of a navigate or swipe call; while it is set, savePageData returns
     * after a successful raw write without posting its message.
     */
    private boolean navigatingInternally = false;
    /**
     * Inset test used throughout: (pageRect.x - viewRect.x) / viewRect.width above this means the
     * page sits well inside the view. Example: a 400 wide page centred in a view at x 1, 718 wide,
     * starts at x 160, and 159 / 718 = 0.221 exceeds 0.21.
     */
    private float swipeThreshold = 0.21f;
    /**
     * Queue of HistoryEntry pages to fetch. requestPage inserts at the front, loadPageAt appends a
     * neighbour at the end, and preloadNext always works on element 0, so explicit requests go
     * ahead of prefetches.
     */
    public Vector history = new Vector();
    /**
     * Receives the what codes 0, 1, 2, 3, 5 and 6 posted below; posting defers the work to the
     * handler's turn instead of running it inside the caller.
     */
    private Handler messageHandler = new MessageHandler(this);
    /**
     * Set once preloadNext has handed a page to loadImage; while it is set preloadNext does
     * nothing. requestPage, loadPageAt and cancelDownload clear it.
     */
    private boolean downloadIdle = false;
    /**
     * Page the next delivered bytes belong to; savePageData and parsePageBundle write into
     * pages.get(downloadIndex).
     */
    private int downloadIndex = 0;
    /**
     * Decodes and recycles bitmaps, supplies page tables and counts, and its started flag tells
     * layoutCurrentPage whether edgeOffset needs converting.
     */
    private P2fPlayer player;
    /**
     * Image bytes passed to the constructor. When non-null, initLayers builds the displayMode 2 or
     * 3 viewer instead of the reader, and refreshLayout does nothing.
     */
    private byte[] initialData;
    /**
     * 0, 1 and 4 run the page reader; 2 shows initialData as a fixed fitted image; 3 as a zoomable
     * image fitted to the width.
     */
    private int displayMode;

    /**
     * Layout-inflation constructor; it sets no player, caches or rectangles, since only the
     * constructors taking a P2fPlayer run setupPlayer and attachContext.
     */
    public P2fInnerComicPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Same as the one above with a style attribute; the reader state stays unset.
     */
    public P2fInnerComicPlayer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Passes null image data, so initLayers builds the page reader layers rather than a
     * single-image viewer.
     */
    public P2fInnerComicPlayer(P2fPlayer p2fPlayer, Context context, int width, int height, PlayerCallback callback, int mode) {
        this(p2fPlayer, context, width, height, callback, null, mode);
    }

    /**
     * player, initialData and displayMode are stored first because attachContext reads all three,
     * through initLayers and getPageCount; setupPlayer runs before it so the screen size is known
     * when setupBounds fills the rectangles.
     */
    public P2fInnerComicPlayer(P2fPlayer p2fPlayer, Context context, int width, int height, PlayerCallback callback, byte[] data, int mode) {
        super(context);
        player = p2fPlayer;
        initialData = data;
        displayMode = mode;
        setupPlayer(width, height, callback);
        attachContext(context);
    }

    /**
     * Removes both overlays regardless of the position in the book. Only overlayView hid
     * pageImage, so only that branch makes it visible again; each branch clears its dismiss flag
     * so a later hide call does not repeat the removal.
     */
    private void clearOverlays() {
        if (overlayView != null) {
            overlayShown = false;
            pageImage.setVisibility(View.VISIBLE);
            removeView(overlayView);
            overlayView = null;
            overlayDismissPending = false;
            invalidate();
        }
        if (previewView != null) {
            overlayShown = false;
            removeView(previewView);
            previewView = null;
            previewDismissPending = false;
            invalidate();
        }
    }

    /**
     * Fits the whole page first, since animateToSubPage_1 scales and centres the panel starting
     * from the pageRect that applyCurrentPage_1 leaves.
     */
    final void resetPage_1() {
        applyCurrentPage_1();
        animateToSubPage_1();
    }

    /**
     * Zooms from the page to the current panel, regions[subPageIndex]. The page is scaled so the
     * panel fits viewRect, and the panel's centre is animated to the screen centre. pageRect,
     * displayRect and the bands are then set to the end state. Listeners get onFrameShown
     * before and onFrameLoaded after.
     */
    final void animateToSubPage_1() {
        // The first snapshot describes the layout before the zoom; a null result means the page
        // list is empty and nothing is animated.
        this.currentState = this.buildSubPageState_1();
        if (this.currentState == null) return;

        if (this.callback != null) {
            this.callback.onFrameShown(this.currentState, this.pageIndex);
        }

        Bitmap tmpBm = this.currentBitmap;

        // computeRegions_1 also refits pageRect to the view, so the panel geometry below starts
        // from the whole fitted page.
        if (!((PageInfo) this.pages.get(this.pageIndex)).regionsReady) {
            this.computeRegions_1(tmpBm, this.pageIndex);
            ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = true;
        }

        // With no panels, or an index past them, it stops after onFrameShown, so listeners get no
        // matching onFrameLoaded.
        if (this.regions.size() == 0 || this.subPageIndex >= this.regions.size()) return;

        PageRegion srcRect1 = (PageRegion) this.regions.get(this.subPageIndex);

        // In landscape the panel may use the full screen instead of the centred column.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.screenBounds.width - 2.0f);
            this.viewRect.setHeight(this.screenBounds.height - 2.0f);
        }

        // Largest scale that keeps the panel inside viewRect: a 300 by 200 panel in a 718 by 1278
        // view gives 718 / 300 = 2.39 against 1278 / 200 = 6.39, so 2.39 is used.
        float scale = this.viewRect.getWidth() / srcRect1.getWidth();
        float scale2 = this.viewRect.getHeight() / srcRect1.getHeight();
        if (!(scale < scale2)) {
            scale = scale2;
        }
        int frameCnt = ((PageInfo) this.pages.get(this.pageIndex)).frameCount;

        // Scales every stored panel in place by the same factor, so regions now match the page at
        // its zoomed size; it reads frameCount entries, so regions must hold at least that many.
        for (int pgeIdx = 0; pgeIdx < frameCnt; pgeIdx = pgeIdx + 1) {
            PageRegion r2 = (PageRegion) this.regions.get(pgeIdx);
            r2.setX(r2.getX() * scale);
            r2.setY(r2.getY() * scale);
            r2.setWidth(r2.getWidth() * scale);
            r2.setHeight(r2.getHeight() * scale);
            this.regions.setElementAt(r2, pgeIdx);
        }

        PageRegion targetRegion2 = (PageRegion) this.regions.get(this.subPageIndex);

        // The scale animation pivots on the page centre, so the zoomed page's top-left is that
        // centre minus half the zoomed size, and the panel's screen centre follows from it.
        float centerX = this.pageRect.getX() + (this.pageRect.getWidth() / 2.0f);
        float centerY = this.pageRect.getY() + (this.pageRect.getHeight() / 2.0f);
        float startX = centerX - (this.pageRect.getWidth() * scale / 2.0f);
        float startY = centerY - (this.pageRect.getHeight() * scale / 2.0f);
        float targetX = startX + targetRegion2.getX();
        float targetY = startY + targetRegion2.getY();
        float destCenterX = targetX + (targetRegion2.getWidth() / 2.0f);
        float destCenterY = targetY + (targetRegion2.getHeight() / 2.0f);
        // Example: pageRect (1, 1, 718, 1000), scale 2 and a zoomed panel at (100, 200) sized 300
        // by 200 give centre (360, 501), top-left (-358, -499) and panel centre (-108, -199); on a
        // 720 by 1280 screen the translation is (468, 839).
        float screenCenterX = this.screenBounds.getWidth() / 2.0f;
        float screenCenterY = this.screenBounds.getHeight() / 2.0f;
        // dx and dy are where the page centre ends after that translation.
        float dx = centerX + screenCenterX - destCenterX;
        float dy = centerY + screenCenterY - destCenterY;
        float edgeX = this.pageRect.getX();
        float edgeY = this.pageRect.getY();
        float edgeW = this.pageRect.getWidth() + edgeX;
        float edgeH = this.pageRect.getHeight() + edgeY;
        // Pins the view to the current pageRect before animating, so the animation starts from
        // where the page is seen.
        this.pageImage.layout((int) edgeX, (int) edgeY, (int) edgeW, (int) edgeH);
        AnimationSet anim = new AnimationSet(true);
        anim.addAnimation(new ScaleAnimation(1.0f, scale, 1.0f, scale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        anim.addAnimation(new TranslateAnimation(0.0f, screenCenterX - destCenterX, 0.0f, screenCenterY - destCenterY));
        anim.setDuration((long) this.animDuration);
        // Fill-after keeps the final transform, because the view's layout is not moved to the end
        // position.
        anim.setFillAfter(true);
        this.pageImage.startAnimation(anim);

        // pageRect takes the end state: a box of the zoomed size centred on (dx, dy).
        float finalX = dx - (this.pageRect.getWidth() * scale / 2.0f);
        float finalY = dy - (this.pageRect.getHeight() * scale / 2.0f);
        float finalW = this.pageRect.getWidth() * scale;
        float finalH = scale * this.pageRect.getHeight();
        this.pageRect.setX(finalX);
        this.pageRect.setY(finalY);
        this.pageRect.setWidth(finalW);
        this.pageRect.setHeight(finalH);
        // The bands animate from the old displayRect to the panel before displayRect is
        // overwritten; the other order would animate the bands from the panel to itself.
        this.layoutBands_1(this.displayRect, targetRegion2);
        this.displayRect.setX(targetRegion2.getX());
        this.displayRect.setY(targetRegion2.getY());
        this.displayRect.setWidth(targetRegion2.getWidth());
        this.displayRect.setHeight(targetRegion2.getHeight());
        // A second snapshot for onFrameLoaded, now built from the zoomed pageRect and panel.
        this.currentState = this.buildSubPageState_1();

        if (this.callback != null) {
            this.callback.onFrameLoaded(this.currentState, this.pageIndex);
        }
    }

    /**
     * Snapshot for listeners: srcRect is pageRect in screen pixels, dstRect the current panel
     * moved by pageRect's origin, and rotation is 1 where the page builders use 2 and 0. Per-page
     * values come from pages at getCurrentIndex, and the result is null when the page list is
     * empty.
     */
    private FrameInfo buildSubPageState_1() {
        FrameInfo frame = new FrameInfo();
        RectF srcRectF = new RectF();
        srcRectF.left = this.pageRect.x;
        srcRectF.top = this.pageRect.y;
        srcRectF.right = this.pageRect.x + this.pageRect.width;
        srcRectF.bottom = this.pageRect.y + this.pageRect.height;
        frame.setSrcRect(srcRectF);

        int count = this.regions.size();
        // dstRect is left unset when there is no panel at subPageIndex.
        if (this.regions != null && count > 0 && this.subPageIndex < count) {
            PageRegion subRect = (PageRegion) this.regions.get(this.subPageIndex);
            RectF dstRectF = new RectF();
            dstRectF.left = subRect.x + this.pageRect.x;
            dstRectF.top = subRect.y + this.pageRect.y;
            dstRectF.right = dstRectF.left + subRect.width;
            dstRectF.bottom = subRect.height + dstRectF.top;
            frame.setDstRect(dstRectF);
        }

        frame.setRotation(1);
        int index = this.getCurrentIndex();
        Vector rect = this.getPages();

        if (rect.size() == 0) {
            frame = null;
        } else {
            frame.setOffsetX(((PageInfo) rect.get(index)).offsetX);
            frame.setOffsetY(((PageInfo) rect.get(index)).offsetY);
            frame.setZOrder(((PageInfo) rect.get(index)).zOrder);
            frame.setDuration(((PageInfo) rect.get(index)).duration);
            frame.setDelay(((PageInfo) rect.get(index)).id);
            frame.setFrameIndex(((PageInfo) rect.get(index)).frameIndex);
            frame.setBitmap(this.currentBitmap);
        }
        return frame;
    }

    /**
     * Moves the zoomed page up by scrollStep to reveal lower content. Example: pageRect.y 1 with
     * scrollStep 852 ends at y -851 and edgeOffset -850; pageFinished is set.
     */
    final void scrollUp() {
        this.currentState = this.buildPageState_1();

        if (this.callback != null) {
            this.callback.onFrameShown(this.currentState, this.pageIndex);
        }

        float startX = this.pageRect.getX();
        float startY = this.pageRect.getY();
        float endX = this.pageRect.getWidth() + startX;
        float endY = this.pageRect.getHeight() + startY;
        // Lays the view at pageRect first so the translation starts from the current position
        // rather than the view's old layout.
        this.pageImage.layout((int) startX, (int) startY, (int) endX, (int) endY);
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -this.scrollStep);
        anim.setDuration((long) this.animDuration);
        anim.setFillAfter(true);
        // setAnimation followed by startNow starts the animation clock immediately rather than at
        // the next drawn frame.
        this.pageImage.setAnimation(anim);
        anim.startNow();
        // pageRect jumps to the end position at once; the view itself is only shifted by the
        // fill-after transform.
        this.pageRect.y = this.pageRect.y - this.scrollStep;
        this.edgeOffset = this.pageRect.y + 1.0f;
        this.pageFinished = true;
        this.currentState = this.buildPageState_1();

        if (this.callback != null) {
            this.callback.onFrameLoaded(this.currentState, this.pageIndex);
        }
    }

    /**
     * Same snapshot as buildSubPageState_1 without dstRect and with rotation 2; it has no
     * empty-list guard, so it needs at least one page and a valid pageIndex.
     */
    private FrameInfo buildPageState_1() {
        FrameInfo frame = new FrameInfo();
        RectF srcRectF = new RectF();
        srcRectF.left = this.pageRect.x;
        srcRectF.top = this.pageRect.y;
        srcRectF.right = this.pageRect.x + this.pageRect.width;
        srcRectF.bottom = this.pageRect.y + this.pageRect.height;
        frame.setSrcRect(srcRectF);
        frame.setRotation(2);

        int index = this.getCurrentIndex();
        Vector rect = this.getPages();

        frame.setOffsetX(((PageInfo) rect.get(index)).offsetX);
        frame.setOffsetY(((PageInfo) rect.get(index)).offsetY);
        frame.setZOrder(((PageInfo) rect.get(index)).zOrder);
        frame.setDuration(((PageInfo) rect.get(index)).duration);
        frame.setDelay(((PageInfo) rect.get(index)).id);
        frame.setFrameIndex(((PageInfo) rect.get(index)).frameIndex);
        frame.setBitmap(this.currentBitmap);

        return frame;
    }

    /**
     * Reverse of scrollUp: the page moves down by scrollStep. Example: from y -851 with step 852
     * it returns to y 1 and edgeOffset 0.
     */
    final void scrollDown() {
        this.currentState = this.buildPageState_1();

        if (this.callback != null) {
            this.callback.onFrameShown(this.currentState, this.pageIndex);
        }

        float startX = this.pageRect.getX();
        float startY = this.pageRect.getY();
        float endX = this.pageRect.getWidth() + startX;
        float endY = this.pageRect.getHeight() + startY;
        this.pageImage.layout((int) startX, (int) startY, (int) endX, (int) endY);
        TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.scrollStep);
        anim.setDuration((long) this.animDuration);
        anim.setFillAfter(true);
        this.pageImage.setAnimation(anim);
        anim.startNow();
        this.pageRect.y = this.pageRect.y + this.scrollStep;
        this.edgeOffset = this.pageRect.y - 1.0f;

        // In scrollMode 2 a page back at the top, its y rounding to 1 or -1, no longer counts as
        // finished.
        if (Math.abs(Math.round(this.pageRect.y)) == 1 && this.scrollMode == 2) {
            this.pageFinished = false;
        }

        this.currentState = this.buildPageState_1();

        if (this.callback != null) {
            this.callback.onFrameLoaded(this.currentState, this.pageIndex);
        }
    }

    /**
     * Zooms a whole page to the view width for scrolling, or back to the view height, and records
     * the scroll range. goingForward, goingBack and transitioning choose the scale; needsRelayout
     * chooses between restoring the saved scroll position after a rotation and starting at the top
     * or bottom edge.
     */
    final void layoutCurrentPage() {
        this.currentState = this.buildPageState_1();

        if (this.callback != null) {
            this.callback.onFrameShown(this.currentState, this.pageIndex);
        }
        float scale3 = 0.0f;
        Bitmap tmpBm = this.currentBitmap;

        // Backward entry without a transition refits the page to the full screen first, and
        // replaces pageImage unless this is a relayout that keeps the current view.
        if (this.goingBack && !this.transitioning) {
            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.screenBounds.width - 2.0f);
            this.viewRect.setHeight(this.screenBounds.height - 2.0f);

            float scaleW = this.viewRect.width / tmpBm.getWidth();
            float scaleH = this.viewRect.height / tmpBm.getHeight();
            if (!(scaleW < scaleH)) {
                scaleW = scaleH;
            }

            // Centres the fitted page: a 1000 by 1500 bitmap on a 720 by 1280 screen takes factor
            // 0.718, giving a 718 by 1077 page at (1, 101.5).
            this.pageRect.setX((this.screenBounds.width - tmpBm.getWidth() * scaleW) / 2.0f);
            this.pageRect.setY((this.screenBounds.height - tmpBm.getHeight() * scaleW) / 2.0f);
            this.pageRect.setWidth(tmpBm.getWidth() * scaleW);
            this.pageRect.setHeight(scaleW * tmpBm.getHeight());

            ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateSinglePage;

            if (!this.needsRelayout) {
                BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), tmpBm);
                if (this.pageImage != null) {
                    this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                }
                this.pageImage = new ImageView(this.activity);
                this.pageImage.setId(this.nextViewId);
                this.pageLayer.addView(this.pageImage);
                float pleft = this.pageRect.getX();
                float ptop = this.pageRect.getY();
                float pright = this.pageRect.getWidth() + pleft;
                float pbottom = this.pageRect.getHeight() + ptop;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) this.pageRect.getWidth(), (int) this.pageRect.getHeight());
                layoutParams.setMargins((int) pleft, (int) ptop, 0, 0);
                this.pageImage.setLayoutParams(layoutParams);
                this.pageImage.layout((int) pleft, (int) ptop, (int) pright, (int) pbottom);
                this.pageImage.setBackgroundDrawable(bdDrawable);
                this.currentViewId = this.nextViewId;
                this.nextViewId = this.nextViewId + 1;
            }

            // Width ratio: the zoom makes the page exactly as wide as the view.
            scale3 = this.viewRect.width / this.pageRect.width;
        }
        if (!this.transitioning && this.goingForward) {
            ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateSinglePage;

            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.screenBounds.width - 2.0f);
            this.viewRect.setHeight(this.screenBounds.height - 2.0f);

            scale3 = this.viewRect.width / this.pageRect.width;
            this.pageAligned = true;
        } else if (this.transitioning && this.goingBack) {
            ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateDefault;

            // Leaving a finished single page backwards scales by height instead, so the page fits
            // the view again.
            scale3 = this.viewRect.height / this.pageRect.height;

            this.pageFinished = false;
            this.pageAligned = false;
        }
        float cx = this.pageRect.x + this.pageRect.width / 2.0f;
        float cy = this.pageRect.y + this.pageRect.height / 2.0f;
        // Number of two-thirds-of-view steps the zoomed page spans, minus half a step. Example:
        // 700 high zoomed by 1.795 is 1256.5 pixels; with a 1278 view the step is 852, so
        // maxOffset is 1256.5 / 852 - 0.5 = 0.97.
        this.maxOffset = this.pageRect.height * scale3 / (this.viewRect.height * 2.0f / 3.0f);
        this.maxOffset = (float) (this.maxOffset - 0.5);
        this.baseOffset = this.maxOffset;

        float destY;
        float destX;
        if (!this.transitioning && this.goingForward) {
            // After a relayout the saved edgeOffset is carried over: the first call after
            // player.started was cleared only sets it again, later calls rescale edgeOffset by the
            // aspect ratio of the new orientation.
            if (this.needsRelayout) {
                float y1 = cy - this.pageRect.getHeight() * scale3 / 2.0f - this.viewRect.y;
                destX = this.viewRect.x + this.pageRect.width * scale3 / 2.0f;
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float plRatio = (this.screenBounds.width - 2.0f) / (this.screenBounds.height - 2.0f);
                    if (!this.player.started) {
                        this.player.started = true;
                    } else {
                        this.edgeOffset = plRatio * this.edgeOffset;
                    }
                    // A saved position under two steps snaps to the top of the page and restarts
                    // scrolling at 1; otherwise the page is placed so its top sits edgeOffset
                    // away.
                    this.scrollProgress = this.maxOffset + this.edgeOffset / (this.viewRect.height * 2.0f / 3.0f);
                    if (this.scrollProgress < 2.0f) {
                        destY = y1 + (-this.viewRect.y + this.viewRect.height / 2.0f);
                        this.scrollProgress = 1.0f;
                    } else {
                        destY = this.viewRect.y + this.viewRect.height / 2.0f - y1 + this.edgeOffset;
                    }
                } else {
                    float plRatio = (this.screenBounds.height - 2.0f) / (this.screenBounds.width - 2.0f);
                    if (!this.player.started) {
                        this.player.started = true;
                    } else {
                        this.edgeOffset /= plRatio;
                    }
                    this.scrollProgress = this.maxOffset + this.edgeOffset / (this.viewRect.height * 2.0f / 3.0f);
                    if (this.scrollProgress < 2.0f) {
                        destY = y1 + (-this.viewRect.y + this.viewRect.height / 2.0f);
                        this.scrollProgress = 1.0f;
                    } else {
                        destY = this.viewRect.y + this.viewRect.height / 2.0f - y1 + this.edgeOffset;
                    }
                }
            } else {
                // Without a relayout, forward entry puts the zoomed page's top at the view top.
                float y1 = cy - this.pageRect.getHeight() * scale3 / 2.0f;
                destX = this.viewRect.x + this.pageRect.width * scale3 / 2.0f;
                destY = this.viewRect.height / 2.0f - y1;
            }
            this.pageAligned = true;
        } else if (this.goingBack && this.transitioning) {
            // Leaving backwards with a transition centres the page in the view.
            destX = this.viewRect.width / 2.0f + this.viewRect.x;
            destY = this.viewRect.y + this.viewRect.height / 2.0f;
        } else if (this.goingBack && !this.transitioning) {
            if (this.needsRelayout) {
                float y1 = cy - this.pageRect.getHeight() * scale3 / 2.0f - this.viewRect.y;
                destX = this.viewRect.x + this.pageRect.width * scale3 / 2.0f;
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float plRatio = (this.screenBounds.width - 2.0f) / (this.screenBounds.height - 2.0f);
                    if (!this.player.started) {
                        this.player.started = true;
                    } else {
                        this.edgeOffset = plRatio * this.edgeOffset;
                    }
                    this.scrollProgress = this.maxOffset + this.edgeOffset / (this.viewRect.height * 2.0f / 3.0f);
                    if (this.scrollProgress < 2.0f) {
                        destY = y1 + (-this.viewRect.y + this.viewRect.height / 2.0f);
                        this.scrollProgress = 1.0f;
                    } else {
                        destY = this.viewRect.y + this.viewRect.height / 2.0f - y1 + this.edgeOffset;
                        this.pageAligned = true;
                    }
                } else {
                    float plRatio = (this.screenBounds.height - 2.0f) / (this.screenBounds.width - 2.0f);
                    if (!this.player.started) {
                        this.player.started = true;
                    } else {
                        this.edgeOffset /= plRatio;
                    }
                    this.scrollProgress = this.maxOffset + this.edgeOffset / (this.viewRect.height * 2.0f / 3.0f);
                    if (this.scrollProgress < 2.0f) {
                        destY = y1 + (-this.viewRect.y + this.viewRect.height / 2.0f) + 2.0f;
                        this.scrollProgress = 1.0f;
                    } else {
                        destY = this.viewRect.y + this.viewRect.height / 2.0f - y1 + this.edgeOffset;
                        this.pageAligned = true;
                    }
                }
            } else {
                // Backward entry without a relayout aims at the lower part of the page, and
                // edgeOffset records that position.
                float y1 = cy - this.pageRect.getHeight() * scale3 / 2.0f;
                this.edgeOffset = 2.0f * y1 + 1.0f;
                destX = this.viewRect.x + this.viewRect.width / 2.0f;
                destY = y1 + this.viewRect.height / 2.0f;
            }
        } else {
            // Any other combination of flags leaves both targets at 0.
            destY = 0.0f;
            destX = 0.0f;
        }

        // The translation moves the page centre to the chosen target while the scale pivots on
        // that centre.
        float transX = destX - cx;
        float transY = destY - cy;
        float layoutX = this.pageRect.getX();
        float layoutY = this.pageRect.getY();
        float layoutRX = this.pageRect.getWidth() + layoutX;
        float layoutBY = this.pageRect.getHeight() + layoutY;
        this.pageImage.layout((int) layoutX, (int) layoutY, (int) layoutRX, (int) layoutBY);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(new ScaleAnimation(1.0f, scale3, 1.0f, scale3, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        animSet.addAnimation(new TranslateAnimation(0.0f, transX, 0.0f, transY));
        animSet.setDuration((long) this.animDuration);
        animSet.setFillAfter(true);
        this.pageImage.startAnimation(animSet);
        // After a relayout pageRect becomes the zoomed box around the target and the flag is
        // cleared; no onFrameLoaded is sent on this path.
        if (this.needsRelayout) {
            this.pageRect.setX(destX - this.pageRect.width * scale3 / 2.0f);
            this.pageRect.setY(destY - this.pageRect.height * scale3 / 2.0f);
            this.pageRect.setWidth(this.pageRect.width * scale3);
            this.pageRect.setHeight(this.pageRect.height * scale3);
            this.layoutBands_1(this.displayRect, this.pageRect);
            this.displayRect.setX(this.pageRect.getX());
            this.displayRect.setY(this.pageRect.getY());
            this.displayRect.setWidth(this.pageRect.getWidth());
            this.displayRect.setHeight(this.pageRect.getHeight());
            this.needsRelayout = false;
        } else {
            // Otherwise pageRect goes to the view's top-left going forward, or is centred and
            // bottom-aligned going back, then takes the zoomed size.
            if (this.goingForward) {
                this.pageRect.setX(1.0f);
                this.pageRect.setY(1.0f);
            } else {
                this.pageRect.setX((this.screenBounds.width - this.pageRect.width * scale3) / 2.0f);
                this.pageRect.setY(this.screenBounds.height - this.pageRect.height * scale3 - this.viewRect.y);
            }

            this.pageRect.setWidth(this.pageRect.width * scale3);
            this.pageRect.setHeight(this.pageRect.height * scale3);

            this.layoutBands_1(this.displayRect, this.pageRect);

            this.displayRect.setX(this.pageRect.getX());
            this.displayRect.setY(this.pageRect.getY());
            this.displayRect.setWidth(this.pageRect.getWidth());
            this.displayRect.setHeight(this.pageRect.getHeight());
            this.currentState = this.buildPageState_1();

            if (this.callback != null) {
                this.callback.onFrameLoaded(this.currentState, this.pageIndex);
            }

            // Recomputed from the already-zoomed height, since pageRect.height now holds the
            // scaled value.
            this.maxOffset = this.pageRect.height / (this.viewRect.height * 2.0f / 3.0f);
            this.maxOffset = (float) (this.maxOffset - 0.5);

            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);

            this.baseOffset = this.maxOffset;

            // Final position: backwards the page's bottom meets the screen bottom and scrolling
            // starts at 1; forwards it starts at the top with progress baseOffset. A transition
            // only clears its flag.
            if (!this.transitioning) {
                if (this.goingBack) {
                    this.pageRect.setX(this.viewRect.x);
                    this.pageRect.setY(this.screenBounds.height - this.pageRect.height - this.viewRect.y);
                    this.pageRect.setWidth(this.pageRect.width);
                    this.pageRect.setHeight(this.pageRect.height);
                    this.scrollProgress = 1.0f;
                } else if (this.goingForward) {
                    this.pageRect.setX(this.viewRect.x);
                    this.pageRect.setY(this.viewRect.y);
                    this.pageRect.setWidth(this.pageRect.width);
                    this.pageRect.setHeight(this.pageRect.height);
                    this.scrollProgress = this.baseOffset;
                }
            } else {
                this.transitioning = false;
            }
        }
    }

    /**
     * Posts what 1 so the redraw runs when messageHandler processes its queue, after the caller
     * has finished changing state; any exception is printed and dropped.
     */
    private void sendUpdateMessage() {
        try {
            Message msg = new Message();
            msg.what = 1;
            this.messageHandler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes the current bitmap: a zoomed page scrolls, a finished single page ends through
     * onPageEnd, anything else counts as a page switch. Stale panels are computed first, which
     * also refits pageRect. Nothing happens without a bitmap.
     */
    private void showCurrentBitmap() {
        Bitmap bm = this.currentBitmap;
        if (bm == null) return;

        if (!((PageInfo) this.pages.get(this.pageIndex)).regionsReady) {
            this.computeRegions_1(bm, this.pageIndex);
            ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = true;
        }
        if (this.pageAligned) {
            this.animateScroll(bm);
        } else if (this.pageFinished
                && ((PageInfo) this.pages.get(this.pageIndex)).mode == this.stateSinglePage) {
            this.onPageEnd(bm);
        } else {
            this.onPageSwitched(bm);
        }
    }

    /**
     * A whole-page view is shown at once, and in scrollMode 2 a page with more than two panels
     * then moves straight on through navigateNext. In panel view it only posts the update message.
     */
    private void refreshOrWait() {
        if (this.subPageStart) {
            this.showCurrentBitmap();
            if (((PageInfo) this.pages.get(this.pageIndex)).frameCount > 2 && this.scrollMode == 2) {
                this.navigateNext();
            }
        } else {
            this.sendUpdateMessage();
        }
    }

    /**
     * Start state: page 0, going forward, whole page, not scrolled and not finished.
     */
    private void resetState() {
        this.targetPage = 0;
        this.pageIndex = 0;
        this.goingForward = true;
        this.pageAligned = false;
        this.subPageStart = true;
        this.scrollProgress = 0.0f;
        this.pageFinished = false;
    }

    /**
     * Fills screenBounds and viewRect from the size captured in setupPlayer. Landscape at 1280 by
     * 720: scaledWidth 405 gives viewRect x 438.5, width 403 and height 718. Orientations other
     * than landscape and portrait leave both untouched.
     */
    private void setupBounds() {
        Configuration conf = this.getResources().getConfiguration();

        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenBounds.setX(0.0f);
            this.screenBounds.setY(0.0f);
            this.screenBounds.setWidth(this.screenWidth);
            this.screenBounds.setHeight(this.screenHeight);
            this.scaledWidth = this.screenBounds.getHeight() / this.screenBounds.getWidth() * this.screenBounds.getHeight();
            this.viewRect.setX((this.screenBounds.getWidth() - this.scaledWidth) / 2.0f + 1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.scaledWidth - 2.0f);
            this.viewRect.setHeight(this.screenBounds.getHeight() - 2.0f);
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.screenBounds.setX(0.0f);
            this.screenBounds.setY(0.0f);
            this.screenBounds.setWidth(this.screenWidth);
            this.screenBounds.setHeight(this.screenHeight);
            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.screenBounds.getWidth() - 2.0f);
            this.viewRect.setHeight(this.screenBounds.getHeight() - 2.0f);
        }
    }

    /**
     * Rebuilds screenBounds and viewRect from the current display metrics and shows the current
     * page again. A whole page in single-page mode is refitted and re-shown with needsRelayout;
     * other whole pages and panel views go through refreshOrWait, panel views with stale regions.
     */
    private void relayoutForDisplay() {
        Configuration conf = this.getResources().getConfiguration();

        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.screenHeight > this.screenWidth) {
            }

            this.screenBounds.setX(0.0f);
            this.screenBounds.setY(0.0f);
            this.screenBounds.setWidth(this.getResources().getDisplayMetrics().widthPixels);
            this.screenBounds.setHeight(this.getResources().getDisplayMetrics().heightPixels);
            this.scaledWidth = this.screenBounds.getHeight() / this.screenBounds.getWidth() * this.screenBounds.getHeight();
            this.viewRect.setX((this.screenBounds.getWidth() - this.scaledWidth) / 2.0f + 1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.scaledWidth - 2.0f);
            this.viewRect.setHeight(this.screenBounds.getHeight() - 2.0f);

            if (this.subPageStart) {
                Bitmap bm = this.currentBitmap;
                if (bm != null) {
                    this.displayRect.setX((this.viewRect.width - bm.getWidth()) / 2.0f + this.viewRect.x);
                    this.displayRect.setY(1.0f);
                    // The full bitmap width matches the centring of x above.
                    this.displayRect.setWidth(bm.getWidth());
                    this.displayRect.setHeight(this.viewRect.height - 1.0f);

                    if (((PageInfo) this.pages.get(this.pageIndex)).mode == this.stateSinglePage) {
                        this.applyCurrentPage_1();
                        // Set after applyCurrentPage_1 because that call clears needsRelayout, and
                        // the layout reached through showCurrentBitmap must still see it.
                        this.needsRelayout = true;
                        this.showCurrentBitmap();
                    } else {
                        this.refreshOrWait();
                    }
                }
            } else {
                // Panel view restarts from a page fitted to the view with stale regions, so the
                // current panel is recomputed for the new size.
                this.pageRect.setX(this.viewRect.getX());
                this.pageRect.setY(this.viewRect.getY());
                this.pageRect.setWidth(this.viewRect.getWidth());
                this.pageRect.setHeight(this.viewRect.getHeight());

                ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;

                this.displayRect.setX(this.viewRect.getX());
                this.displayRect.setY(this.viewRect.getY());
                this.displayRect.setWidth(this.viewRect.getWidth());
                this.displayRect.setHeight(this.viewRect.getHeight());

                this.refreshOrWait();
            }
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.screenWidth < this.screenHeight) {
            }

            this.screenBounds.setX(0.0f);
            this.screenBounds.setY(0.0f);
            this.screenBounds.setWidth(this.getResources().getDisplayMetrics().widthPixels);
            this.screenBounds.setHeight(this.getResources().getDisplayMetrics().heightPixels);
            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.screenBounds.getWidth() - 2.0f);
            this.viewRect.setHeight(this.screenBounds.getHeight() - 2.0f);

            if (this.subPageStart) {
                if (this.currentBitmap != null) {
                    this.displayRect.setX(this.viewRect.getX());
                    this.displayRect.setY(this.viewRect.getY());
                    this.displayRect.setWidth(this.viewRect.getWidth());
                    this.displayRect.setHeight(this.viewRect.getHeight());

                    if (((PageInfo) this.pages.get(this.pageIndex)).mode == this.stateSinglePage) {
                        this.applyCurrentPage_1();
                        this.needsRelayout = true;
                        this.showCurrentBitmap();
                    } else {
                        if (this.scrollMode == 2) {
                            this.applyCurrentPage_1();

                            // A page inset more than swipeThreshold of the view width switches to
                            // panel reading when it has panels, or to a finished single page when
                            // it has none.
                            if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width > this.swipeThreshold) {
                                if (((PageInfo) this.pages.get(this.pageIndex)).frameCount > 0) {
                                    ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateScrolling;
                                    this.subPageStart = false;
                                } else {
                                    this.pageFinished = true;
                                    ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateSinglePage;
                                }
                            }
                        }

                        this.refreshOrWait();
                    }
                }
            } else {
                this.pageRect.setX(this.viewRect.getX());
                this.pageRect.setY(this.viewRect.getY());
                this.pageRect.setWidth(this.viewRect.getWidth());
                this.pageRect.setHeight(this.viewRect.getHeight());

                ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;

                this.displayRect.setX(this.viewRect.getX());
                this.displayRect.setY(this.viewRect.getY());
                this.displayRect.setWidth(this.viewRect.getWidth());
                this.displayRect.setHeight(this.viewRect.getHeight());

                this.refreshOrWait();
            }
        }
    }

    /**
     * Like relayoutForDisplay, but it first clamps pageIndex into the page list, and in landscape
     * always frames the whole view. An empty page list returns at once.
     */
    private void relayoutPages() {
        if (this.pages.size() == 0) return;

        if (this.pageIndex < 0) {
            this.pageIndex = 0;
        }

        if (this.pageIndex > this.pages.size() - 1) {
            this.pageIndex = this.pages.size() - 1;
        }

        Configuration conf = this.getResources().getConfiguration();

        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenBounds.setX(0.0f);
            this.screenBounds.setY(0.0f);
            this.screenBounds.setWidth(this.getResources().getDisplayMetrics().widthPixels);
            this.screenBounds.setHeight(this.getResources().getDisplayMetrics().heightPixels);
            this.scaledWidth = this.screenBounds.getHeight() / this.screenBounds.getWidth() * this.screenBounds.getHeight();
            this.viewRect.setX((this.screenBounds.getWidth() - this.scaledWidth) / 2.0f + 1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.scaledWidth - 2.0f);
            this.viewRect.setHeight(this.screenBounds.getHeight() - 2.0f);

            if (this.subPageStart) {
                if (this.currentBitmap != null) {
                    this.displayRect.setX(this.viewRect.getX());
                    this.displayRect.setY(this.viewRect.getY());
                    this.displayRect.setWidth(this.viewRect.getWidth());
                    this.displayRect.setHeight(this.viewRect.getHeight());

                    if (((PageInfo) this.pages.get(this.pageIndex)).mode == this.stateSinglePage) {
                        this.applyCurrentPage_1();
                        this.needsRelayout = true;
                        this.showCurrentBitmap();
                    } else {
                        this.refreshOrWait();
                    }
                }
            } else {
                this.pageRect.setX(this.viewRect.getX());
                this.pageRect.setY(this.viewRect.getY());
                this.pageRect.setWidth(this.viewRect.getWidth());
                this.pageRect.setHeight(this.viewRect.getHeight());

                ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;

                this.displayRect.setX(this.viewRect.getX());
                this.displayRect.setY(this.viewRect.getY());
                this.displayRect.setWidth(this.viewRect.getWidth());
                this.displayRect.setHeight(this.viewRect.getHeight());
                // Unlike relayoutForDisplay, panel view refits the page here before the deferred
                // redraw.
                this.applyCurrentPage_1();
                this.refreshOrWait();
            }
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.screenBounds.setX(0.0f);
            this.screenBounds.setY(0.0f);
            this.screenBounds.setWidth(this.getResources().getDisplayMetrics().widthPixels);
            this.screenBounds.setHeight(this.getResources().getDisplayMetrics().heightPixels);
            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.screenBounds.getWidth() - 2.0f);
            this.viewRect.setHeight(this.screenBounds.getHeight() - 2.0f);

            if (this.subPageStart) {
                if (this.currentBitmap != null) {
                    this.displayRect.setX(this.viewRect.getX());
                    this.displayRect.setY(this.viewRect.getY());
                    this.displayRect.setWidth(this.viewRect.getWidth());
                    this.displayRect.setHeight(this.viewRect.getHeight());

                    if (((PageInfo) this.pages.get(this.pageIndex)).mode == this.stateSinglePage) {
                        // Portrait single page: in scrollMode 1, or scrollMode 0 while not
                        // aligned, the page stops counting as finished and mode 1 falls back to
                        // default; in scrollMode 2, or an aligned page in scrollMode 0, it is
                        // refitted and stays finished.
                        if (this.scrollMode != 2 && (this.scrollMode != 0 || !this.pageAligned)) {
                            if (this.scrollMode == 1) {
                                ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateDefault;
                            }
                            this.pageFinished = false;
                        } else {
                            this.applyCurrentPage_1();
                            this.pageFinished = true;
                        }

                        this.needsRelayout = true;
                        this.showCurrentBitmap();
                    } else {
                        if (this.scrollMode == 2) {
                            this.applyCurrentPage_1();

                            // In scrollMode 2 an inset page becomes a finished single page.
                            if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width > this.swipeThreshold) {
                                this.pageFinished = true;
                                ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateSinglePage;
                            }
                        }

                        this.refreshOrWait();
                    }
                }
            } else {
                this.pageRect.setX(this.viewRect.getX());
                this.pageRect.setY(this.viewRect.getY());
                this.pageRect.setWidth(this.viewRect.getWidth());
                this.pageRect.setHeight(this.viewRect.getHeight());

                ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;

                this.displayRect.setX(this.viewRect.getX());
                this.displayRect.setY(this.viewRect.getY());
                this.displayRect.setWidth(this.viewRect.getWidth());
                this.displayRect.setHeight(this.viewRect.getHeight());
                this.applyCurrentPage_1();
                this.refreshOrWait();
            }
        }
    }

    /**
     * Backward step for scrollMode 0: leaves the panel list, scrolls a zoomed page back up, or
     * moves to the previous page, entering at its last panel when it has any. Only a reload reads
     * and decodes the file; otherwise currentBitmap is shown again.
     */
    private void stepBackward() {
        boolean loaded = false;

        // First page, whole and unfinished: there is nothing before it, so it reports loading
        // state 4 and stops.
        if (this.subPageIndex == 0 && this.pageIndex == 0 && !this.pageFinished && this.subPageStart) {
            this.pageListener.setLoading(4);
            return;
        }

        // In panel view the step is one panel back.
        if (!this.subPageStart) {
            this.subPageIndex--;
        }
        boolean reload;
        // Stepping back from panel 0 returns to the whole page, with regions marked stale.
        if (this.subPageIndex == -1 && !this.subPageStart) {
            this.subPageStart = true;
            this.subPageIndex = 0;
            ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;
            reload = true;
        } else if (this.subPageIndex == 0 && this.subPageStart) {
            // If the page top sits more than 2 pixels above the view top, the page is scrolled
            // down, so the step scrolls it back up instead of leaving it.
            if (Math.round(this.pageRect.y) < Math.round(this.viewRect.y)
                    && Math.abs(Math.round(this.pageRect.y) - Math.round(this.viewRect.y)) > 2) {
                this.pageAligned = true;
                this.scrollBackward = false;
                this.scrollForward = true;
                reload = false;
            } else {
                this.scrollBackward = true;
                this.scrollForward = false;
                this.pageAligned = false;
                this.scrollProgress = 0.0f;

                // A finished single page is first brought back to fit through a transition rather
                // than left.
                if (((PageInfo) this.pages.get(this.pageIndex)).mode == this.stateSinglePage && this.pageFinished) {
                    this.transitioning = true;
                    this.pageAligned = false;
                    this.scrollBackward = false;
                    this.scrollForward = true;
                    reload = false;
                } else {
                    // Otherwise move to the previous page; one with panels starts at its last
                    // panel, so frameCount 4 gives subPageIndex 3.
                    this.pageIndex--;

                    if (this.pageIndex > -1) {
                        if (((PageInfo) this.pages.get(this.pageIndex)).frameCount > 0) {
                            this.pageRect.setX(this.viewRect.x);
                            this.pageRect.setY(this.viewRect.y);
                            this.pageRect.setWidth(this.viewRect.width);
                            this.pageRect.setHeight(this.viewRect.height);
                            this.subPageIndex = ((PageInfo) this.pages.get(this.pageIndex)).frameCount - 1;
                            ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;
                            this.subPageStart = false;
                            reload = true;
                        } else {
                            this.pageFinished = true;
                            this.subPageIndex = 0;
                            this.subPageStart = true;
                            reload = true;
                        }
                    } else {
                        // Already before page 0: stay on page 0 and only pick the scroll
                        // direction.
                        this.pageIndex = 0;
                        this.subPageIndex = 0;
                        if (!this.subPageStart) {
                            this.subPageStart = true;
                        } else if (this.pageRect.y < this.viewRect.y) {
                            this.pageAligned = true;
                            this.scrollBackward = false;
                            this.scrollForward = true;
                        } else {
                            this.scrollBackward = true;
                            this.scrollForward = false;
                            this.pageAligned = false;
                        }
                        reload = false;
                    }
                }
            }
        } else {
            reload = false;
        }

        String fn = ((PageInfo) this.pages.get(this.pageIndex)).path;

        // The file is read only when reload is set; when it is on disk but no reload is needed,
        // the current bitmap is used.
        if (CartoonFileStore.exists(this.activity, fn)) {
            if (reload) {
                byte[] data;
                try {
                    data = CartoonFileStore.readFile(this.activity, fn);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    data = null;
                }

                // A read that fails queues the page through requestPage and stops.
                if (data == null) {
                    this.requestPage(this.pageIndex);
                    return;
                }

                this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);
            }
            loaded = true;
        }

        if (loaded) {
            // Whole page: viewRect is reset for the orientation and the bitmap routed through
            // showCurrentBitmap. Panel view: pageImage is replaced by one showing the bitmap and
            // the redraw is deferred to the handler.
            if (this.subPageStart) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                this.showCurrentBitmap();
            } else {
                Bitmap curBm = this.currentBitmap;
                BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                if (this.pageImage != null) {
                    this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                }
                this.pageImage = new ImageView(this.activity);
                this.pageImage.setId(this.nextViewId);
                this.pageImage.setBackgroundDrawable(bdDrawable);
                this.pageLayer.addView(this.pageImage);
                this.currentViewId = this.nextViewId;
                this.nextViewId = this.nextViewId + 1;

                this.sendUpdateMessage();
            }
        } else {
            this.requestPage(this.pageIndex);
        }
    }

    /**
     * Paged backward step: one whole page back with no panel handling. Page 0 reports loading
     * state 4.
     */
    private void stepBackwardPaged() {
        if (this.pageIndex == 0) {
            this.pageListener.setLoading(4);
            return;
        }

        this.pageIndex--;
        this.subPageIndex = 0;
        String fn = ((PageInfo) this.pages.get(this.pageIndex)).path;
        boolean loaded;

        // A missing file falls through to requestPage for the already decremented index; with the
        // alternate source the existence check is skipped.
        if (!CartoonFileStore.exists(this.activity, fn) && !this.useAlternateSource) {
            loaded = false;
        } else {
            byte[] data;
            if (this.useAlternateSource) {
                data = CartoonFileStore.readAltFile(this.activity, ((PageInfo) this.pages.get(this.pageIndex)).altPath);
            } else {
                try {
                    data = CartoonFileStore.readFile(this.activity, fn);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    data = null;
                }
            }

            // A failed read restores pageIndex and returns.
            if (data == null) {
                this.pageIndex++;
                return;
            }

            this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);
            loaded = true;
        }

        if (loaded) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.viewRect.setX(1.0f);
                this.viewRect.setY(1.0f);
                this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                this.viewRect.setHeight(this.screenBounds.height - 2.0f);
            } else {
                this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                this.viewRect.setY(1.0f);
                this.viewRect.setWidth(this.scaledWidth - 2.0f);
                this.viewRect.setHeight(this.screenBounds.height - 2.0f);
            }

            this.showCurrentBitmap();
        } else {
            this.requestPage(this.pageIndex);
        }
    }

    /**
     * Moves one page forward without panel steps. On the last page it reports loading state 3,
     * whatever a relayout left in player.started.
     */
    private void stepForwardPaged() {
        int pageIdx = this.pageIndex;

        if (pageIdx == this.pageCount - 1) {
            this.pageListener.setLoading(3);
            return;
        }

        // skipNext is consumed instead of advancing, so the current page is loaded again.
        if (!this.skipNext) {
            pageIdx++;
        } else {
            this.skipNext = false;
        }

        // The target page restarts in default mode at its whole-page view.
        if (pageIdx < this.pages.size()) {
            ((PageInfo) this.pages.get(pageIdx)).mode = this.stateDefault;
            this.subPageStart = true;
            this.subPageIndex = 0;

            String fn = ((PageInfo) this.pages.get(pageIdx)).path;
            boolean loaded;

            if (!CartoonFileStore.exists(this.activity, fn) && !this.useAlternateSource) {
                loaded = false;
            } else {
                // pageIndex moves forward as soon as a read returns, before the null and decode
                // checks, so a failed decode leaves it on the new page.
                byte[] data = null;
                if (this.useAlternateSource) {
                    data = CartoonFileStore.readAltFile(this.activity, ((PageInfo) this.pages.get(pageIdx)).altPath);
                    this.pageIndex++;
                } else {
                    try {
                        data = CartoonFileStore.readFile(this.activity, fn);
                        this.pageIndex++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (data == null) return;

                this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);
                if (this.currentBitmap == null) return;
                loaded = true;
            }

            if (loaded) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                this.showCurrentBitmap();
            } else {
                // Not on disk: pageIndex jumps to the target and the page is queued.
                this.pageIndex = pageIdx;
                this.requestPage(pageIdx);
            }
        }
    }

    /**
     * Forward step for scrollMode 2: moves to the next panel, scrolls a tall page down, or loads
     * the next page, entering panel view when it has panels. It stops with loading state 3 at the
     * end of the book.
     */
    private void stepForward() {
        byte[] data = null;
        int idx = this.pageIndex;

        // An index past the page list is reported through onError with null arguments.
        if (idx >= this.pages.size()) {
            if (this.pageListener != null) {
                this.pageListener.onError(null, null);
            }
            return;
        }

        int lastFrame = ((PageInfo) this.pages.get(idx)).frameCount - 1;
        // Last page on its last panel, unless the page is an inset whole page or aligned;
        // frameCount 0 counts panel 0 as the last.
        boolean atLastFrame = this.subPageIndex == Math.max(lastFrame, 0) && idx == this.pageCount - 1
                && !((this.pageRect.x - this.viewRect.x) / this.viewRect.width > this.swipeThreshold && this.subPageStart
                        || this.pageAligned);
        // Last page aligned and scrolled until its bottom is within 2 pixels of the view bottom.
        boolean atBottom = idx == this.pageCount - 1
                && Math.abs(Math.round(this.pageRect.y + this.pageRect.height)
                        - Math.round(this.viewRect.y + this.viewRect.height)) <= 2
                && this.pageAligned;
        // Last page without panels, shown whole and not inset.
        boolean atLastSinglePage = this.subPageStart && idx == this.pageCount - 1
                && ((PageInfo) this.pages.get(idx)).frameCount == 0
                && (this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold
                && !this.pageAligned;

        if (atLastFrame || atBottom || atLastSinglePage) {
            this.pageListener.setLoading(3);
            return;
        }

        // In panel view advance one panel; the index may reach frameCount, which the next test
        // treats as past the end.
        if (!this.subPageStart && this.subPageIndex < ((PageInfo) this.pages.get(idx)).frameCount) {
            this.subPageIndex++;
        }

        boolean hasPage;
        // Past the last panel: reset scrolling and move to the next page, in panel view if it has
        // panels.
        if (this.subPageIndex >= ((PageInfo) this.pages.get(idx)).frameCount && this.subPageIndex > 0) {
            this.scrollProgress = 0.0f;
            this.scrollBackward = false;
            this.scrollForward = true;
            this.pageAligned = false;
            this.pageFinished = false;

            if (!this.skipNext) {
                idx++;
            } else {
                this.skipNext = false;
            }

            if (idx >= this.pages.size()) {
                if (this.pageListener != null) {
                    this.pageListener.onError(null, null);
                }
                return;
            }

            if (((PageInfo) this.pages.get(idx)).frameCount > 0) {
                ((PageInfo) this.pages.get(idx)).mode = this.stateScrolling;
                this.subPageStart = false;
            } else {
                this.subPageStart = true;
            }
            this.subPageIndex = 0;
            ((PageInfo) this.pages.get(idx)).regionsReady = false;
            hasPage = true;
        } else if (this.subPageIndex >= ((PageInfo) this.pages.get(idx)).frameCount && this.subPageIndex == 0) {
            if (Math.round(this.pageRect.y + this.pageRect.height) > Math.round(this.viewRect.y + this.viewRect.height)
                    && this.subPageStart) {
                this.pageAligned = true;
                this.scrollBackward = true;
                this.scrollForward = false;
                hasPage = false;
            } else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                // Not inset: go on to the next page. Inset: keep this page as a finished single
                // page.
                if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold) {
                    this.scrollProgress = 0.0f;
                    this.scrollBackward = false;
                    this.scrollForward = true;
                    this.pageAligned = false;
                    if (!this.skipAdvance) {
                        idx++;
                    }
                    this.subPageIndex = 0;
                    if (((PageInfo) this.pages.get(idx)).frameCount > 0) {
                        ((PageInfo) this.pages.get(idx)).mode = this.stateScrolling;
                        this.subPageStart = false;
                    } else {
                        ((PageInfo) this.pages.get(idx)).mode = this.stateDefault;
                        this.subPageStart = true;
                    }
                    ((PageInfo) this.pages.get(idx)).regionsReady = false;
                    this.pageRect.setX(this.viewRect.x);
                    this.pageRect.setY(this.viewRect.y);
                    this.pageRect.setWidth(this.viewRect.width);
                    this.pageRect.setHeight(this.viewRect.height);
                    hasPage = true;
                } else {
                    this.pageFinished = true;
                    this.pageAligned = false;
                    this.scrollBackward = true;
                    this.scrollForward = false;
                    ((PageInfo) this.pages.get(idx)).mode = this.stateSinglePage;
                    this.subPageStart = true;
                    hasPage = false;
                }
            }
        } else {
            // Still inside the panels: stay in panel view without reloading.
            this.subPageStart = false;
            hasPage = false;
        }

        String fn = ((PageInfo) this.pages.get(idx)).path;
        boolean loaded;

        // Reads only when a new page was chosen, and pageIndex then advances by one; if the file
        // is missing, pageIndex jumps to idx and the page is queued.
        if (CartoonFileStore.exists(this.activity, fn)) {
            if (hasPage) {
                try {
                    data = CartoonFileStore.readFile(this.activity, fn);
                    this.pageIndex++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (data == null) return;

                this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);

                if (this.currentBitmap == null) return;
            }
            loaded = true;
        } else {
            loaded = false;
        }

        if (loaded) {
            // Whole-page view: refit the page for the orientation unless aligned, choose default
            // or single-page mode by the inset test, and for a newly loaded single page replace
            // pageImage at pageRect before routing.
            if (this.subPageStart) {
                Bitmap curBm = this.currentBitmap;

                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (!this.pageAligned) {
                        this.viewRect.setX(1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);

                        float scaleW = this.viewRect.width / curBm.getWidth();
                        float scaleH = this.viewRect.height / curBm.getHeight();
                        if (!(scaleW < scaleH)) {
                            scaleW = scaleH;
                        }

                        this.pageRect.setX((this.screenBounds.width - curBm.getWidth() * scaleW) / 2.0f);
                        this.pageRect.setY((this.screenBounds.height - curBm.getHeight() * scaleW) / 2.0f);
                        this.pageRect.setWidth(curBm.getWidth() * scaleW);
                        this.pageRect.setHeight(scaleW * curBm.getHeight());
                    }

                    if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold && !this.pageFinished) {
                        this.viewRect.setX(1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                        ((PageInfo) this.pages.get(idx)).mode = this.stateDefault;
                    } else {
                        this.viewRect.setX(1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);

                        if (!this.pageAligned) {
                            this.pageFinished = true;
                            this.pageAligned = false;
                            this.scrollBackward = true;
                            this.scrollForward = false;
                            ((PageInfo) this.pages.get(idx)).mode = this.stateSinglePage;
                        }
                    }

                    if (this.pageFinished && !this.pageAligned && hasPage) {
                        BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                        if (this.pageImage != null) {
                            this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                        }
                        this.pageImage = new ImageView(this.activity);
                        this.pageImage.setId(this.nextViewId);
                        this.pageLayer.addView(this.pageImage);
                        float pleft = this.pageRect.getX();
                        float ptop = this.pageRect.getY();
                        float pright = this.pageRect.getWidth() + pleft;
                        float pbottom = this.pageRect.getHeight() + ptop;
                        RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams((int) this.pageRect.getWidth(), (int) this.pageRect.getHeight());
                        layoutparam.setMargins((int) pleft, (int) ptop, 0, 0);
                        this.pageImage.setLayoutParams(layoutparam);
                        this.pageImage.layout((int) pleft, (int) ptop, (int) pright, (int) pbottom);
                        this.pageImage.setBackgroundDrawable(bdDrawable);
                        this.currentViewId = this.nextViewId;
                        this.nextViewId = this.nextViewId + 1;
                    }
                } else {
                    if (!this.pageAligned) {
                        this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.scaledWidth - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);

                        float scaleW = this.viewRect.width / curBm.getWidth();
                        float scaleH = this.viewRect.height / curBm.getHeight();
                        if (!(scaleW < scaleH)) {
                            scaleW = scaleH;
                        }

                        this.pageRect.setX((this.screenBounds.width - curBm.getWidth() * scaleW) / 2.0f);
                        this.pageRect.setY((this.screenBounds.height - curBm.getHeight() * scaleW) / 2.0f);
                        this.pageRect.setWidth(curBm.getWidth() * scaleW);
                        this.pageRect.setHeight(scaleW * curBm.getHeight());
                    }

                    if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold && !this.pageFinished) {
                        this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.scaledWidth - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                        ((PageInfo) this.pages.get(idx)).mode = this.stateDefault;
                    } else {
                        this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.scaledWidth - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);

                        if (!this.pageAligned) {
                            this.pageFinished = true;
                            this.pageAligned = false;
                            this.scrollBackward = true;
                            this.scrollForward = false;
                            ((PageInfo) this.pages.get(idx)).mode = this.stateSinglePage;
                        }
                    }

                    if (this.pageFinished && !this.pageAligned && hasPage) {
                        BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                        if (this.pageImage != null) {
                            this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                        }
                        this.pageImage = new ImageView(this.activity);
                        this.pageImage.setId(this.nextViewId);
                        this.pageLayer.addView(this.pageImage);
                        float pleft = this.pageRect.getX();
                        float ptop = this.pageRect.getY();
                        float pright = this.pageRect.getWidth() + pleft;
                        float pbottom = this.pageRect.getHeight() + ptop;
                        RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams((int) this.pageRect.getWidth(), (int) this.pageRect.getHeight());
                        layoutparam.setMargins((int) pleft, (int) ptop, 0, 0);
                        this.pageImage.setLayoutParams(layoutparam);
                        this.pageImage.layout((int) pleft, (int) ptop, (int) pright, (int) pbottom);
                        this.pageImage.setBackgroundDrawable(bdDrawable);
                        this.currentViewId = this.nextViewId;
                        this.nextViewId = this.nextViewId + 1;
                    }
                }

                this.showCurrentBitmap();
            } else {
                // Panel view: a new page gets a fresh pageImage covering the view, then the redraw
                // is deferred.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                if (hasPage) {
                    this.pageRect.setX(this.viewRect.x);
                    this.pageRect.setY(this.viewRect.y);
                    this.pageRect.setWidth(this.viewRect.width);
                    this.pageRect.setHeight(this.viewRect.height);

                    Bitmap curBm = this.currentBitmap;
                    BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                    if (this.pageImage != null) {
                        this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                    }
                    this.pageImage = new ImageView(this.activity);
                    this.pageImage.setId(this.nextViewId);
                    this.pageImage.setBackgroundDrawable(bdDrawable);
                    this.pageLayer.addView(this.pageImage);
                    this.currentViewId = this.nextViewId;
                    this.nextViewId = this.nextViewId + 1;
                }

                this.sendUpdateMessage();
            }
        } else {
            this.pageIndex = idx;
            this.requestPage(idx);
        }
    }

    /**
     * Backward step for scrollMode 2. Unlike stepBackward, stepping back from panel 0 leaves the
     * page directly, and a finished single page goes to the previous page without a transition.
     */
    private void stepBackwardScroll() {
        boolean loaded = false;

        // Start of the book, whole or on the first panel of page 0: report loading state 4.
        if (this.subPageIndex == 0 && this.pageIndex == 0 && !this.pageFinished && this.subPageStart
                || !this.subPageStart && this.subPageIndex == 0 && this.pageIndex == 0
                && ((PageInfo) this.pages.get(this.pageIndex)).frameCount > 0) {
            this.pageListener.setLoading(4);
            return;
        }

        if (!this.subPageStart) {
            this.subPageIndex--;
        }

        boolean reload;
        // Before panel 0: go to the previous page, entering at its last panel when it has panels.
        if (this.subPageIndex == -1 && !this.subPageStart) {
            this.subPageStart = true;
            this.subPageIndex = 0;
            this.pageIndex--;
            ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;
            if (this.pageIndex > -1) {
                if (((PageInfo) this.pages.get(this.pageIndex)).frameCount > 0) {
                    this.pageRect.setX(this.viewRect.x);
                    this.pageRect.setY(this.viewRect.y);
                    this.pageRect.setWidth(this.viewRect.width);
                    this.pageRect.setHeight(this.viewRect.height);
                    this.subPageIndex = ((PageInfo) this.pages.get(this.pageIndex)).frameCount - 1;
                    ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;
                    this.subPageStart = false;
                } else {
                    this.pageFinished = true;
                    this.subPageIndex = 0;
                    this.subPageStart = true;
                }
            } else {
                this.pageIndex = 0;
                this.subPageIndex = 0;
                if (!this.subPageStart) {
                    this.subPageStart = true;
                } else if (this.pageRect.y < this.viewRect.y) {
                    this.pageAligned = true;
                    this.scrollBackward = false;
                    this.scrollForward = true;
                } else {
                    this.scrollBackward = true;
                    this.scrollForward = false;
                    this.pageAligned = false;
                }
            }
            reload = true;
        } else if (this.subPageIndex == 0 && this.subPageStart) {
            // As in stepBackward, a page scrolled more than 2 pixels down is scrolled up first.
            if (Math.round(this.pageRect.y) < Math.round(this.viewRect.y)
                    && Math.abs(Math.round(this.pageRect.y) - Math.round(this.viewRect.y)) > 2) {
                this.pageAligned = true;
                this.scrollBackward = false;
                this.scrollForward = true;
                reload = false;
            } else {
                this.scrollBackward = true;
                this.scrollForward = false;
                this.pageAligned = false;
                this.scrollProgress = 0.0f;
                this.pageIndex--;

                if (this.pageIndex > -1) {
                    if (((PageInfo) this.pages.get(this.pageIndex)).frameCount > 0) {
                        this.pageRect.setX(this.viewRect.x);
                        this.pageRect.setY(this.viewRect.y);
                        this.pageRect.setWidth(this.viewRect.width);
                        this.pageRect.setHeight(this.viewRect.height);
                        this.subPageIndex = ((PageInfo) this.pages.get(this.pageIndex)).frameCount - 1;
                        ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;
                        this.subPageStart = false;
                    } else {
                        this.pageFinished = true;
                        this.subPageIndex = 0;
                        this.subPageStart = true;
                    }
                    reload = true;
                } else {
                    this.pageIndex = 0;
                    this.subPageIndex = 0;
                    if (!this.subPageStart) {
                        this.subPageStart = true;
                    } else if (this.pageRect.y < this.viewRect.y) {
                        this.pageAligned = true;
                        this.scrollBackward = false;
                        this.scrollForward = true;
                    } else {
                        this.scrollBackward = true;
                        this.scrollForward = false;
                        this.pageAligned = false;
                    }
                    reload = false;
                }
            }
        } else {
            reload = false;
        }

        String fn = ((PageInfo) this.pages.get(this.pageIndex)).path;

        if (CartoonFileStore.exists(this.activity, fn)) {
            if (reload) {
                byte[] data;
                try {
                    data = CartoonFileStore.readFile(this.activity, fn);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    data = null;
                }

                // A failed read fetches the page the indices have moved to.
                if (data == null) {
                    this.requestPage(this.pageIndex);
                    return;
                }

                this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);
            }
            loaded = true;
        }

        if (loaded) {
            if (this.subPageStart) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                this.showCurrentBitmap();
            } else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                // A reloaded page in panel view gets a fresh pageImage covering the view before
                // the deferred redraw.
                if (reload) {
                    this.pageRect.setX(this.viewRect.x);
                    this.pageRect.setY(this.viewRect.y);
                    this.pageRect.setWidth(this.viewRect.width);
                    this.pageRect.setHeight(this.viewRect.height);

                    Bitmap curBm = this.currentBitmap;
                    BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                    if (this.pageImage != null) {
                        this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                    }
                    this.pageImage = new ImageView(this.activity);
                    this.pageImage.setId(this.nextViewId);
                    this.pageImage.setBackgroundDrawable(bdDrawable);
                    this.pageLayer.addView(this.pageImage);
                    this.currentViewId = this.nextViewId;
                    this.nextViewId = this.nextViewId + 1;
                }

                this.sendUpdateMessage();
            }
        } else {
            this.requestPage(this.pageIndex);
        }
    }

    /**
     * Forward step for scrollMode 0. Unlike stepForward it enters each new page in whole-page view
     * even when the page has panels, and its end test does not exempt inset or aligned pages on
     * the last panel.
     */
    private void stepForwardScroll() {
        boolean loaded = false;
        int idx = this.pageIndex;

        if (this.subPageIndex == ((PageInfo) this.pages.get(idx)).frameCount - 1 && idx == this.pageCount - 1
                || idx == this.pageCount - 1
                && Math.abs(Math.round(this.pageRect.y + this.pageRect.height)
                        - Math.round(this.viewRect.y + this.viewRect.height)) <= 2
                && this.pageAligned
                || this.subPageStart
                && idx == this.pageCount - 1
                && ((PageInfo) this.pages.get(idx)).frameCount == 0
                && (this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold
                && !this.pageAligned) {
            this.pageListener.setLoading(3);
            return;
        }

        // Panel view steps one panel.
        if (!this.subPageStart && this.subPageIndex < ((PageInfo) this.pages.get(idx)).frameCount) {
            this.subPageIndex++;
        }

        boolean reload;
        // After the last panel: move to the next page, whole page first, its mode set by whether
        // it has panels.
        if (this.subPageIndex >= ((PageInfo) this.pages.get(idx)).frameCount && this.subPageIndex > 0) {
            this.scrollProgress = 0.0f;
            this.scrollBackward = false;
            this.scrollForward = true;
            this.pageAligned = false;
            if (!this.skipNext) {
                idx++;
            } else {
                this.skipNext = false;
            }

            if (((PageInfo) this.pages.get(idx)).frameCount > 0) {
                ((PageInfo) this.pages.get(idx)).mode = this.stateScrolling;
            } else {
                ((PageInfo) this.pages.get(idx)).mode = this.stateDefault;
            }

            this.subPageIndex = 0;
            ((PageInfo) this.pages.get(idx)).regionsReady = false;
            this.pageRect.setX(this.viewRect.x);
            this.pageRect.setY(this.viewRect.y);
            this.pageRect.setWidth(this.viewRect.width);
            this.pageRect.setHeight(this.viewRect.height);
            this.subPageStart = true;
            reload = true;
        } else if (this.subPageIndex >= ((PageInfo) this.pages.get(idx)).frameCount && this.subPageIndex == 0) {
            // No panels: a page reaching below the view scrolls down; a non-inset page gives way
            // to the next one; an inset page becomes a finished single page.
            if (Math.round(this.pageRect.y + this.pageRect.height) > Math.round(this.viewRect.y + this.viewRect.height)
                    && this.subPageStart) {
                this.pageAligned = true;
                this.scrollBackward = true;
                this.scrollForward = false;
                reload = false;
            } else if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold) {
                this.scrollProgress = 0.0f;
                this.scrollBackward = false;
                this.scrollForward = true;
                this.pageAligned = false;
                if (!this.skipAdvance) {
                    idx++;
                }

                this.subPageIndex = 0;

                if (((PageInfo) this.pages.get(idx)).frameCount > 0) {
                    ((PageInfo) this.pages.get(idx)).mode = this.stateScrolling;
                } else {
                    ((PageInfo) this.pages.get(idx)).mode = this.stateDefault;
                }

                ((PageInfo) this.pages.get(idx)).regionsReady = false;
                this.pageRect.setX(this.viewRect.x);
                this.pageRect.setY(this.viewRect.y);
                this.pageRect.setWidth(this.viewRect.width);
                this.pageRect.setHeight(this.viewRect.height);
                reload = true;
            } else {
                this.pageFinished = true;
                this.pageAligned = false;
                this.scrollBackward = true;
                this.scrollForward = false;
                ((PageInfo) this.pages.get(idx)).mode = this.stateSinglePage;
                reload = false;
            }
            this.subPageStart = true;
        } else {
            // Still inside the panels: stay in panel view.
            this.subPageStart = false;
            reload = false;
        }

        String fn = ((PageInfo) this.pages.get(idx)).path;

        if (CartoonFileStore.exists(this.activity, fn)) {
            if (reload) {
                byte[] data = null;

                try {
                    data = CartoonFileStore.readFile(this.activity, fn);
                    this.pageIndex++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (data == null) return;

                this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);

                if (this.currentBitmap == null) return;
            }
            loaded = true;
        }

        if (loaded) {
            if (this.subPageStart) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold) {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                this.showCurrentBitmap();
            } else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                this.sendUpdateMessage();
            }
        } else {
            this.pageIndex = idx;
            this.requestPage(idx);
        }
    }

    /**
     * Scales v's work matrix so bm fits viewRect with its aspect ratio kept, and returns bm, or
     * null for null input. Example: 1000 by 1500 into 718 by 1278 gives min(0.718, 0.852) = 0.718.
     * postScale multiplies into whatever the matrix already holds.
     */
    private Bitmap fitBitmapToView(newsImageView v, Bitmap bm) {
        if (bm == null) {
            bm = null;
        } else {
            int nbWidth = bm.getWidth();
            int nbHeight = bm.getHeight();
            float scale1 = this.viewRect.width / nbWidth;
            float scale2 = this.viewRect.height / nbHeight;
            if (!(scale1 < scale2)) {
                scale1 = scale2;
            }

            v.workMatrix.postScale(scale1, scale1);
            v.setScaleType(ImageView.ScaleType.MATRIX);
            v.setBitmaps(bm, null);
            v.invalidate();
        }

        return bm;
    }

    /**
     * Builds the child views for the chosen mode: with no initialData the page layer and four band
     * layers; in displayMode 2 a black-backed image fitted and centred on the screen; in
     * displayMode 3 a zoomable image fitted to the screen width.
     */
    private void initLayers(Context context, RelativeLayout relativeLayout, int width, int height) {
        if (this.initialData == null) {
            // The page layer is added first so the band layers added after it draw over the page;
            // each band has its own full-size layer so its margins can place it anywhere.
            this.pageLayer = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.pageLayer.setLayoutParams(params);
            relativeLayout.addView(this.pageLayer);

            RelativeLayout leftLayer = new RelativeLayout(context);
            leftLayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(leftLayer);
            this.leftBand = new ImageView(context);
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.leftBand.setLayoutParams(leftParams);
            leftLayer.addView(this.leftBand);

            RelativeLayout topLayer = new RelativeLayout(context);
            topLayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(topLayer);
            this.topBand = new ImageView(context);
            RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.topBand.setLayoutParams(topParams);
            topLayer.addView(this.topBand);

            RelativeLayout rightLayer = new RelativeLayout(context);
            rightLayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(rightLayer);
            this.rightBand = new ImageView(context);
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.rightBand.setLayoutParams(rightParams);
            rightLayer.addView(this.rightBand);

            RelativeLayout bottomLayer = new RelativeLayout(context);
            bottomLayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(bottomLayer);
            this.bottomBand = new ImageView(context);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.bottomBand.setLayoutParams(bottomParams);
            bottomLayer.addView(this.bottomBand);
        } else if (this.displayMode == 2) {
            // The displayMode 2 fit uses screenBounds, which attachContext fills through
            // setupBounds before calling this.
            Bitmap decodeBitmap = this.player.decodeBitmap(this.initialData, 0, this.initialData.length);
            this.staticView = new newsImageView(context, width, height, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            this.staticView.setScaleType(ImageView.ScaleType.MATRIX);
            this.staticView.setBackgroundColor(Color.BLACK);
            this.staticView.setLayoutParams(layoutParams);
            int bmWidth = decodeBitmap.getWidth();
            int bmHeight = decodeBitmap.getHeight();
            float scale = this.screenBounds.width / bmWidth;
            float scaleY = this.screenBounds.height / bmHeight;
            if (!(scale < scaleY)) {
                scale = scaleY;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, bmWidth, bmHeight, matrix, true);

            float[] values = new float[9];
            this.staticView.displayMatrix.getValues(values);
            // Maps the corners (0, 0) and (width, height) through displayMatrix by hand: x' = a x
            // + b y + tx and y' = c x + d y + ty, so the zero terms leave only the translation.
            float left = values[0] * 0.0f + values[1] * 0.0f + values[2];
            float top = values[3] * 0.0f + values[4] * 0.0f + values[5];
            float right = values[0] * scaledBitmap.getWidth() + values[1] * 0.0f + values[2];
            float bottom = values[5] + (values[3] * 0.0f + values[4] * scaledBitmap.getHeight());
            float cx = this.screenBounds.width / 2.0f;
            float cy = this.screenBounds.height / 2.0f;
            // Shifts the mapped box so its centre lands on the screen centre.
            this.staticView.displayMatrix.postTranslate(cx - ((right - left) / 2.0f + left), cy - ((bottom - top) / 2.0f + top));
            this.staticView.setBitmaps(scaledBitmap, decodeBitmap);
            relativeLayout.addView(this.staticView);
        } else if (this.displayMode == 3) {
            this.currentBitmap = this.player.decodeBitmap(this.initialData, 0, this.initialData.length);
            this.pageRect.setY(0.0f);
            this.pageRect.setX(0.0f);

            float scaleW;
            Configuration conf = this.getResources().getConfiguration();
            if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Scales so the bitmap width equals the screen width, using screenHeight as that
                // width in landscape: an 800 wide bitmap on a 720 wide portrait screen gets 0.9.
                scaleW = this.screenHeight * 1.0f / this.currentBitmap.getWidth();
                this.pageRect.setWidth(this.screenHeight);
            } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                scaleW = this.screenWidth * 1.0f / this.currentBitmap.getWidth();
                this.pageRect.setWidth(this.screenWidth);
            } else {
                scaleW = 0.0f;
            }

            this.pageRect.setHeight(this.currentBitmap.getHeight() * scaleW);
            this.zoomView = new newsImageView(this.activity, this.screenWidth, this.screenHeight, null);
            this.zoomView.setBackgroundColor(Color.BLACK);
            this.zoomView.setBitmaps(this.currentBitmap, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.screenWidth, this.screenHeight);
            this.zoomView.setScaleType(ImageView.ScaleType.MATRIX);
            this.zoomView.setLayoutParams(layoutParams);
            this.zoomView.setDoubleTapEnabled(true);
            this.zoomView.setCenterOnRelease(false);
            this.zoomView.workMatrix.setScale(scaleW, scaleW);

            // Center the page vertically when it is shorter than the screen
            if (this.pageRect.getHeight() < this.screenHeight) {
                float[] values = new float[9];
                this.zoomView.workMatrix.getValues(values);
                float top = values[3] * 0.0f + values[4] * 0.0f + values[5];
                float right = values[0] * this.currentBitmap.getWidth() + values[1] * 0.0f + values[2];
                float bottom = values[5] + (values[3] * 0.0f + values[4] * this.currentBitmap.getHeight());
                float xDiff = (right - this.screenWidth) / 2.0f;
                float yDiff = (bottom - this.screenHeight) / 2.0f;
                this.zoomView.workMatrix.postTranslate(-xDiff, -yDiff);
            }

            // The display matrix starts as a copy of the prepared work matrix.
            this.zoomView.displayMatrix.set(this.zoomView.workMatrix);
            relativeLayout.addView(this.zoomView);
            // Dropped after use so the bytes are decoded only once.
            this.initialData = null;
        }
    }

    /**
     * Replaces any overlay with a full-screen zoomable view of bm fitted to viewRect and centred
     * on the screen, hiding pageImage while it shows. A null bm leaves the new view unattached and
     * overlayShown unchanged.
     */
    private void showOverlay(Bitmap bm) {
        if (this.overlayView != null) {
            removeView(this.overlayView);
        }

        this.overlayView = new newsImageView(this.activity, (int) this.screenBounds.width, (int) this.screenBounds.height, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) this.screenBounds.width, (int) this.screenBounds.height);
        this.overlayView.setScaleType(ImageView.ScaleType.MATRIX);
        this.overlayView.setBackgroundColor(Color.BLACK);
        this.overlayView.setLayoutParams(params);
        this.overlayView.setCenterOnRelease(true);
        this.overlayView.setDoubleTapEnabled(true);
        Bitmap fitted = this.fitBitmapToView(this.overlayView, bm);
        if (fitted != null) {
            this.overlayShown = true;
            this.pageImage.setVisibility(View.GONE);
            addView(this.overlayView);
            float[] values = new float[9];
            this.overlayView.workMatrix.getValues(values);
            // Mapped right and bottom edges of the fitted image; half of each overflow past the
            // screen becomes the centring shift. Example: width 1000 at 0.718 ends at 718 on a 720
            // screen, so xDiff is -1 and the image moves 1 pixel right.
            float right = values[0] * fitted.getWidth() + values[1] * 0.0f + values[2];
            float skew = values[3] * fitted.getWidth();
            float scaleY = values[4];
            float bottom = fitted.getHeight() * scaleY + skew + values[5];
            float xDiff = (right - this.screenBounds.width) / 2.0f;
            float yDiff = (bottom - this.screenBounds.height) / 2.0f;
            this.overlayView.workMatrix.postTranslate(-xDiff, -yDiff);
            this.overlayView.displayMatrix.set(this.overlayView.workMatrix);
            this.overlayView.invalidate();
            this.overlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits photo into viewRect, writes the result to pageRect and rebuilds regions from the page's
     * frame rectangles at the same scale. Example: 1000 by 1500 in (1, 1, 718, 1278) gives 0.718,
     * pageRect (1, 101.5, 718, 1077), and frame (100, 200, 300, 400) becomes (71.8, 143.6, 215.4,
     * 287.2) from pageRect's corner. A null photo changes nothing.
     */
    private void computeRegions_1(Bitmap photo, int page) {
        if (photo == null) return;

        int nbWidth = photo.getWidth();
        int nbHeight = photo.getHeight();
        float scale1 = this.viewRect.width / nbWidth;
        float scale2 = this.viewRect.height / nbHeight;
        if (!(scale1 < scale2)) {
            scale1 = scale2;
        }

        this.pageRect.setX(this.viewRect.x + (this.viewRect.width - photo.getWidth() * scale1) / 2.0f);
        this.pageRect.setY(this.viewRect.y + (this.viewRect.height - photo.getHeight() * scale1) / 2.0f);
        this.pageRect.setWidth(photo.getWidth() * scale1);
        this.pageRect.setHeight(scale1 * photo.getHeight());
        // Both factors equal scale1, since pageRect was just set from it.
        float scaleX = this.pageRect.getWidth() / nbWidth;
        float scaleY = this.pageRect.getHeight() / nbHeight;
        int nbRegions = ((PageInfo) this.pages.get(page)).frameCount;
        if (this.regions.size() > 0) {
            this.regions.removeAllElements();
        }

        // frameCount entries are read from frames, so frames must hold at least that many.
        for (int i = 0; i < nbRegions; i++) {
            PageRegion pgRect = new PageRegion();
            PageRegion srcRect = ((FrameData) ((PageInfo) this.pages.get(page)).frames.get(i)).rect;
            pgRect.setX(srcRect.getX() * scaleX);
            pgRect.setY(srcRect.getY() * scaleY);
            pgRect.setWidth(srcRect.getWidth() * scaleX);
            pgRect.setHeight(srcRect.getHeight() * scaleY);
            this.regions.add(pgRect);
        }
    }

    /**
     * For an ImageView whose image drawable is a BitmapDrawable, clears the background and passes
     * that bitmap to player.recycleBitmap; any other view is left alone.
     */
    private void recycleView(ImageView v) {
        if (v != null && v.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) v.getDrawable();
            v.setBackgroundDrawable(null);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            this.player.recycleBitmap(bitmap);
        }
    }

    /**
     * Package-level bridge so code outside this class can run the private loadPageAt on a given
     * instance.
     */
    static void access$1200(P2fInnerComicPlayer player, int page) {
        player.loadPageAt(page);
    }

    /**
     * Package-level bridge to the private showOverlay.
     */
    static void access$1300(P2fInnerComicPlayer player, Bitmap bitmap) {
        player.showOverlay(bitmap);
    }

    /**
     * Crops the current panel from bm using the panel's unscaled frame rectangle and scales it to
     * target's size. Left and top clamp at 0 and the size at the bitmap edge: a 300 wide panel at
     * x 900 in a 1000 wide bitmap is cut to 100 wide, while the scale still uses 300.
     */
    private void setClipBitmap(newsImageView v, PageRegion target, Bitmap bm) {
        PageRegion data = ((FrameData) ((PageInfo) this.pages.get(this.pageIndex)).frames.get(this.subPageIndex)).rect;

        if (data != null) {
            int outWidth = (int) data.width;
            int outHeight = (int) data.height;
            float scaleW = target.width / outWidth;
            float scaleH = target.height / outHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);

            int left = Math.max(0, (int) data.x);
            int top = Math.max(0, (int) data.y);

            v.setBitmaps(Bitmap.createBitmap(bm, left, top, Math.min(outWidth, bm.getWidth() - left),
                    Math.min(outHeight, bm.getHeight() - top), matrix, true), null);
        }
    }

    // Lays out the four black bands around the visible region and animates them towards the new bounds
    private void layoutBands_1(PageRegion imgRect, PageRegion bounds) {
        PageRegion leftRect = new PageRegion();
        PageRegion topRect = new PageRegion();
        PageRegion rightRect = new PageRegion();
        PageRegion bottomRect = new PageRegion();
        Bitmap tmpBm = this.currentBitmap;
        // Side margin that centres imgRect horizontally on the screen.
        float edge1 = (this.screenBounds.getWidth() - imgRect.getWidth()) / 2.0f;

        // Clamps imgRect's height to the view in place; callers pass displayRect, so that field
        // changes too.
        if (imgRect.getHeight() > this.viewRect.height) {
            imgRect.setHeight(this.viewRect.height);
        }
        // Top and bottom margin that centres imgRect vertically.
        float edge2 = (this.screenBounds.getHeight() - imgRect.getHeight()) / 2.0f;
        topRect.setX(0.0f);
        topRect.setY(0.0f);
        topRect.setWidth(this.screenBounds.getWidth());
        topRect.setHeight(edge2);
        this.topBand.setBackgroundColor(Color.BLACK);

        // Start coordinates are truncated and end coordinates pushed up by one for positive
        // fractions, so each band covers its edge pixels rather than leaving a one-pixel gap.
        float tmpX1 = topRect.getX();
        if (tmpX1 > (int) tmpX1) {
            tmpX1 = (int) tmpX1;
        }
        float tmpY1 = topRect.getY();
        if (tmpY1 > (int) tmpY1) {
            tmpY1 = (int) tmpY1;
        }
        float xRight = topRect.getWidth() + tmpX1;
        if (xRight > (int) xRight) {
            xRight += 1.0f;
        }
        float tmpY2 = topRect.getHeight() + tmpY1;
        if (tmpY2 > (int) tmpY2) {
            tmpY2 += 1.0f;
        }

        this.topBand.layout((int) tmpX1, (int) tmpY1, (int) xRight, (int) tmpY2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (xRight - tmpX1), (int) (tmpY2 - tmpY1));
        layoutParams.setMargins((int) tmpX1, (int) tmpY1, 0, 0);
        this.topBand.setLayoutParams(layoutParams);

        // The top band scales about its top edge to the new margin. Example: on a 1280 high screen
        // with a 100 pixel band and bounds 1000 high, the target is 140, so the factor is 1.4.
        float scaleY2 = (this.screenBounds.getHeight() - bounds.getHeight()) / 2.0f / topRect.getHeight();
        ScaleAnimation scaleAnim2 = new ScaleAnimation(1.0f, 1.0f, 1.0f, scaleY2, 1, 0.5f, 1, 0.0f);
        scaleAnim2.setDuration((long) this.animDuration);
        this.topBand.setAnimation(scaleAnim2);
        scaleAnim2.setFillAfter(true);

        leftRect.setX(0.0f);
        leftRect.setY(edge2);
        leftRect.setWidth(edge1);
        leftRect.setHeight(imgRect.getHeight());
        this.leftBand.setBackgroundColor(Color.BLACK);

        tmpX1 = leftRect.getX();
        if (tmpX1 > (int) tmpX1) {
            tmpX1 = (int) tmpX1;
        }
        tmpY1 = leftRect.getY();
        if (tmpY1 > (int) tmpY1) {
            tmpY1 = (int) tmpY1;
        }
        xRight = leftRect.getWidth() + tmpX1;
        if (xRight > (int) xRight) {
            xRight += 1.0f;
        }
        tmpY2 = leftRect.getHeight() + tmpY1;
        if (tmpY2 > (int) tmpY2) {
            tmpY2 += 1.0f;
        }

        this.leftBand.layout((int) tmpX1, (int) tmpY1, (int) xRight, (int) tmpY2);
        layoutParams = new RelativeLayout.LayoutParams((int) (xRight - tmpX1), (int) (tmpY2 - tmpY1));
        layoutParams.setMargins((int) tmpX1, (int) tmpY1, 0, 0);
        this.leftBand.setLayoutParams(layoutParams);

        // The left band scales from its left edge to the new side margin and about its centre to
        // the new height; targets are symmetric margins, so the bands frame bounds only when it is
        // centred on the screen.
        float scaleX3 = (this.screenBounds.getWidth() - bounds.getWidth()) / 2.0f / leftRect.getWidth();
        float scaleY3 = bounds.getHeight() / leftRect.getHeight();
        ScaleAnimation scaleAnim3 = new ScaleAnimation(1.0f, scaleX3, 1.0f, scaleY3, 1, 0.0f, 1, 0.5f);
        scaleAnim3.setDuration((long) this.animDuration);
        this.leftBand.setAnimation(scaleAnim3);
        scaleAnim3.setFillAfter(true);

        rightRect.setX(imgRect.getWidth() + edge1);
        rightRect.setY(edge2);
        rightRect.setWidth(edge1);
        rightRect.setHeight(imgRect.getHeight());
        this.rightBand.setBackgroundColor(Color.BLACK);

        tmpX1 = rightRect.getX();
        if (tmpX1 > (int) tmpX1) {
            tmpX1 = (int) tmpX1;
        }
        tmpY1 = rightRect.getY();
        if (tmpY1 > (int) tmpY1) {
            tmpY1 = (int) tmpY1;
        }
        xRight = rightRect.getWidth() + tmpX1;
        if (xRight > (int) xRight) {
            xRight += 1.0f;
        }
        tmpY2 = rightRect.getHeight() + tmpY1;
        if (tmpY2 > (int) tmpY2) {
            tmpY2 += 1.0f;
        }

        this.rightBand.layout((int) tmpX1, (int) tmpY1, (int) xRight, (int) tmpY2);
        layoutParams = new RelativeLayout.LayoutParams((int) (xRight - tmpX1), (int) (tmpY2 - tmpY1));
        layoutParams.setMargins((int) tmpX1, (int) tmpY1, 0, 0);
        this.rightBand.setLayoutParams(layoutParams);

        float scaleX4 = (this.screenBounds.getWidth() - bounds.getWidth()) / 2.0f / rightRect.getWidth();
        float scaleY4 = bounds.getHeight() / rightRect.getHeight();
        // The right band pivots on its right edge and its vertical centre.
        ScaleAnimation scaleAnim4 = new ScaleAnimation(1.0f, scaleX4, 1.0f, scaleY4, 1, 1.0f, 1, 0.5f);
        scaleAnim4.setDuration((long) this.animDuration);
        this.rightBand.setAnimation(scaleAnim4);
        scaleAnim4.setFillAfter(true);

        bottomRect.setX(0.0f);
        bottomRect.setY(imgRect.getHeight() + edge2);
        bottomRect.setWidth(this.screenBounds.getWidth());
        bottomRect.setHeight(edge2);
        this.bottomBand.setBackgroundColor(Color.BLACK);

        tmpX1 = bottomRect.getX();
        if (tmpX1 > (int) tmpX1) {
            tmpX1 = (int) tmpX1;
        }
        // The bottom band starts one pixel higher and ends up to two lower, overlapping the page
        // edge.
        tmpY1 = bottomRect.getY();
        if (tmpY1 > (int) tmpY1) {
            tmpY1 = (int) tmpY1 - 1;
        }
        xRight = bottomRect.getWidth() + tmpX1;
        if (xRight > (int) xRight) {
            xRight += 1.0f;
        }
        tmpY2 = bottomRect.getHeight() + tmpY1;
        if (tmpY2 > (int) tmpY2) {
            tmpY2 += 2.0f;
        }

        this.bottomBand.layout((int) tmpX1, (int) tmpY1, (int) xRight, (int) tmpY2);
        layoutParams = new RelativeLayout.LayoutParams((int) (xRight - tmpX1), (int) (tmpY2 - tmpY1));
        layoutParams.setMargins((int) tmpX1, (int) tmpY1, 0, 0);
        this.bottomBand.setLayoutParams(layoutParams);

        float scaleY5 = (this.screenBounds.getHeight() - bounds.getHeight()) / 2.0f / bottomRect.getHeight();
        // The bottom band scales about its bottom edge.
        ScaleAnimation scaleAnim5 = new ScaleAnimation(1.0f, 1.0f, 1.0f, scaleY5, 1, 0.5f, 1, 1.0f);
        scaleAnim5.setDuration((long) this.animDuration);
        this.bottomBand.setAnimation(scaleAnim5);
        scaleAnim5.setFillAfter(true);
        // All four start together; the completion listener sits on the bottom band's animation
        // only, with the bitmap captured at the start of this call.
        scaleAnim2.startNow();
        scaleAnim3.startNow();
        scaleAnim4.startNow();
        scaleAnim5.startNow();
        scaleAnim5.setAnimationListener(new AnimationDoneListener(this, tmpBm));
    }

    /**
     * Routes by pointer count; both handlers return false, so this always returns false and
     * onTouchEvent goes on to its tap zones.
     */
    private boolean handleTouch(MotionEvent event) {
        boolean z;
        switch (event.getPointerCount()) {
            case 1:
                z = handleSingleTouch(event);
                break;
            case 2:
                z = handleMultiTouch(event);
                break;
            default:
                z = false;
                break;
        }
        return z;
    }

    /**
     * Shows the current panel, cropped from currentBitmap, in a full-screen zoomable view placed
     * where the panel sits on the page. subPageIndex is clamped into the regions list first, so 5
     * with 3 regions becomes 2; without regions nothing is shown.
     */
    private void showPreviewOverlay(Bitmap bm) {
        if (this.regions == null || this.regions.size() <= 0) return;

        this.subPageIndex = Math.max(0, Math.min(this.subPageIndex, this.regions.size() - 1));
        PageRegion pgRect = (PageRegion) this.regions.get(this.subPageIndex);

        if (this.previewView != null) {
            removeView(this.previewView);
        }

        this.previewView = new newsImageView(this.activity, (int) this.screenBounds.width, (int) this.screenBounds.height, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) this.screenBounds.width, (int) this.screenBounds.height);
        this.previewView.setScaleType(ImageView.ScaleType.MATRIX);
        this.previewView.setBackgroundColor(Color.BLACK);
        this.previewView.setLayoutParams(params);
        this.previewView.setCenterOnRelease(true);
        this.previewView.setDoubleTapEnabled(true);
        this.setClipBitmap(this.previewView, pgRect, this.currentBitmap);
        // Inserted at child index 5, after the page layer and four band layers, so it covers them.
        addView(this.previewView, 5);
        this.overlayShown = true;
        // The two negations cancel: the image moves by the panel's truncated screen offset, so
        // region x 71.8 on pageRect x 1 moves it 72 pixels right.
        float xOffset = -(int) (pgRect.x + this.pageRect.x);
        float yOffset = -(int) (pgRect.y + this.pageRect.y);
        this.previewView.workMatrix.postTranslate(-xOffset, -yOffset);
        this.previewView.displayMatrix.set(this.previewView.workMatrix);
        this.previewView.invalidate();
        this.previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Package-level bridge to the private showPreviewOverlay.
     */
    static void access$1700(P2fInnerComicPlayer player, Bitmap bitmap) {
        player.showPreviewOverlay(bitmap);
    }

    /**
     * Single-pointer gestures: a second down while a tap is queued cancels it as a double tap, an
     * up without movement queues a tap for the double-tap timeout, and an up after movement counts
     * as a fling when its horizontal speed is high enough. It always returns false.
     */
    private boolean handleSingleTouch(MotionEvent event) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        this.velocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.tapRunnable != null) {
                    removeCallbacks(this.tapRunnable);
                    this.tapRunnable = null;
                    this.doubleTapDetected = true;
                } else {
                    this.tapPending = true;
                }
                this.downX = x;
                this.downY = y;
                break;

            case MotionEvent.ACTION_UP:
                if (this.doubleTapDetected) {
                    if (x < this.screenWidth / 3) {

                    } else if (x > this.screenWidth / 3) {

                    }
                    this.fastFlingMode = false;
                } else if (this.tapPending) {
                    if (this.tapRunnable == null) {
                        this.tapRunnable = new TapRunnable(this);
                    }
                    postDelayed(this.tapRunnable, ViewConfiguration.getDoubleTapTimeout());
                } else {
                    // Velocity in pixels per second; fastFlingMode raises the threshold from 800
                    // to 1800.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float vel = this.velocityTracker.getXVelocity();
                    int threshold = this.fastFlingMode ? 1800 : 800;

                    if (Math.abs(vel) > threshold) {
                        this.fastFlingMode = false;

                        // Only in scrollMode 0: a rightward fling goes back a page and a leftward
                        // one forward, both ending on panel 0.
                        if (x > this.downX) {
                            if (this.scrollMode == 0) {
                                this.swipeBackward();
                                this.subPageIndex = 0;
                            }
                        } else if (this.scrollMode == 0) {
                            this.swipeForward();
                            this.subPageIndex = 0;
                        }
                    }
                }

                // Every up ends the gesture, so the fling branch runs only when a move past the
                // slop had already cleared tapPending.
                this.doubleTapDetected = false;
                this.tapPending = false;

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement beyond the system touch slop on either axis cancels the double tap and
                // any pending single tap.
                int slop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
                boolean moved = Math.abs(this.downX - x) > slop || Math.abs(this.downY - y) > slop;

                if (moved) {
                    this.doubleTapDetected = false;
                }
                if (this.tapPending && moved) {
                    if (this.tapRunnable != null) {
                        removeCallbacks(this.tapRunnable);
                        this.tapRunnable = null;
                    }
                    this.tapPending = false;
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Computes the next vertical scroll step for a zoomed page and posts it: what 2 going back,
     * what 3 going forward. Does nothing unless zoomActive.
     */
    private void animateScroll(Bitmap bm) {
        if (this.zoomActive) {
            if (this.scrollBackward) {
                // Going back one step; when less than a full step remains only the remainder
                // scrolls. Example: progress 1.6 drops to 0.6, so the step is 0.6 of 852 = 511.2
                // pixels and progress clamps to 1.
                this.scrollProgress = this.scrollProgress - 1.0f;
                if (this.scrollProgress < 1.0f) {
                    this.scrollStep = this.viewRect.height * 2.0f / 3.0f * this.scrollProgress;
                    this.scrollProgress = 1.0f;
                } else {
                    this.scrollStep = this.viewRect.height * 2.0f / 3.0f;
                }

                try {
                    Message msg = new Message();
                    msg.what = 2;
                    this.messageHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Going forward; past maxOffset only the remainder scrolls. Example: baseOffset
                // and maxOffset 1.3 with progress 1.0 give 2.0, so the step is 852 × (1 − 2.0 +
                // 1.3) = 255.6 pixels and progress clamps to 1.3.
                this.scrollProgress = this.scrollProgress + 1.0f;
                if (this.scrollProgress > this.maxOffset) {
                    this.scrollStep = this.viewRect.height * 2.0f / 3.0f * (1.0f - this.scrollProgress + this.baseOffset);
                    this.scrollProgress = this.baseOffset;
                } else {
                    this.scrollStep = this.viewRect.height * 2.0f / 3.0f;
                }

                try {
                    Message msg = new Message();
                    msg.what = 3;
                    this.messageHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores downloaded bytes for downloadIndex: version 1.1 data is split by parsePageBundle,
     * other data is written whole to the page's path. Then what 6 is posted with
     * downloadPageIndex, also after a failed write; a successful raw write during a navigation
     * call posts nothing.
     */
    private void savePageData(byte[] data) {
        if (this.player.header.majorVersion == 1 && this.player.header.minorVersion == 1) {
            this.parsePageBundle(data);
        } else {
            String fn = ((PageInfo) this.pages.get(this.downloadIndex)).path;
            try {
                CartoonFileStore.writeFile(this.activity, fn, data);
                if (this.navigatingInternally) {
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("downloadPageIndex", this.downloadIndex);
            msg.what = 6;
            msg.setData(bundle);
            this.messageHandler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A lifting second pointer makes the next fling need the higher speed; it always returns
     * false.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            this.fastFlingMode = true;
        }
        return false;
    }

    /**
     * For the page on screen, reads and decodes it, refreshes the layout and queues the neighbour
     * in the reading direction. For any other page, it only queues the neighbour. maxPageIndex
     * keeps the highest page queued and is reported through onPageChanged.
     */
    private void loadPageAt(int pageNum) {
        if (this.pages == null || this.pages.size() == 0) return;

        String fn = ((PageInfo) this.pages.get(pageNum)).path;

        // The page on screen is read and decoded now; in panel view it also gets a fresh pageImage
        // set to GONE.
        if (pageNum == this.pageIndex) {
            byte[] data;
            if (this.useAlternateSource) {
                data = CartoonFileStore.readAltFile(this.activity, ((PageInfo) this.pages.get(pageNum)).altPath);
            } else {
                try {
                    data = CartoonFileStore.readFile(this.activity, fn);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    data = null;
                }
            }

            if (data == null) return;

            this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);

            if (!this.subPageStart) {
                Bitmap tmpBm = this.currentBitmap;
                BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), tmpBm);
                if (this.pageImage != null) {
                    this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                }
                this.pageImage = new ImageView(this.activity);
                this.pageImage.setId(this.nextViewId);
                this.pageImage.setBackgroundDrawable(bdDrawable);
                this.pageLayer.addView(this.pageImage);
                this.currentViewId = this.nextViewId;
                this.nextViewId = this.nextViewId + 1;
                this.pageImage.setVisibility(View.GONE);
            }

            // Queues the neighbour in the reading direction, so page 4 going forward queues 5. If
            // that page is not queued yet, the current page's entry is dropped and the neighbour
            // appended; the player is stopped first and started again if it is not playing
            // afterwards.
            if (!this.loading) {
                if (this.goingBack) {
                    this.targetPage = pageNum - 1;
                } else {
                    this.targetPage = pageNum + 1;
                }

                this.player.setPlaying(false);
                this.loading = true;
                boolean found = false;

                for (int ii = 0; ii < this.history.size(); ii++) {
                    if (((HistoryEntry) this.history.get(ii)).pageIndex == this.targetPage) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    HistoryEntry entry = new HistoryEntry();
                    entry.setPageIndex(this.targetPage);

                    for (int iii = 0; iii < this.history.size(); iii++) {
                        if (((HistoryEntry) this.history.get(iii)).pageIndex == pageNum) {
                            this.history.remove(iii);
                            break;
                        }
                    }

                    this.history.add(entry);
                }

                if (!this.player.isPlaying()) {
                    this.downloadIdle = false;
                    this.player.setPlaying(true);
                }
            }

            // refreshLayout redraws with the new bitmap; only then are loading and navigating
            // cleared and loading state 2 reported.
            this.refreshLayout();

            this.loading = false;
            this.navigating = false;
            this.pageListener.setLoading(2);
        } else if (!this.loading) {
            this.totalPages = this.player.getTotalPages();
            this.player.setPlaying(false);

            if (this.targetPage < this.totalPages && this.targetPage > 0) {
                if (this.goingBack) {
                    this.targetPage = pageNum - 1;
                } else {
                    this.targetPage = pageNum + 1;
                }

                boolean found = false;

                for (int ii = 0; ii < this.history.size(); ii++) {
                    if (((HistoryEntry) this.history.get(ii)).pageIndex == this.targetPage) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    HistoryEntry entry = new HistoryEntry();
                    entry.setPageIndex(this.targetPage);

                    for (int iii = 0; iii < this.history.size(); iii++) {
                        if (((HistoryEntry) this.history.get(iii)).pageIndex == pageNum) {
                            this.history.remove(iii);
                            break;
                        }
                    }

                    this.history.add(entry);
                }

                if (!this.player.isPlaying()) {
                    this.downloadIdle = false;
                    this.player.setPlaying(true);
                }
            }
        }

        // maxPageIndex only grows.
        this.maxPageIndex = Math.max(this.targetPage, this.maxPageIndex);
        if (this.callback != null) {
            this.callback.onPageChanged(this.maxPageIndex, this.pageCount);
        }
    }

    /**
     * Ends a single page without panels: enables scrolling, posts what 5, and going forward clears
     * transitioning. Pages with panels do nothing here.
     */
    private void onPageEnd(Bitmap bm) {
        if (((PageInfo) this.pages.get(this.pageIndex)).frameCount == 0) {
            this.zoomActive = true;

            try {
                Message msg = new Message();
                msg.what = 5;
                this.messageHandler.sendMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (this.goingForward) {
                this.transitioning = false;
            }
        }
    }

    /**
     * Asks for a page not on disk: reports loading state 1, or 2 when a request is already
     * pending, blocks forward navigation through navigating, and puts the page at the front of
     * history unless it is already queued, so preloadNext takes it next.
     */
    private void requestPage(int pageNo) {
        if (this.navigating) {
            this.pageListener.setLoading(2);
        } else {
            this.pageListener.setLoading(1);
        }

        this.navigating = true;
        this.targetPage = pageNo;
        boolean found = false;

        for (int i = 0; i < this.history.size(); i++) {
            if (((HistoryEntry) this.history.get(i)).pageIndex == pageNo) {
                found = true;
                break;
            }
        }

        if (!found) {
            HistoryEntry entry = new HistoryEntry();
            entry.setPageIndex(this.targetPage);
            this.history.insertElementAt(entry, 0);
            this.downloadIdle = false;
        }
        if (!this.player.isPlaying()) {
            this.player.setPlaying(true);
        }
    }

    /**
     * A page switch resets pageFinished and posts what 0.
     */
    private void onPageSwitched(Bitmap bm) {
        this.pageFinished = false;
        try {
            Message msg = new Message();
            msg.what = 0;
            this.messageHandler.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a new scrollMode to the page on screen. Whole page, mode 2: a page still to be read,
     * with several panels in default mode or inset without panels, moves on through navigateNext;
     * otherwise it is laid out again with player.started cleared.
     */
    private void handleModeChange(int newMode) {
        if (this.subPageStart) {
            if (newMode == 2) {
                int frameCnt = ((PageInfo) this.pages.get(this.pageIndex)).frameCount;
                if (!this.pageAligned
                        && (frameCnt > 1 && ((PageInfo) this.pages.get(this.pageIndex)).mode == this.stateDefault
                        || frameCnt == 0 && (this.pageRect.x - this.viewRect.x) / this.viewRect.width > this.swipeThreshold)) {
                    this.navigateNext();
                } else {
                    this.player.started = false;
                    this.relayoutPages();
                }
            } else if (this.pageAligned && newMode == 1) {
                if (this.pageIndex >= 0) {
                    this.pageIndex--;
                }
                this.pageAligned = false;
                this.player.started = false;

                if (this.pageCount > 0) {
                    this.navigateNext();
                    this.player.started = true;
                }
            } else {
                this.player.started = false;
                this.relayoutPages();
            }
        } else if (newMode == 1) {
            if (this.pageIndex > -1) {
                this.pageIndex--;
            }
            this.navigateNext();
        }
    }

    /**
     * Fits the current bitmap into viewRect and replaces pageImage at that rect. Animates the
     * bands from the old displayRect to the page and notifies onFrameLoaded. Leaves pageAligned
     * false and marks the page's regions stale.
     */
    final void applyCurrentPage_1() {
        if (this.pages.size() == 0) return;

        Bitmap tmpBm = this.currentBitmap;

        // A landscape page wider than tall uses the whole screen instead of the centred column.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && tmpBm != null
                && tmpBm.getWidth() > tmpBm.getHeight()) {
            this.viewRect.setX(1.0f);
            this.viewRect.setY(1.0f);
            this.viewRect.setWidth(this.screenBounds.getWidth() - 2.0f);
            this.viewRect.setHeight(this.screenBounds.getHeight() - 2.0f);
            this.displayRect.setX(this.viewRect.getX());
            this.displayRect.setY(this.viewRect.getY());
            this.displayRect.setWidth(this.viewRect.getWidth());
            this.displayRect.setHeight(this.viewRect.getHeight());
        }

        // Needs currentBitmap. Picks the smaller fit factor; for 1000 by 1500 in 718 by 1278 that
        // is the width factor 0.718, and only that case rescales edgeOffset.
        float scale1 = this.viewRect.width / tmpBm.getWidth();
        float scale2 = this.viewRect.height / tmpBm.getHeight();
        if (scale1 < scale2) {
            this.zoomActive = true;
            this.fitHeight = false;
            this.edgeOffset = this.edgeOffset * scale1;
        } else {
            this.zoomActive = true;
            this.fitHeight = true;
            scale1 = scale2;
        }

        this.pageRect.setX(this.viewRect.x + (this.viewRect.width - tmpBm.getWidth() * scale1) / 2.0f);
        this.pageRect.setY(this.viewRect.y + (this.viewRect.height - tmpBm.getHeight() * scale1) / 2.0f);
        this.pageRect.setWidth(tmpBm.getWidth() * scale1);
        this.pageRect.setHeight(scale1 * tmpBm.getHeight());
        this.pageAligned = false;
        ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;

        // The old image is found by its id and removed before the new one takes the next id.
        if (this.pageImage != null) {
            this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
            this.pageImage = null;
        }

        this.pageImage = new ImageView(this.activity);
        this.pageImage.setId(this.nextViewId);
        BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), tmpBm);
        this.pageLayer.addView(this.pageImage);
        this.currentViewId = this.nextViewId;
        this.nextViewId = this.nextViewId + 1;
        float pleft = this.pageRect.getX();
        float ptop = this.pageRect.getY();
        float pright = this.pageRect.getWidth() + pleft;
        float pbottom = this.pageRect.getHeight() + ptop;
        RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams((int) this.pageRect.getWidth(), (int) this.pageRect.getHeight());
        layoutparam.setMargins((int) pleft, (int) ptop, 0, 0);
        this.pageImage.setLayoutParams(layoutparam);
        this.pageImage.layout((int) pleft, (int) ptop, (int) pright, (int) pbottom);
        this.pageImage.setBackgroundDrawable(bdDrawable);
        this.transitioning = false;

        // On the first page going forward the bands start at their end state, so they do not
        // visibly move.
        if (this.pageIndex == 0 && this.goingForward) {
            this.displayRect.setX(this.pageRect.getX());
            this.displayRect.setY(this.pageRect.getY());
            this.displayRect.setWidth(this.pageRect.getWidth());
            this.displayRect.setHeight(this.pageRect.getHeight());
        }

        // The bands animate from the old displayRect before it is overwritten with pageRect.
        this.layoutBands_1(this.displayRect, this.pageRect);

        this.displayRect.setX(this.pageRect.getX());
        this.displayRect.setY(this.pageRect.getY());
        this.displayRect.setWidth(this.pageRect.getWidth());
        this.displayRect.setHeight(this.pageRect.getHeight());

        if (this.needsRelayout) {
            this.needsRelayout = false;
        }

        this.currentState = this.buildCurrentState_1();

        if (this.callback != null) {
            this.callback.onFrameLoaded(this.currentState, this.pageIndex);
        }
    }

    /**
     * Snapshot for the fitted whole page with rotation 0; like buildPageState_1 it needs a
     * non-empty page list.
     */
    private FrameInfo buildCurrentState_1() {
        FrameInfo frame = new FrameInfo();
        RectF srcRectF = new RectF();
        srcRectF.left = this.pageRect.x;
        srcRectF.top = this.pageRect.y;
        srcRectF.right = this.pageRect.x + this.pageRect.width;
        srcRectF.bottom = this.pageRect.y + this.pageRect.height;
        frame.setSrcRect(srcRectF);

        frame.setRotation(0);
        int index = this.getCurrentIndex();
        Vector rect = this.getPages();

        frame.setOffsetX(((PageInfo) rect.get(index)).offsetX);
        frame.setOffsetY(((PageInfo) rect.get(index)).offsetY);
        frame.setZOrder(((PageInfo) rect.get(index)).zOrder);
        frame.setDuration(((PageInfo) rect.get(index)).duration);
        frame.setDelay(((PageInfo) rect.get(index)).id);
        frame.setFrameIndex(((PageInfo) rect.get(index)).frameIndex);
        frame.setBitmap(this.currentBitmap);

        return frame;
    }

    /**
     * Removes previewView unless the reader is at the very start going back in panel view, or on
     * the last panel of the last page going forward; previewDismissPending forces the removal.
     */
    final void hideOverlayIfNeeded() {
        // Index clamped into the page range for reading frameCount, so pageIndex 7 with 5 pages
        // reads page 4.
        int i = Math.max(0, Math.min(this.pageIndex, this.pageCount - 1));

        if (this.pages.size() == 0) return;

        int frameCount = ((PageInfo) this.pages.get(i)).frameCount;
        boolean atStart = this.pageIndex == 0 && this.subPageIndex == 0 && this.goingBack
                && this.pageIndex != this.pageCount - 1 && !this.subPageStart;
        boolean atEnd;
        if (this.pageIndex == this.pageCount - 1 && this.goingForward) {
            atEnd = this.subPageIndex == Math.max(frameCount - 1, 0)
                    && !(this.pageCount != 1 && this.pageIndex == 0);
        } else {
            atEnd = false;
        }

        if (this.previewView != null && !atStart && !atEnd || this.previewDismissPending) {
            this.overlayShown = false;
            removeView(this.previewView);
            this.previewView = null;
            this.previewDismissPending = false;
            this.invalidate();
        }
    }

    /**
     * Removes overlayView and shows pageImage again unless the reader is at the start or end of
     * the book; overlayDismissPending forces the removal.
     */
    final void hidePreviewIfNeeded() {
        if (this.pages.size() == 0) return;

        int i = Math.max(0, Math.min(this.pageIndex, this.pageCount - 1));
        int frameCount = ((PageInfo) this.pages.get(i)).frameCount;
        boolean atStart = this.pageIndex == 0 && this.subPageIndex == 0 && this.goingBack
                && this.pageIndex != this.pageCount - 1 && this.subPageStart;

        boolean lastFrame;
        // What counts as the last position: in scrollMode 1 any page; in scrollMode 0 without
        // panels a non-inset page; in scrollMode 2, or 0 with panels, the last panel of a
        // non-inset page.
        if (this.scrollMode != 2 && (this.scrollMode != 0 || frameCount <= 0)) {
            lastFrame = !(this.scrollMode == 0 && (this.pageRect.x - this.viewRect.x) / this.viewRect.width > this.swipeThreshold);
        } else if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width > this.swipeThreshold) {
            lastFrame = false;
        } else {
            lastFrame = this.subPageIndex == Math.max(frameCount - 1, 0);
        }

        boolean atEnd = !(this.pageIndex != this.pageCount - 1 || !this.goingForward || !lastFrame
                || this.pageCount != 1 && this.pageIndex == 0);

        if (this.overlayView != null && !atStart && !atEnd || this.overlayDismissPending) {
            this.overlayShown = false;
            this.pageImage.setVisibility(View.VISIBLE);
            removeView(this.overlayView);
            this.overlayView = null;
            this.overlayDismissPending = false;
            invalidate();
        }
    }

    /**
     * Mode of the page on screen, or the default value 0 when there are no pages or pageIndex is
     * past the list.
     */
    public int getPageState() {
        int state;

        if (this.pages != null && this.pages.size() != 0) {
            int pageCnt = this.pages.size();
            state = this.pageIndex < pageCnt ? ((PageInfo) this.pages.get(this.pageIndex)).mode : this.stateDefault;
        } else {
            state = this.stateDefault;
        }

        return state;
    }

    public void setInitialMode(int mode) {
        this.initialMode = mode;
    }

    /**
     * Runs from the constructor before attachContext, which creates the two caches once activity
     * is set. width and height are not used; the screen size comes from the display metrics at
     * this moment.
     */
    public void setupPlayer(int width, int height, PlayerCallback pageListener) {
        this.pageListener = pageListener;
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Needs an Activity context, since the cast throws otherwise. The rectangles exist before
     * setupBounds fills them, pageRect is then replaced by a copy of viewRect, and initLayers runs
     * after so displayMode 2 and 3 can use screenBounds and pageRect.
     */
    public void attachContext(Context context) {
        this.activity = (Activity) context;
        this.cache = new FileCache(this.activity);
        this.altCache = new FileCache(this.activity);
        this.screenBounds = new PageRegion();
        this.pageRect = new PageRegion();
        this.viewRect = new PageRegion();
        this.displayRect = new PageRegion();
        this.fileStore = new CartoonFileStore(this.activity);
        this.resetState();
        this.setupBounds();
        this.pageRect = new PageRegion(this.viewRect.x, this.viewRect.y, this.viewRect.getWidth(), this.viewRect.getHeight());
        this.initLayers(context, this, this.screenWidth, this.screenHeight);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientationType = 1;
        } else {
            this.orientationType = 0;
        }
        this.pageCount = this.player.getPageCount();
    }

    public void setPageCallback(PageListener cb) {
        this.callback = cb;
    }

    /**
     * For a file on disk, adds its full path to cache, evicting the oldest entry when full; any
     * exception is printed and ignored.
     */
    public void cachePrimary(String fn) {
        try {
            if (CartoonFileStore.exists(this.activity, fn)) {
                String path = CartoonFileStore.getDirectory() + File.separator + fn;

                if (this.cache.isFull()) {
                    this.cache.evictOldest();
                }

                this.cache.add(path, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setUseAlternateSource(boolean useAlternateSource) {
        this.useAlternateSource = useAlternateSource;
    }

    /**
     * Splits a version 1.1 bundle: bytes 4 and 5 must both be 1, the image length is read at
     * offset 6 and the image starts at 10; then comes a sound count byte and, per sound, a length
     * field with the data 4 bytes later. Each sound is written under the timestamp of every frame
     * whose soundIndex matches. Short or inconsistent data ends the parse quietly.
     */
    public void parsePageBundle(byte[] data) {
        if (data == null || data.length < 10) return;

        int major = ByteReader.readUnsignedByte(data, 4);
        int minor = ByteReader.readUnsignedByte(data, 5);

        if (major != 1 || minor != 1) return;

        int imageLen = ByteReader.readInt24(data, 6);
        // Rejects image lengths that would run past the end of data.
        if (imageLen < 0 || imageLen > data.length - 10) return;
        byte[] imageData = new byte[imageLen];
        System.arraycopy(data, 10, imageData, 0, imageLen);
        PageInfo page = (PageInfo) this.pages.get(this.downloadIndex);
        try {
            CartoonFileStore.writeFile(this.activity, page.path, imageData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Example: a 5000 byte image occupies offsets 10 to 5009, the sound count sits at 5010,
        // and the first sound's length at 5011 with its data from 5015.
        int offset = imageLen + 10;
        if (offset >= data.length) return;
        int numSounds = ByteReader.readUnsignedByte(data, offset);
        offset = offset + 1;

        for (int index = 0; index < numSounds; index++) {
            if (offset > data.length - 4) return;
            int soundLen = ByteReader.readInt24(data, offset);
            offset = offset + 4;
            if (soundLen < 0 || soundLen > data.length - offset) return;
            byte[] soundData = new byte[soundLen];
            System.arraycopy(data, offset, soundData, 0, soundLen);
            offset = offset + soundLen;
            int frameCnt = page.frameCount;

            for (int i = 0; i < frameCnt; i++) {
                FrameData frame = (FrameData) page.frames.get(i);
                if (frame.soundIndex == index) {
                    try {
                        CartoonFileStore.writeFile(this.activity, frame.timestamp, soundData);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts at most one fetch per call from the head of history. An out-of-range head, or one
     * already on disk, has its first matching entry removed and nothing is fetched; otherwise
     * downloadIdle blocks later calls and loadImage gets the previewPath for version 1.1 books or
     * the altPath for others, with 0 for the page on screen and 1 for any other.
     */
    public void preloadNext() {
        if (this.history.size() <= 0 || this.downloadIdle) return;

        HistoryEntry entry = (HistoryEntry) this.history.get(0);
        int entryPage = entry.pageIndex;
        this.totalPages = this.player.getTotalPages();

        if (entry.pageIndex > this.totalPages - 1 || entry.pageIndex == -1) {
            for (int ii = 0; ii < this.history.size(); ii++) {
                if (((HistoryEntry) this.history.get(ii)).pageIndex == entryPage) {
                    this.history.remove(ii);
                    return;
                }
            }
            return;
        }

        String fn = ((PageInfo) this.pages.get(entry.pageIndex)).path;

        try {
            if (CartoonFileStore.exists(this.activity, fn)) {
                for (int ii = 0; ii < this.history.size(); ii++) {
                    if (((HistoryEntry) this.history.get(ii)).pageIndex == entryPage) {
                        this.history.remove(ii);
                        return;
                    }
                }
                return;
            }

            // The head entry stays queued while its fetch runs; a later call finds the file
            // written by savePageData and removes it then.
            this.downloadIdle = true;
            this.downloadIndex = entry.pageIndex;
            PageInfo infoP = (PageInfo) this.pages.get(entry.pageIndex);

            if (this.player.header.majorVersion == 1 && this.player.header.minorVersion == 1) {
                if (this.downloadIndex == this.pageIndex) {
                    this.pageListener.loadImage(infoP.previewPath, 0);
                } else {
                    this.pageListener.loadImage(infoP.previewPath, 1);
                }
            } else if (this.downloadIndex == this.pageIndex) {
                this.pageListener.loadImage(infoP.altPath, 0);
            } else {
                this.pageListener.loadImage(infoP.altPath, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The new mode is applied to the page on screen only once player.started is set; before that
     * it only affects later steps.
     */
    public void setScrollMode(int mode) {
        this.scrollMode = mode;
        if (this.player.started) {
            this.handleModeChange(this.scrollMode);
        }
    }

    /**
     * Same as cachePrimary for altCache, passing false where cachePrimary passes true.
     */
    public void cacheSecondary(String pageDir) {
        try {
            if (CartoonFileStore.exists(this.activity, pageDir)) {
                String path = CartoonFileStore.getDirectory() + File.separator + pageDir;

                if (this.altCache.isFull()) {
                    this.altCache.evictOldest();
                }

                this.altCache.add(path, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First delivery in mode 1: takes the page tables and counts from the player, clamps the start
     * page into 0 .. pageCount - 1 (12 with 10 pages gives 9), moves to it unless it is 0, and
     * saves this payload as that page. Later deliveries are saved for downloadIndex.
     */
    public void onDataReceived(byte[] data) {
        if (this.initialMode == 1) {
            this.savedPages = this.player.getSavedPages();
            this.pages = this.player.getPages();
            this.initialMode = 2;
            this.totalPages = this.player.getTotalPages();
            this.resumePage = this.player.getStartPage();
            if (this.resumePage < 0) {
                this.resumePage = 0;
            } else if (this.resumePage > this.pageCount - 1) {
                this.resumePage = this.pageCount - 1;
            }
            // Saved only if the start page also lies below totalPages.
            if (this.resumePage < this.totalPages && this.resumePage > -1) {
                if (this.resumePage == 0) {
                    this.targetPage = 0;
                } else {
                    this.targetPage = this.resumePage;
                    this.pageIndex = this.resumePage;
                }
                this.downloadIndex = this.targetPage;
                this.savePageData(data);
            }
        } else if (this.initialMode == 2) {
            this.savePageData(data);
        }
    }

    /**
     * Stops the player and lets preloadNext start a new fetch.
     */
    public void cancelDownload() {
        this.player.setPlaying(false);
        this.downloadIdle = false;
    }

    /**
     * Jumps to a page, clamped into the book, after closing both overlays; ignored while loading.
     * Modes 0 and 1 reload and show the page whole; other modes also choose panel or single-page
     * reading by the inset test, which reads pageRect from the page shown before.
     */
    public void showPage(int page) {
        byte[] data = null;
        boolean loaded = false;

        if (this.loading) return;

        this.hidePreviewIfNeeded();
        this.hideOverlayIfNeeded();
        this.clearOverlays();

        if (page < 0) {
            page = 0;
        } else if (page > this.pageCount - 1) {
            page = this.pageCount - 1;
        }

        if (this.scrollMode == 0) {
            if (!this.skipNext) {
                this.pageIndex = page;
            } else {
                this.skipNext = false;
            }

            ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateDefault;
            this.subPageStart = true;
            this.subPageIndex = 0;
            this.goingForward = true;
            this.goingBack = false;
            String fn = ((PageInfo) this.pages.get(this.pageIndex)).path;

            // A missing file is queued through requestPage; a null read or a failed decode returns
            // with the index already changed.
            if (CartoonFileStore.exists(this.activity, fn) || this.useAlternateSource) {
                if (this.useAlternateSource) {
                    data = CartoonFileStore.readAltFile(this.activity, ((PageInfo) this.pages.get(this.pageIndex)).altPath);
                } else {
                    try {
                        data = CartoonFileStore.readFile(this.activity, fn);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (data == null) return;

                this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);
                if (this.currentBitmap == null) return;

                if (this.callback != null) {
                    this.callback.onPageChanged(this.maxPageIndex, this.pageCount);
                }

                loaded = true;
            }

            if (loaded) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                this.showCurrentBitmap();
            } else {
                this.requestPage(this.pageIndex);
            }
        } else if (this.scrollMode == 1) {
            if (!this.skipNext) {
                this.pageIndex = page;
            } else {
                this.skipNext = false;
            }

            ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateDefault;
            this.subPageStart = true;
            this.subPageIndex = 0;
            this.goingForward = true;
            this.goingBack = false;
            String fn = ((PageInfo) this.pages.get(this.pageIndex)).path;

            if (CartoonFileStore.exists(this.activity, fn) || this.useAlternateSource) {
                if (this.useAlternateSource) {
                    data = CartoonFileStore.readAltFile(this.activity, ((PageInfo) this.pages.get(this.pageIndex)).altPath);
                } else {
                    try {
                        data = CartoonFileStore.readFile(this.activity, fn);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (data == null) return;

                this.currentBitmap = this.player.decodeBitmap(data, 0, data.length);
                if (this.currentBitmap == null) return;

                if (this.callback != null) {
                    this.callback.onPageChanged(this.maxPageIndex, this.pageCount);
                }

                loaded = true;
            }

            if (loaded) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.viewRect.setX(1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                } else {
                    this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                    this.viewRect.setY(1.0f);
                    this.viewRect.setWidth(this.scaledWidth - 2.0f);
                    this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                }

                this.showCurrentBitmap();
            } else {
                this.requestPage(this.pageIndex);
            }
        } else {
            if (!this.skipNext) {
                this.pageIndex = page;
            } else {
                this.skipNext = false;
            }

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.viewRect.setX(1.0f);
                this.viewRect.setY(1.0f);
                this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                this.viewRect.setHeight(this.screenBounds.height - 2.0f);
            } else {
                this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                this.viewRect.setY(1.0f);
                this.viewRect.setWidth(this.scaledWidth - 2.0f);
                this.viewRect.setHeight(this.screenBounds.height - 2.0f);
            }

            boolean reload;
            // Not inset: reload the target and enter panel or whole view by its panel count.
            // Inset: keep the current bitmap and enter panel view or single-page mode.
            if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold) {
                this.scrollProgress = 0.0f;
                this.scrollBackward = false;
                this.scrollForward = true;
                this.pageAligned = false;
                if (!this.skipAdvance) {
                    this.pageIndex = page;
                }
                this.subPageIndex = 0;
                if (((PageInfo) this.pages.get(this.pageIndex)).frameCount > 0) {
                    ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateScrolling;
                    this.subPageStart = false;
                } else {
                    ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateDefault;
                    this.subPageStart = true;
                }
                ((PageInfo) this.pages.get(this.pageIndex)).regionsReady = false;
                this.pageRect.setX(this.viewRect.x);
                this.pageRect.setY(this.viewRect.y);
                this.pageRect.setWidth(this.viewRect.width);
                this.pageRect.setHeight(this.viewRect.height);
                reload = true;
            } else if (((PageInfo) this.pages.get(this.pageIndex)).frameCount > 0) {
                ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateScrolling;
                this.subPageStart = false;
                reload = false;
            } else {
                this.pageFinished = true;
                this.pageAligned = false;
                this.scrollBackward = true;
                this.scrollForward = false;
                ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateSinglePage;
                this.subPageStart = true;
                reload = false;
            }

            this.goingForward = true;
            this.goingBack = false;
            String fn = ((PageInfo) this.pages.get(this.pageIndex)).path;
            boolean hasPage;

            if (!CartoonFileStore.exists(this.activity, fn) && !this.useAlternateSource) {
                hasPage = false;
            } else {
                if (reload) {
                    byte[] pageData;
                    if (this.useAlternateSource) {
                        pageData = CartoonFileStore.readAltFile(this.activity, ((PageInfo) this.pages.get(this.pageIndex)).altPath);
                    } else {
                        try {
                            pageData = CartoonFileStore.readFile(this.activity, fn);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            pageData = null;
                        }
                    }

                    if (pageData == null) return;

                    this.currentBitmap = this.player.decodeBitmap(pageData, 0, pageData.length);
                    if (this.currentBitmap == null) return;
                    if (this.callback != null) {
                        this.callback.onPageChanged(this.maxPageIndex, this.pageCount);
                    }
                }
                hasPage = true;
            }

            if (hasPage) {
                if (this.subPageStart) {
                    Bitmap curBm = this.currentBitmap;
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (!this.pageAligned) {
                            this.viewRect.setX(1.0f);
                            this.viewRect.setY(1.0f);
                            this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                            this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                            float scaleW1 = this.viewRect.width / curBm.getWidth();
                            float scaleW2 = this.viewRect.height / curBm.getHeight();
                            if (!(scaleW1 < scaleW2)) {
                                scaleW1 = scaleW2;
                            }

                            this.pageRect.setX((this.screenBounds.width - curBm.getWidth() * scaleW1) / 2.0f);
                            this.pageRect.setY((this.screenBounds.height - curBm.getHeight() * scaleW1) / 2.0f);
                            this.pageRect.setWidth(curBm.getWidth() * scaleW1);
                            this.pageRect.setHeight(scaleW1 * curBm.getHeight());
                        }

                        if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold && !this.pageFinished) {
                            this.viewRect.setX(1.0f);
                            this.viewRect.setY(1.0f);
                            this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                            this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                            ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateDefault;
                        } else {
                            this.viewRect.setX(1.0f);
                            this.viewRect.setY(1.0f);
                            this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                            this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                            if (!this.pageAligned) {
                                this.pageFinished = true;
                                this.pageAligned = false;
                                this.scrollBackward = true;
                                this.scrollForward = false;
                                ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateSinglePage;
                            }
                        }

                        // Only a reloaded single page gets a fresh pageImage at pageRect.
                        if (this.pageFinished && !this.pageAligned && reload) {
                            BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                            if (this.pageImage != null) {
                                this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                            }
                            this.pageImage = new ImageView(this.activity);
                            this.pageImage.setId(this.nextViewId);
                            this.pageLayer.addView(this.pageImage);
                            float pleft = this.pageRect.getX();
                            float ptop = this.pageRect.getY();
                            float pright = this.pageRect.getWidth() + pleft;
                            float pbottom = this.pageRect.getHeight() + ptop;
                            RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams((int) this.pageRect.getWidth(), (int) this.pageRect.getHeight());
                            layoutparam.setMargins((int) pleft, (int) ptop, 0, 0);
                            this.pageImage.setLayoutParams(layoutparam);
                            this.pageImage.layout((int) pleft, (int) ptop, (int) pright, (int) pbottom);
                            this.pageImage.setBackgroundDrawable(bdDrawable);
                            this.currentViewId = this.nextViewId;
                            this.nextViewId = this.nextViewId + 1;
                        }
                    } else {
                        if (!this.pageAligned) {
                            this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                            this.viewRect.setY(1.0f);
                            this.viewRect.setWidth(this.scaledWidth - 2.0f);
                            this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                            float scaleW1 = this.viewRect.width / curBm.getWidth();
                            float scaleW2 = this.viewRect.height / curBm.getHeight();
                            if (!(scaleW1 < scaleW2)) {
                                scaleW1 = scaleW2;
                            }

                            this.pageRect.setX((this.screenBounds.width - curBm.getWidth() * scaleW1) / 2.0f);
                            this.pageRect.setY((this.screenBounds.height - curBm.getHeight() * scaleW1) / 2.0f);
                            this.pageRect.setWidth(curBm.getWidth() * scaleW1);
                            this.pageRect.setHeight(scaleW1 * curBm.getHeight());
                        }

                        if ((this.pageRect.x - this.viewRect.x) / this.viewRect.width < this.swipeThreshold && !this.pageFinished) {
                            this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                            this.viewRect.setY(1.0f);
                            this.viewRect.setWidth(this.scaledWidth - 2.0f);
                            this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                            ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateDefault;
                        } else {
                            this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                            this.viewRect.setY(1.0f);
                            this.viewRect.setWidth(this.scaledWidth - 2.0f);
                            this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                            if (!this.pageAligned) {
                                this.pageFinished = true;
                                this.pageAligned = false;
                                this.scrollBackward = true;
                                this.scrollForward = false;
                                ((PageInfo) this.pages.get(this.pageIndex)).mode = this.stateSinglePage;
                            }
                        }

                        if (this.pageFinished && !this.pageAligned && reload) {
                            BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                            if (this.pageImage != null) {
                                this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                            }
                            this.pageImage = new ImageView(this.activity);
                            this.pageImage.setId(this.nextViewId);
                            this.pageLayer.addView(this.pageImage);
                            float pleft = this.pageRect.getX();
                            float ptop = this.pageRect.getY();
                            float pright = this.pageRect.getWidth() + pleft;
                            float pbottom = this.pageRect.getHeight() + ptop;
                            RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams((int) this.pageRect.getWidth(), (int) this.pageRect.getHeight());
                            layoutparam.setMargins((int) pleft, (int) ptop, 0, 0);
                            this.pageImage.setLayoutParams(layoutparam);
                            this.pageImage.layout((int) pleft, (int) ptop, (int) pright, (int) pbottom);
                            this.pageImage.setBackgroundDrawable(bdDrawable);
                            this.currentViewId = this.nextViewId;
                            this.nextViewId = this.nextViewId + 1;
                        }
                    }

                    if (this.callback != null) {
                        this.callback.onPageChanged(this.maxPageIndex, this.pageCount);
                    }
                    this.showCurrentBitmap();
                } else {
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.viewRect.setX(1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.screenBounds.width - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                    } else {
                        this.viewRect.setX((this.screenBounds.width - this.scaledWidth) / 2.0f - 1.0f);
                        this.viewRect.setY(1.0f);
                        this.viewRect.setWidth(this.scaledWidth - 2.0f);
                        this.viewRect.setHeight(this.screenBounds.height - 2.0f);
                    }

                    if (reload) {
                        this.pageRect.setX(this.viewRect.x);
                        this.pageRect.setY(this.viewRect.y);
                        this.pageRect.setWidth(this.viewRect.width);
                        this.pageRect.setHeight(this.viewRect.height);

                        Bitmap curBm = this.currentBitmap;
                        BitmapDrawable bdDrawable = new BitmapDrawable(this.getResources(), curBm);
                        if (this.pageImage != null) {
                            this.pageLayer.removeView((ImageView) this.findViewById(this.currentViewId));
                        }
                        this.pageImage = new ImageView(this.activity);
                        this.pageImage.setId(this.nextViewId);
                        this.pageImage.setBackgroundDrawable(bdDrawable);
                        this.pageLayer.addView(this.pageImage);
                        this.currentViewId = this.nextViewId;
                        this.nextViewId = this.nextViewId + 1;
                    }

                    if (this.callback != null) {
                        this.callback.onPageChanged(this.maxPageIndex, this.pageCount);
                    }
                    this.sendUpdateMessage();
                }
            } else {
                this.requestPage(this.pageIndex);
            }
        }
    }

    /**
     * Reader-only relayout after a size change: hides overlays that are not at the start or end of
     * the book, then rebuilds the layout through relayoutForDisplay. Unlike onConfigurationChanged
     * it does not force the overlays closed.
     */
    public void refreshLayout() {
        if (this.initialData == null) {
            this.needsRelayout = true;
            if (this.subPageStart && this.pages.size() > 0
                    && ((PageInfo) this.pages.get(this.pageIndex)).mode != this.stateSinglePage) {
                this.hidePreviewIfNeeded();
            }

            this.hideOverlayIfNeeded();
            this.relayoutForDisplay();
        }
    }

    /**
     * Empties every page's frames, the page list, regions and savedPages in place. The frame loop
     * runs pageCount times, so pages must hold at least that many entries.
     */
    public void clearPages() {
        if (this.pages != null && this.pages.size() > 0) {
            for (int i = 0; i < this.pageCount; i++) {
                PageInfo page = (PageInfo) this.pages.get(i);

                if (page.frames != null && page.frames.size() > 0) {
                    page.frames.removeAllElements();
                }
            }

            this.pages.removeAllElements();
        }

        if (this.regions != null && this.regions.size() > 0) {
            this.regions.removeAllElements();
        }

        if (this.savedPages != null && this.savedPages.size() > 0) {
            this.savedPages.removeAllElements();
        }
    }

    /**
     * Frees the zoom image and the current bitmap, clears stored files and both caches, then
     * empties all page data.
     */
    public void release() {
        this.recycleView(this.zoomView);
        this.player.recycleBitmap(this.currentBitmap);
        CartoonFileStore.clearFiles(this.activity);
        this.cache.clear();
        this.altCache.clear();
        this.clearPages();
    }

    /**
     * Forward step chosen by scrollMode; returns at once while a page request is pending. Overlays
     * are hidden first, while their end tests still read the position before the step.
     */
    public void navigateNext() {
        if (this.navigating) return;

        this.navigatingInternally = true;
        this.goingForward = true;
        this.goingBack = false;
        this.hidePreviewIfNeeded();
        this.hideOverlayIfNeeded();

        if (this.scrollMode == 0) {
            this.stepForwardScroll();
        } else if (this.scrollMode == 1) {
            this.stepForwardPaged();
        } else {
            this.stepForward();
        }

        this.navigatingInternally = false;
    }

    /**
     * Forward step that always moves a whole page, whatever scrollMode is.
     */
    public void swipeForward() {
        if (this.navigating) return;

        this.navigatingInternally = true;
        this.goingForward = true;
        this.goingBack = false;
        this.hidePreviewIfNeeded();
        this.hideOverlayIfNeeded();
        this.stepForwardPaged();
        this.navigatingInternally = false;
    }

    /**
     * Backward whole-page step; navigating is cleared first, so unlike the forward steps it runs
     * while a request is pending.
     */
    public void swipeBackward() {
        this.navigating = false;
        this.navigatingInternally = true;
        this.goingForward = false;
        this.goingBack = true;
        this.hidePreviewIfNeeded();
        this.hideOverlayIfNeeded();
        this.stepBackwardPaged();
        this.navigatingInternally = false;
    }

    /**
     * Backward step chosen by scrollMode, also clearing navigating first.
     */
    public void navigatePrevious() {
        this.navigating = false;
        this.navigatingInternally = true;
        this.goingForward = false;
        this.goingBack = true;
        this.hidePreviewIfNeeded();
        this.hideOverlayIfNeeded();

        if (this.scrollMode == 0) {
            this.stepBackward();
        } else if (this.scrollMode == 1) {
            this.stepBackwardPaged();
        } else {
            this.stepBackwardScroll();
        }

        this.navigatingInternally = false;
    }

    public int getCurrentIndex() {
        return this.pageIndex;
    }

    /**
     * Clearing player.started first makes the next layoutCurrentPage keep edgeOffset as it is and
     * only set the flag again.
     */
    public void relayoutCurrent() {
        this.player.started = false;
        this.relayoutPages();
    }

    /**
     * 0 for portrait, 1 for any other orientation.
     */
    public int getOrientation() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
    }

    public Vector getPages() {
        return this.pages;
    }

    public PageListener getCallback() {
        return this.callback;
    }

    /**
     * Modes 0, 1 and 4 relay out the reader and force both overlays closed through the dismiss
     * flags. Other modes only rebuild the zoom image for the new width. If scaling runs out of
     * memory, the error goes to pageListener.onError and the method returns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.displayMode != 0 && this.displayMode != 1 && this.displayMode != 4) {
            if (this.zoomView != null) {
                // Zoom mode: all children are removed and only zoomView is added back, with an
                // image rescaled to the screen width.
                this.removeAllViews();
                float scaleWidth = 0.0f;
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scaleWidth = this.screenHeight * 1.0f / this.currentBitmap.getWidth();
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    scaleWidth = this.screenWidth * 1.0f / this.currentBitmap.getWidth();
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scaleWidth, scaleWidth);
                Bitmap scaled;
                try {
                    scaled = Bitmap.createBitmap(this.currentBitmap, 0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError ex) {
                    this.pageListener.onError(ex, this.currentBitmap);
                    return;
                }
                this.zoomView.setImageBitmap(scaled);
                this.zoomView.setScaleType(ImageView.ScaleType.MATRIX);
                this.addView(this.zoomView);
                super.onConfigurationChanged(newConfig);
            }
        } else {
            // Reader: the flags force both overlays closed and mark the relayout before
            // relayoutPages runs.
            this.needsRelayout = true;
            this.overlayDismissPending = true;
            this.previewDismissPending = true;
            if (this.subPageStart && this.pages.size() > 0
                    && ((PageInfo) this.pages.get(this.pageIndex)).mode != this.stateSinglePage) {
                this.hidePreviewIfNeeded();
            }
            this.hideOverlayIfNeeded();
            this.relayoutPages();
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Consumes every event. In displayMode 3 touches go to zoomView and in 2 they are ignored; in
     * the reader, taps navigate unless an overlay is shown, which then gets them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (this.displayMode != 0 && this.displayMode != 1 && this.displayMode != 4) {
            if (this.displayMode == 3 && this.zoomView != null) {
                this.zoomView.handleTouchEvent(me);
            }
        } else {
            float xCoord = me.getRawX();
            float yCoord = me.getRawY();
            int act = me.getAction();

            if (!this.handleTouch(me)) {
                if (!this.overlayShown) {
                    // Taps outside the middle third navigate: left/top edge goes back, right/bottom edge goes forward
                    if (act == MotionEvent.ACTION_UP
                            && (!(xCoord > this.screenBounds.getWidth() / 3.0f) || !(xCoord < this.screenBounds.getWidth() / 3.0f * 2.0f))) {
                        // Example on a 720 by 1280 screen: x 100 goes back, x 200 at y 100 goes
                        // back, x 650 at y 600 goes forward, and x 200 at y 600 does nothing.
                        if (!(xCoord < this.screenBounds.getWidth() / 5.0f)
                                && (!(yCoord < this.screenBounds.getHeight() / 5.0f) || !(xCoord < this.screenBounds.getWidth() * 4.0f / 5.0f))) {
                            if (xCoord > this.screenBounds.getWidth() / 5.0f * 4.0f
                                    || xCoord > this.screenBounds.getWidth() / 5.0f && yCoord > this.screenBounds.getHeight() * 4.0f / 5.0f) {
                                this.navigateNext();
                            }
                        } else {
                            this.navigatePrevious();
                        }
                    }
                } else if (this.overlayView != null) {
                    this.overlayView.handleTouchEvent(me);
                } else if (this.previewView != null) {
                    this.previewView.handleTouchEvent(me);
                }
            }
        }

        return true;
    }

    public FrameInfo getCurrentState() {
        return this.currentState;
    }

    public int getSubPageIndex() {
        return this.subPageIndex;
    }

    /**
     * Returns the live rectangle itself, so a caller that changes it moves the reader's geometry.
     */
    public PageRegion getPageRect() {
        return this.pageRect;
    }

    /**
     * Live list of scaled panels for the current page, offsets measured from pageRect's corner.
     */
    public Vector getRegions() {
        return this.regions;
    }

    /**
     * Unscaled frame rectangle from the page data, unlike the scaled entries in regions; it needs
     * a valid subPageIndex.
     */
    public PageRegion getCurrentRegion() {
        return ((FrameData) ((PageInfo) this.pages.get(this.pageIndex)).frames.get(this.subPageIndex)).rect;
    }

    public boolean isAtSubPageStart() {
        return this.subPageStart;
    }

    /**
     * Cancels any running vibration, then plays the pattern once: wait 100 ms, vibrate 10 ms, wait
     * 100 ms, vibrate 1000 ms; -1 means no repeat.
     */
    public void vibrate() {
        Vibrator vib = (Vibrator) this.activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        vib.cancel();
        vib.vibrate(new long[]{100L, 10L, 100L, 1000L}, -1);
    }
}
