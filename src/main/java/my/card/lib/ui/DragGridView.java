package my.card.lib.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView whose items are dragged with a finger; dropping one item on another reports the two
 * positions (the owner swaps its data). Nothing is dragged while the view is disabled.
 */
public class DragGridView extends GridView
{
    public enum DragType {
        /**
         * the dragged item and the one it is dropped on change places
         */
        TwoItemExchange
    }
    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    public DragType myDragType = DragType.TwoItemExchange;
    public float DragItemAlpha = 0.7f; //alpha of the item while dragged
    private OnChanageListener onChanageListener;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downX, downY;

    public DragGridView(Context context)
    {
        super(context);
        // Without this, getChildDrawingOrder is never consulted and the dragged item would pass
        // under the items after it.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnChangeListener(OnChanageListener listener)
    {
        onChanageListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // While disabled no drag starts and the grid handles touches as a plain GridView.
        if (!isEnabled()) return super.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (dragPosition == INVALID_POSITION) return super.onTouchEvent(ev);
                // Child indexes count from the first visible item, so position 7 with item 4 at
                // the top is child 3.
                dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                downX = ev.getX();
                downY = ev.getY();
                dragView.setAlpha(DragItemAlpha);
                // Keeps a scrolling parent from taking the gesture partway through a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) break;
                // The item follows the finger; the grid does not clip it (see Puzzle_Jigsaw)
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragView == null) break;
                int from = dragPosition;
                // The item is put back first, so the drop point finds the item under it
                EndDrag();
                // A cancel has no drop point, so it only puts the item back.
                int to = ev.getAction() == MotionEvent.ACTION_UP ? pointToPosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION;
                if (to != INVALID_POSITION && to != from && onChanageListener != null) {
                    onChanageListener.onChange(from, to);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    void EndDrag()
    {
        if (dragView != null) {
            dragView.setTranslationX(0);
            dragView.setTranslationY(0);
            dragView.setAlpha(1f);
        }
        dragView = null;
        dragPosition = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // The dragged item is drawn last, above the others
        int drag = dragView == null ? -1 : indexOfChild(dragView);
        // Example with 5 children and the dragged one at index 1: slots 0..4 draw children 0, 2,
        // 3, 4, then 1.
        if (drag < 0) return i;
        if (i == childCount - 1) return drag;
        return i < drag ? i : i + 1;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Ends any drag first, so no item is left moved and faded while the grid is disabled.
        if (!enabled) EndDrag();
        super.setEnabled(enabled);
    }

    public void Dispose()
    {
        EndDrag();
        onChanageListener = null;
    }
}
