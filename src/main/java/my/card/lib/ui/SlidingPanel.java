package my.card.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import my.card.lib.R;

/**
 * The card menu's panel: a LinearLayout holding the menu content (id panelContent, else the first
 * child) and a handle (id panelHandle, else the last child). Closed, the panel slides the content
 * out past the edge it sits against and only the handle shows: up when the content is above the
 * handle, down when below, and left or right in a horizontal panel. A tap on the handle opens or
 * closes it; the handle is selected while open, so a selector drawable can show which.
 */
public class SlidingPanel extends LinearLayout {

    static final int ANIMATION_DURATION = 300;

    private View mContent;
    private View mHandle;
    /**
     * The panel starts open, matching the handle selected on inflate.
     */
    private boolean mIsOpen = true;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContent = findViewById(R.id.panelContent);
        mHandle = findViewById(R.id.panelHandle);
        // The fallbacks need two children for a handle, so a lone child is never both content and
        // handle.
        if (mContent == null && getChildCount() > 0)
            mContent = getChildAt(0);
        if (mHandle == null && getChildCount() > 1)
            mHandle = getChildAt(getChildCount() - 1);

        if (mHandle != null) {
            mHandle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOpen(!mIsOpen, true);
                }
            });
            mHandle.setSelected(mIsOpen);
        }
    }

    /**
     * Opens or closes the panel, sliding it when animate is true. A slide still running stops
     * where it is and the new one starts from there.
     */
    public void setOpen(boolean open, boolean animate) {
        // State and handle are updated even without content, so taps still toggle the handle.
        mIsOpen = open;
        if (mHandle != null)
            mHandle.setSelected(open);
        if (mContent == null)
            return;

        // The end action checks mIsOpen when it runs, not the open value of the call that queued
        // it.
        animate().cancel();
        // The content is shown before it slides in, so it can be seen while it moves.
        if (open)
            mContent.setVisibility(View.VISIBLE);

        float offset = open ? 0 : getClosedOffset();
        // With no height yet, nothing is laid out and the offset may be 0; onLayout sets the real
        // closed offset later.
        if (!animate || getHeight() == 0) {
            setSlideOffset(offset);
            if (!open)
                mContent.setVisibility(View.INVISIBLE);
            return;
        }

        ViewPropertyAnimator animator = animate().setDuration(ANIMATION_DURATION);
        // Only the axis the panel lays out along is moved.
        if (getOrientation() == LinearLayout.VERTICAL)
            animator.translationY(offset);
        else
            animator.translationX(offset);

        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                // The content is hidden only once it is out of sight
                if (!mIsOpen)
                    mContent.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A closed panel follows the size of its content (invisible, but still laid out)
        if (!mIsOpen && mContent != null && mContent.getVisibility() == View.INVISIBLE)
            setSlideOffset(getClosedOffset());
    }

    /**
     * How far the panel moves to hide its content: the content's size with its margins, towards
     * the side the content is on.
     */
    float getClosedOffset() {
        // Without a handle the content counts as first, so the panel slides up or left.
        boolean isContentFirst = mHandle == null || indexOfChild(mContent) < indexOfChild(mHandle);

        float size;
        if (getOrientation() == LinearLayout.VERTICAL)
            size = mContent.getHeight();
        else
            size = mContent.getWidth();

        // Example: content 200 px high with top and bottom margins of 8 moves 216, as -216 when it
        // sits above the handle.
        if (mContent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mContent.getLayoutParams();
            if (getOrientation() == LinearLayout.VERTICAL)
                size += lp.topMargin + lp.bottomMargin;
            else
                size += lp.leftMargin + lp.rightMargin;
        }

        return isContentFirst ? -size : size;
    }

    void setSlideOffset(float offset) {
        if (getOrientation() == LinearLayout.VERTICAL)
            setTranslationY(offset);
        else
            setTranslationX(offset);
    }
}
