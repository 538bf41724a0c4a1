/*
 * Flips between two views in two halves. The first animation runs on the shown view; when it ends,
 * that view is hidden, the other is made visible, and the second animation plays on it. Both
 * animation listeners are wired in the constructor and read the callback fields only when each
 * event fires, so callbacks set later still take effect. flipCard starts the sequence after a
 * short delay.
 */
package my.card.lib.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import my.card.lib.R;

public class FlipAnimation {
    private View fromView;
    private View toView;
    private Animation animation1;
    private Animation animation2;
    private Context mContext;

    // 回调
    private OnAnimationListener onMyAnimation1Listener;
    private OnAnimationListener onMyAnimation2Listener;

    public FlipAnimation(Context c, View fromView, View toView) {

        this.fromView = fromView;
        this.toView = toView;
        this.mContext = c;
        Init();
        ProcEvent();
    }

    void Init() {
        // 加载动画资源文件
        animation1 = AnimationUtils.loadAnimation(mContext,
                R.anim.to_middle);
        animation2 = AnimationUtils.loadAnimation(mContext,
                R.anim.from_middle);
        // 使 fillBefore 的设置生效
        animation1.setFillEnabled(true);
        animation2.setFillEnabled(true);

        // Filling before and after holds each view at its start pose until its half runs, and at
        // its end pose once it finishes.
        animation1.setFillBefore(true);
        animation1.setFillAfter(true);

        animation2.setFillBefore(true);
        animation2.setFillAfter(true);
    }

    void ProcEvent() {

        // 监听动画1的变化
        Animation.AnimationListener listener1 = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // The swap happens between the two halves, so the second view appears only after
                // the first half has finished.
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);

                // The first-half end callback runs before the second half is started.
                if (onMyAnimation1Listener != null) {
                    onMyAnimation1Listener.onAnimationEnd();
                }
                // 开始执行动画2
                toView.clearAnimation();
                toView.setAnimation(animation2);
                toView.startAnimation(animation2);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (onMyAnimation1Listener != null) {
                    onMyAnimation1Listener.onAnimationStart();
                }
            }
        };

        // 监听动画2的变化
        Animation.AnimationListener listener2 = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (onMyAnimation2Listener != null) {
                    onMyAnimation2Listener.onAnimationEnd();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (onMyAnimation2Listener != null) {
                    onMyAnimation2Listener.onAnimationStart();
                }
            }
        };

        animation1.setAnimationListener(listener1);
        animation2.setAnimationListener(listener2);

    }

    public void setOnAnimation1Listener(OnAnimationListener listener) {
        this.onMyAnimation1Listener = listener;
    }

    public void setOnAnimation2Listener(OnAnimationListener listener) {
        this.onMyAnimation2Listener = listener;
    }

    public void flipCard() {

        // 延迟执行动画1, 动画2在其结束后执行
        final Handler mHandle = new Handler();
        mHandle.postDelayed(new Runnable() {
            public void run() {

                // 开始执行动画1
                fromView.clearAnimation();
                fromView.setAnimation(animation1);
                fromView.startAnimation(animation1);

            }
        }, 100);
    }

    // 自定义动画开始结束时的回调类
    public interface OnAnimationListener {
        void onAnimationEnd();

        void onAnimationStart();
    }
}
