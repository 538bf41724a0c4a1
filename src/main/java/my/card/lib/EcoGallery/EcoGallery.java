package my.card.lib.EcoGallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * A pager of pages that each fill the gallery, built on the platform Gallery. It moves one page at
 * a time: moveNext and movePrevious slide to the neighbouring page, a fling turns at most one
 * page, and a sideways drag turns pages even when it starts on a clickable part of a page. Pages
 * take EcoGallery.LayoutParams, which are Gallery's own.
 * <p>
 * Every move, and the settling after a touch, is a slide of its own driven by a ValueAnimator that
 * feeds Gallery's onScroll; Gallery's fling runner (which reposts itself on every frame) is kept
 * out of use.
 */
@SuppressWarnings("deprecation")
public class EcoGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {

    /**
     * Durations in ms. A fling's slide is kept between the minimum and the maximum, however slow
     * or fast the finger was.
     */
    static final int SLIDE_DURATION = 300;
    static final int MIN_FLING_SLIDE_DURATION = 120;
    static final int MAX_FLING_SLIDE_DURATION = 400;

    /**
     * Scales how far a fling carries the pages, worked out from its speed. A fling turns the page
     * when it would carry it past half way, and never turns more than one page.
     */
    public float Fling_Dist_Ratio = 1.0f;

    // Gallery keeps its spacing private, so a copy is kept for the distance between pages. It has
    // no initializer because Gallery's constructor already calls setSpacing.
    private int mPageSpacing;

    // Only used to work out how far a fling would go
    private Scroller mMeasureScroller;

    private int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Event time of the press already handed to Gallery in onInterceptTouchEvent; -1 when there is
     * none. It keeps the same press from reaching Gallery twice.
     */
    private long mPassedDownTime = -1;
    // The page in the middle when the touch began; a fling turns to its neighbour
    private int mDownPosition = -1;

    // The slide a fling asked for, started once Gallery has seen the end of the touch
    private boolean hasFlingSlide = false;
    private int mFlingSlideDistance;
    private int mFlingSlideDuration;

