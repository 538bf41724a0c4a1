package my.card.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import my.card.lib.common.DimensionConverter;

/**
 * A transparent layer over the cards that draws the finger's strokes in the paint colour and line
 * style. Each finished stroke keeps the colour and style it was drawn with. While disabled it
 * takes no touches, so they reach the views underneath.
 */
public class DrawingView extends View {

    // Finger moves shorter than this (px) are not added to the stroke
    static final float TOUCH_TOLERANCE = 4;

    private Paint mPaint;
    private Paint mBitmapPaint;
    private Path mPath;
    // The finished strokes
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float mX, mY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    void Init() {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getPaintColor() {
        return mPaint.getColor();
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Takes an entry of the DrawLineStyle array: "W" for a solid line of width W, or "W,D,G" for
     * a dashed line with dashes D long and gaps G long (each a dimension such as "6dp").
     */
    public void setLineStyle(String lineStyle) {
        String[] items = lineStyle.split("\\,");
        // split always returns at least one item; a "W,D" entry has fewer than three, so it gives
        // a solid line.
        mPaint.setStrokeWidth(DimensionConverter.stringToDimension(items[0], getResources().getDisplayMetrics()));

        if (items.length >= 3) {
            float dash = DimensionConverter.stringToDimension(items[1], getResources().getDisplayMetrics());
            float gap = DimensionConverter.stringToDimension(items[2], getResources().getDisplayMetrics());
            // The phase of 0 makes each stroke start with a dash.
            mPaint.setPathEffect(new DashPathEffect(new float[]{dash, gap}, 0));
            // Flat ends, so dashes and gaps keep their lengths
            mPaint.setStrokeCap(Paint.Cap.BUTT);
        } else {
            mPaint.setPathEffect(null);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    /**
     * Erases every stroke.
     */
    public void Clear() {
        mPath.reset();
        if (mBitmap != null)
            mBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap throws on a zero size; until a real size arrives there is no bitmap
        // and finished strokes are not kept.
        if (w <= 0 || h <= 0)
            return;

        // Each new size starts an empty bitmap, so strokes from before the resize are gone.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        // The stroke still being drawn is shown live, over the finished ones.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views underneath.
        if (!isEnabled())
            return false;

        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // A move counts once either axis has changed by 4 px or more.
                if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
                    // The curve bends through the last point and ends halfway to the new one: last
                    // (10,10), finger at (20,14), end at (15,12).
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap leaves a dot
                mPath.lineTo(mX, mY);
                // The stroke is copied into the bitmap with the paint in force now, so later
                // colour or style changes leave it as drawn.
                if (mCanvas != null)
                    mCanvas.drawPath(mPath, mPaint);
                // Reset so onDraw does not draw the finished stroke again with whatever paint
                // comes next.
                mPath.reset();
                break;

            default:
                // Other actions, such as a second finger, are taken without changing the stroke.
                return true;
        }

        invalidate();
        return true;
    }
}
