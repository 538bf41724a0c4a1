/*
 * A FrameLayout that never intercepts touch events, so each touch is passed on to its child views
 * instead of being taken by the layout.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class Puzzle_Layout extends FrameLayout {
	public boolean isTouching =false;

    public Puzzle_Layout(Context context) {
        super(context);
    }
    public Puzzle_Layout(Context context, AttributeSet as) {
        super(context, as);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e){
        return false;
    }

}
