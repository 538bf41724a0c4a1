package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 進階scaleType，可指定上下左右顯示
 */
public class Puzzle_ImageView extends ImageView {
    //"0":fitEnd, "1":fitStart, "00":右下, "01":左下, "10":右上, "11":左上
    public String Coordinate= "10";
    public Puzzle_ImageView(Context context) {
        super(context);
        setup();
    }

    public Puzzle_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public Puzzle_ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * The scale type is chosen once, at construction, from the default Coordinate; assigning
     * Coordinate later does not call this again.
     */
    public void setup() {

        if (Coordinate.equals("0")) { //fitEnd：右下
            setScaleType(ScaleType.FIT_END);
        }
        else if (Coordinate.equals("1")) { //fitStart：左上
            setScaleType(ScaleType.FIT_START);
        }
        else {
            setScaleType(ScaleType.MATRIX);
        }

    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        // "0" and "1" rely on the built-in FIT_END / FIT_START, and with no image yet there is
        // nothing to place, so no matrix is built.
        if (getDrawable() == null || Coordinate.equals("0") || Coordinate.equals("1")) {
            return super.setFrame(l, t, r, b);
        }

        final int frameWidth = r - l;
        final int frameHeight = b - t;
        final float drawableWidth = getDrawable().getIntrinsicWidth();
        final float drawableHeight = getDrawable().getIntrinsicHeight();
        float xScale;
        float yScale;
        xScale = yScale = 1.0f; // no scaling by default

        // Scales only when the frame is larger than the image in either direction; the smaller
        // ratio keeps the aspect. Example: 200x100 image in a 400x400 frame gives min(2, 4) = 2,
        // so 400x200.
        if ((frameWidth > drawableWidth) || (frameHeight > drawableHeight)) {
            // if the image is too small to crop, let us just scale the image.
            xScale = frameWidth / drawableWidth;
            yScale = frameHeight / drawableHeight;
            xScale = yScale = Math.min(xScale, yScale);

        }

        // the scaled size of your drawable
        final float scaledDrawableWidth = drawableWidth * xScale;
        final float scaledDrawableHeight = drawableHeight * yScale;
        final Matrix matrix = getImageMatrix();
        matrix.setScale(xScale, yScale, 0.0f, 0.0f);


        // Translations assume the scale pivot at 0,0, so the offset is frame size minus scaled
        // size. Any other Coordinate value leaves the image at the top-left.
        if (Coordinate.equals("00")) { //右下
            matrix.postTranslate(frameWidth - scaledDrawableWidth, frameHeight - scaledDrawableHeight );
        }
        else if (Coordinate.equals("01")) { //左下
            matrix.postTranslate(0, frameHeight - scaledDrawableHeight );
        }
        else if (Coordinate.equals("10")) { //右上
            matrix.postTranslate(frameWidth - scaledDrawableWidth, 0.0f );
        }
        else if (Coordinate.equals("11")) { //左上
            matrix.postTranslate(0.0f, 0.0f );
        }

        setImageMatrix(matrix);


        return super.setFrame(l, t, r, b);
    }
}