    /**
     * Null whenever no slide is running; finishSlide and stopSlide rely on that.
     */
    private ValueAnimator mSlideAnimator;
    /**
     * Pixels the running slide has moved so far. Each frame scrolls only the difference, so the
     * slide's total is exactly its distance.
     */
    private int mSlideDone;

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMeasureScroller = new Scroller(context);
        // Gallery buzzes on a long press, which here is mostly a finger resting on a page
        setHapticFeedbackEnabled(false);
    }

    /**
     * The listener gets this gallery as its parent.
     */
    public void setOnItemSelectedListener(final EcoGalleryAdapterView.OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
            return;
        }

        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(EcoGallery.this, view, position, id);
                // Runs after the listener, so a subclass sees the page the listener was told of.
                onItemSelectedReported();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(EcoGallery.this);
            }
        });
    }

    /**
     * Called after the selection listener has been told of a page.
     */
    protected void onItemSelectedReported() {
    }

    @Override
    public void setSpacing(int spacing) {
        super.setSpacing(spacing);
        mPageSpacing = spacing;
    }

    /**
     * Jumps to the page. A slide still running is first brought to its page.
     */
    @Override
    public void setSelection(int position) {
        // Without this, a running slide would keep scrolling after the jump and carry the pages
        // off the new page.
        finishSlide();
        super.setSelection(position);
    }

    /**
     * As Gallery's: the page is shown at once. A slide still running is first brought to its page.
     */
    @Override
    public void setSelection(int position, boolean animate) {
        finishSlide();
        super.setSelection(position, animate);
    }

    /**
     * Slides to the next page. Returns false on the last page.
     */
    public boolean moveNext() {
        int position = getSelectedItemPosition();
        // getSelectedItemPosition is negative when nothing is selected, as with an empty adapter.
        if (position < 0 || position >= getCount() - 1)
            return false;

        scrollToPage(position + 1);
        return true;
    }

    /**
     * Slides to the previous page. Returns false on the first page.
     */
    public boolean movePrevious() {
        int position = getSelectedItemPosition();
        if (position <= 0 || getCount() == 0)
            return false;

        scrollToPage(position - 1);
        return true;
    }

    /**
     * Slides to the page at position; before the first layout it jumps there instead. Either way
     * the selection listener hears of the new page once it is in place.
     */
    protected void scrollToPage(int position) {
        // Before the first layout there is no selected view or width to measure a distance from,
        // so it jumps instead.
        if (getSelectedView() == null || getWidth() == 0 || getParent() == null) {
            setSelection(position, false);
            return;
        }

        slideBy(getPageDistance(position), SLIDE_DURATION);
    }

    /**
     * How far the pages must move to the left (negative: to the right) to bring the page at
     * position to the middle. Works for pages not laid out, since all pages are as wide as the
     * selected one.
     */
    protected int getPageDistance(int position) {
        View selected = getSelectedView();
        // Middle of the space inside the padding. Width 1000 with padding 20 on each side: 20 +
        // 960 / 2 = 500.
        int galleryCenter = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int selectedCenter = selected.getLeft() + selected.getWidth() / 2;

        int pages = position - getSelectedItemPosition();
        // Right to left, the next page lies to the left, so the direction flips.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            pages = -pages;

        // Selected centre 500, gallery centre 500, page width 960, spacing 10, next page: 0 + 1 *
        // 970 = 970.
        return selectedCenter - galleryCenter + pages * (selected.getWidth() + mPageSpacing);
    }

    /**
     * The distance in pixels that a fling at this speed (pixels per second) would cover.
     */
    protected int getFlingDistance(int velocity) {
        // The right bound is unlimited, so only the scroller's friction ends the fling and the
        // final X is its natural reach. It expects a speed of zero or more.
        mMeasureScroller.fling(0, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, 0);
        int distance = mMeasureScroller.getFinalX();
        mMeasureScroller.forceFinished(true);
        return distance;
    }

    /**
     * Moves the pages by distance pixels (positive: to the left) over duration ms. Selection
     * changes on the way are held back; the listener hears of the page the slide ends on.
     */
    protected void slideBy(final int distance, int duration) {
        // Only one animator may feed onScroll at a time.
        stopSlide();
        if (distance == 0)
            return;

        // Stops any motion of Gallery's own; the press is outside every page, so no page is
        // pressed. The first scroll then holds back selection changes, and the zero fling drops
        // Gallery's timer that would let them through while the slide runs.
        long now = SystemClock.uptimeMillis();
        // At -1, -1 the press lies outside every page.
        MotionEvent stop = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -1, 0);
        super.onDown(stop);
        stop.recycle();
        super.onScroll(null, null, 0, 0);
        super.onFling(null, null, 0, 0);

        mSlideDone = 0;
        mSlideAnimator = ValueAnimator.ofInt(0, distance);
        mSlideAnimator.setDuration(duration);
        mSlideAnimator.setInterpolator(new DecelerateInterpolator());
        mSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the total moved so far, not a step.
                int value = (Integer) animation.getAnimatedValue();
                scrollPages(value - mSlideDone);
                mSlideDone = value;
            }
        });
        mSlideAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancelling also ends the animator. The flag keeps a stopped slide from settling, and
            // from clearing mSlideAnimator once a newer slide has been stored there.
            boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCanceled)
                    return;

                // Cleared before endSlide, so nothing reached from endSlide takes the slide for a
                // running one.
                mSlideAnimator = null;
                endSlide();
            }
        });
        mSlideAnimator.start();
    }

    /**
     * Moves the pages, a little less than a page at a time: Gallery fills in pages only next to
     * the ones it still shows.
     */
    void scrollPages(int distance) {
        // One pixel under the inner width, and at least 1 so the loop still ends when the gallery
        // has no width. Inner width 960 moves 2000 as 959, 959, 82.
        int maxStep = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 1);
        while (distance != 0) {
            // Clamped on both sides, because a negative distance moves the pages to the right.
            int step = Math.max(-maxStep, Math.min(distance, maxStep));
            super.onScroll(null, null, step, 0);
            distance -= step;
        }
    }

    /**
     * Puts the nearest page exactly in the middle and lets Gallery report it.
     */
    void endSlide() {
        // Gallery selects the page nearest the middle while scrolling; this puts that page exactly
        // in the middle. There is no selected view when there are no pages.
        if (getSelectedView() != null)
            scrollPages(getPageDistance(getSelectedItemPosition()));
        settle();
    }

    /**
     * Stops a running slide where it is.
     */
    void stopSlide() {
        if (mSlideAnimator != null) {
            ValueAnimator animator = mSlideAnimator;
            // Cleared before cancel, so the cancel callbacks already find no slide running.
            mSlideAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Brings a running slide to its page at once.
     */
    void finishSlide() {
        if (mSlideAnimator != null) {
            stopSlide();
            endSlide();
        }
    }

    /**
     * Ends the gesture Gallery is following; with the page in the middle, Gallery reports the
     * selection held back so far.
     */
    private void settle() {
        long now = SystemClock.uptimeMillis();
        // At the press's own coordinates, so nothing new is touched.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * After the end of a touch: the slide a fling asked for, or else back to the nearest page.
     * This replaces Gallery's own settling, which has just been started.
     */
    void onTouchEnded() {
        // onFling runs inside Gallery's handling of the lift, before this is called, so the
        // request is already set here.
        if (hasFlingSlide) {
            hasFlingSlide = false;
            slideBy(mFlingSlideDistance, mFlingSlideDuration);
        } else if (getSelectedView() != null && getWidth() > 0) {
            // With no pages or no width there is no page distance to measure.
            slideBy(getPageDistance(getSelectedItemPosition()), SLIDE_DURATION);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch takes the pages from a slide where they are
        stopSlide();
        // A fling slide left over from an earlier touch must not start at the end of this one.
        hasFlingSlide = false;
        mDownPosition = getSelectedItemPosition();
        return super.onDown(e);
    }

    /**
     * A fling turns to the neighbour of the page the touch began on when, carried as far as its
     * speed (times Fling_Dist_Ratio) would take it, the pages would be nearer that page; otherwise
     * they go back.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int count = getCount();
        // Mostly vertical flings, and flings with nothing to turn to, are taken without a move.
        // Returning true without calling super keeps Gallery's own fling runner from starting.
        if (count == 0 || getSelectedView() == null || mDownPosition < 0
                || Math.abs(velocityX) < Math.abs(velocityY))
            return true;

        // A finger moving left (negative speed) brings the next page.
        int step = velocityX < 0 ? 1 : -1;
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            step = -step;
        // Kept within the pages, so on the first or last page the target may be the page the touch
        // began on.
        int target = Math.max(0, Math.min(mDownPosition + step, count - 1));

        int reach = (int) (getFlingDistance((int) Math.abs(velocityX)) * Fling_Dist_Ratio);
        // Same sign as getPageDistance: positive moves the pages to the left.
        int flingMove = velocityX < 0 ? reach : -reach;

        int distance = getPageDistance(target);
        int back = getPageDistance(mDownPosition);
        // The pages land at whichever rest place the fling would carry them nearer to. After a 200
        // px drag to the left with pages 1000 apart, back is -200 and next is 800; a reach of 400
        // is 400 from next and 600 from back, so the page turns.
        if (Math.abs(back - flingMove) < Math.abs(distance - flingMove))
            distance = back;

        // About as fast as the finger left off
        int duration = (int) (2000L * Math.abs(distance) / Math.max(1, (int) Math.abs(velocityX)));
        mFlingSlideDuration = Math.max(MIN_FLING_SLIDE_DURATION, Math.min(duration, MAX_FLING_SLIDE_DURATION));
        mFlingSlideDistance = distance;
        hasFlingSlide = true;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Gallery's gesture detector sees every press, so a drag taken over below starts
                // from it
                super.onTouchEvent(ev);
                // Remembered so onTouchEvent can drop this same press when it arrives there as
                // well.
                mPassedDownTime = ev.getEventTime();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // A sideways drag belongs to the gallery, even over a clickable view of a page
                if (dx > mTouchSlop && dx > dy)
                    return true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A view of the page took the whole touch (a tap): the gesture detector drops the
                // press, and a page left part way (the tap stopped a slide) goes to the middle
                settle();
                onTouchEnded();
                break;
        }
        // Otherwise the child under the finger keeps the touch.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The press was already passed on in onInterceptTouchEvent
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getEventTime() == mPassedDownTime) {
            // Used once, so a later press is passed to Gallery as usual.
            mPassedDownTime = -1;
            return true;
        }

        boolean isHandled = super.onTouchEvent(ev);

        int action = ev.getActionMasked();
        // Called after super, so a fling that super has just reported is taken up, and Gallery's
        // own settling is replaced.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            onTouchEnded();

        return isHandled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A slide still running would otherwise go on scrolling a view no longer in a window.
        stopSlide();
        super.onDetachedFromWindow();
    }
}
