package my.card.lib.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits its width (and its maximum number of lines). The
 * size set in the layout or with setTextSize is the largest it takes; it never goes below 8sp.
 */
public class AutofitTextView extends TextView {

    static final float MIN_TEXT_SIZE_SP = 8;

    // The size asked for; the text is shown at this size or smaller
    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mSizeToFit = false;
    private TextPaint mTestPaint;

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    void Init(Context context) {
        mTestPaint = new TextPaint(getPaint());
        // The size from the layout is the largest the text takes.
        mMaxTextSize = getTextSize();
        // 8sp in pixels for this display, as all sizes here are pixels.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        mSizeToFit = true;
    }

    /**
     * Fits the text to the view again (fitting is on from the start).
     */
    public void setSizeToFit() {
        mSizeToFit = true;
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // During TextView's own constructor the fields are not set up yet
        if (mTestPaint == null)
            return;

        // A new size asked for becomes the new largest size.
        mMaxTextSize = getTextSize();
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A new text in a view of fixed size would otherwise not be measured again
        if (mSizeToFit)
            requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width without limit gives nothing to fit to, so the size is left as it is.
        if (mSizeToFit && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            // Only the text area counts, without padding or compound drawables.
            int width = View.MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            float size = getFittingTextSize(width);
            // Set straight on TextView, so mMaxTextSize stays as asked
            if (size != getTextSize())
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The largest size from mMinTextSize up to mMaxTextSize at which the text fits width.
     */
    float getFittingTextSize(int width) {
        CharSequence text = getText();
        if (width <= 0 || text == null || text.length() == 0 || fits(text, mMaxTextSize, width))
            return mMaxTextSize;

        // When the largest size is under 8sp, it is also the smallest.
        float low = Math.min(mMinTextSize, mMaxTextSize);
        float high = mMaxTextSize;
        // Text too wide even at the smallest size is shown at that size and runs over.
        if (!fits(text, low, width))
            return low;

        // Half a pixel is close enough
        while (high - low > 0.5f) {
            // Throughout, low fits and high does not; from 8 to 40 px this takes 6 steps.
            float mid = (low + high) / 2;
            if (fits(text, mid, width))
                low = mid;
            else
                high = mid;
        }
        return low;
    }

    @SuppressWarnings("deprecation")
    boolean fits(CharSequence text, float size, int width) {
        // Copied from the current paint each time, so typeface and style changes are followed.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);

        int maxLines = getMaxLines();
        // On one line only the whole text's width counts.
        if (maxLines == 1)
            return mTestPaint.measureText(text, 0, text.length()) <= width;

        // No word may be broken across lines
        for (String word : text.toString().split("\\s+")) {
            if (mTestPaint.measureText(word) > width)
                return false;
        }

        // With no limit on lines, words that fit are enough.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE)
            return true;

        // Laid out with the view's own line spacing to count the lines it needs.
        StaticLayout layout = new StaticLayout(text, mTestPaint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount() <= maxLines;
    }
}
