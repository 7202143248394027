/*
 * A LinearLayout that, on each MOVE, decides whether its parent may intercept the touch stream.
 * The decision depends on the horizontal direction since DOWN and on where the layout sits on
 * screen. It only sets the parent's flag and then dispatches every event normally through super.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLineLayout extends LinearLayout {

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    public MyLineLayout(Context context) {
        super(context);
    }

    public MyLineLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The action is not masked, so extra-pointer down and up events match neither case and are
        // passed straight through.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                endX = ev.getX();
                endY = ev.getY();

                int[] location= new int[2];
                getLocationOnScreen(location);
                // location[0] is the layout's left edge on screen; when it is negative, the parent
                // may always intercept. Otherwise a rightward move blocks the parent and a
                // leftward or zero move lets it intercept, e.g. DOWN at x=100 then MOVE at 130
                // blocks it.
                if(location[0] < 0){
                    //不拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else {
                    if (endX-startX>0) {
                        //拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }else {
                        //不拦截
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
