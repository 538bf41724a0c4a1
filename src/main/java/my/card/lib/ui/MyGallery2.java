package my.card.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import my.card.lib.EcoGallery.EcoGallery;

/**
 * The card pager. On top of EcoGallery's one page at a time, its owner can lock out the user's
 * touches (isEnabled) and hold back layout passes (isStopOnLayoutEvent).
 */
public class MyGallery2 extends EcoGallery {

    /**
     * While true, layout passes that do not come from a size change are held back, so the pages
     * stay as they are (while a page fills itself, or while the screen is paused). A held-back
     * pass runs once it is set back to false: after the selection listener that cleared it, or
     * else at the next draw.
     */
    public boolean isStopOnLayoutEvent = false;

    /**
     * While false the pages take no touches at all; moves made in code still run.
     */
    public boolean isEnabled = true;

    private boolean isLayoutSkipped = false;

    public MyGallery2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slides to the page at position (kept within the pages), and the selection listener hears of
     * it once it is in place.
     */
    public void JumpTo(int position) {
        int count = getCount();
        if (count == 0)
            return;

        // Example with 20 pages: 25 becomes 19 and -3 becomes 0.
        position = Math.max(0, Math.min(position, count - 1));
        // Already on that page, nothing moves.
        if (position != getSelectedItemPosition())
            scrollToPage(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true takes every touch, so the pages never see them.
        if (!isEnabled)
            return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A pass with changed set always runs, so the pages fit a new size even while passes are
        // held back.
        if (isStopOnLayoutEvent && !changed) {
            isLayoutSkipped = true;
            return;
        }

        isLayoutSkipped = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onItemSelectedReported() {
        RunSkippedLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RunSkippedLayout();
        super.dispatchDraw(canvas);
    }

    void RunSkippedLayout() {
        // requestLayout is called only once the hold is lifted, and the flag is cleared first.
        if (isLayoutSkipped && !isStopOnLayoutEvent) {
            isLayoutSkipped = false;
            requestLayout();
        }
    }
}
