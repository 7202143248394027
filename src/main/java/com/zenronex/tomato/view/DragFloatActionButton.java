/*
 * A floating action button the user can drag anywhere on screen, which snaps to a fixed spot near
 * the bottom of the left or right side when released. init reads the screen metrics once, and all
 * later touch handling uses them. onTouchEvent keeps the finger's last raw position between MOVE
 * events and the button's position at DOWN. On UP, a small total movement counts as a tap and
 * fires the one-click listener. While a drag is in progress, the base button's own touch handling
 * is skipped.
 */
package com.zenronex.tomato.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.Dip2px;
import com.zenronex.tomato.common.ScreenUtils;
import com.zenronex.tomato.common.ViewUtils;

public class DragFloatActionButton extends FloatingActionButton {

    /**
     * Raw screen coordinates of the finger at the last applied event; each MOVE measures its delta
     * from here.
     */
    private int lastX;
    private int lastY;
    /**
     * The button's X/Y at ACTION_DOWN, compared on UP to tell a tap from a drag.
     */
    private float startX;
    private float startY;

    /**
     * Read once in init and not updated afterwards.
     */
    private int screenWidth;
    private int screenWidthHalf;
    private int screenHeight;
    private int statusHeight;
    private int virtualHeight;

    /**
     * True after a MOVE of at least 3 px; while it is true, super.onTouchEvent is skipped at the
     * end of onTouchEvent, and it is reset only on the next DOWN or a too-small MOVE.
     */
    private boolean isDrag;
    private OnOneClickListener mOnOneClickListener;

    public DragFloatActionButton(Context context) {
        super(context);
        init();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Integer division, e.g. 1080 gives 540; this is the split that decides which side the
        // button snaps to on UP.
        screenWidthHalf = screenWidth / 2;
        screenHeight = ScreenUtils.getFullActivityHeight(getContext());
        statusHeight = ScreenUtils.getStatusHeight(getContext());
        virtualHeight = ScreenUtils.getVirtualBarHeigh(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int rawX, rawY;

        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();
        float x,y;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                // Stops ancestors such as scrolling containers from taking over the rest of the
                // gesture, so MOVE events keep reaching the button.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                lastY = rawY;
                startX = getX();
                startY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                isDrag = true;
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                // Truncated Euclidean distance, e.g. dx=2, dy=2 gives sqrt(8)=2.83, truncated to
                // 2, which is below 3, so nothing moves and lastX/lastY stay put; small steps
                // build up until they reach 3 px.
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                if (distance < 3) {
                    //位移小于3px不响应
                    isDrag = false;
                    break;
                }

                // The new position is the current position plus the finger delta, clamped to [0,
                // screenWidth - width] and [0, screenHeight - statusHeight - height]; e.g. width
                // 150 on a 1080 screen caps x at 930.
                x = getX() + dx;
                y = getY() + dy;
                //检测是否到达边缘
                if (x < 0) {
                    x = 0;
                } else if (x > screenWidth - getWidth()) {
                    x = screenWidth - getWidth();
                }
                if (y < 0) {
                    y = 0;
                }
                if (y > screenHeight - statusHeight - getHeight()) {
                    y = screenHeight - statusHeight - getHeight();
                }
                setX(x);
                setY(y);
                // Updated only after an applied move, so the next delta is measured from where the
                // button was last placed.
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only if both axes moved less than 20 dp since DOWN.
                if(Math.abs(getX()-startX)<Dip2px.dip2px(20)&&Math.abs(getY()-startY)<Dip2px.dip2px(20)){
                    Log.d("xxx","x"+(getX()-startX));
                    Log.d("xxx","y"+(getY()-startY));
                    if (mOnOneClickListener!= null){
                        mOnOneClickListener.onOneClick();
                    }
                }
                // Cleared explicitly because the final super.onTouchEvent call, which would
                // normally reset pressed state, is skipped when the gesture ended as a drag.
                setPressed(false);
                //根据所在半屏贴向左右边缘
                if (rawX >= screenWidthHalf) {
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "x", getX(), screenWidth - getWidth() - Dip2px.dip2px(16));
                    animatorX.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "y", getY(), screenHeight - getHeight() - ViewUtils.getStatusBarHeight(TomatoApplication.getContext()) - Dip2px.dip2px(116));
                    animatorY.setInterpolator(new DecelerateInterpolator());
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animatorX, animatorY);
                    set.setDuration(500).start();
                } else {
                    // Left side: a 16 dp margin, mirroring the 16 dp from the right edge in the
                    // other branch.
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "x", getX(), Dip2px.dip2px(16));
                    animatorX.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "y", getY(), screenHeight - getHeight() - ViewUtils.getStatusBarHeight(TomatoApplication.getContext()) - Dip2px.dip2px(116));
                    animatorY.setInterpolator(new DecelerateInterpolator());
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animatorX, animatorY);
                    set.setDuration(500).start();
                }
                break;
        }
        // When not dragging, the base button handles the event (press feedback, clicks) and the
        // result is false only if it declines; during a drag the event is consumed without it.
        if (!isDrag && !super.onTouchEvent(event)) {
            result = false;
        }
        return result;
    }

    public void setOnOneClickListener(OnOneClickListener onOneClickListener){
       this.mOnOneClickListener = onOneClickListener;
    }

    /**
     * Called on UP when the gesture stayed within the 20 dp tap threshold.
     */
    public interface OnOneClickListener{
        void onOneClick();
    }
}
