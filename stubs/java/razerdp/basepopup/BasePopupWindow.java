/*
 * Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow): a small replacement written from
 * this project's callers. A focusable PopupWindow whose content comes from onCreateContentView(),
 * called in the constructor; shown beside an anchor by its gravity and offsets, with optional
 * show/dismiss animations. The window behind is dimmed unless setBackground(0) is called.
 */
package razerdp.basepopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final View mContentView;
    private int mGravity = Gravity.NO_GRAVITY;
    private int mOffsetX;
    private int mOffsetY;
    private boolean mDimBehind = true;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        int width = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width;
        int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        mPopupWindow = new PopupWindow(mContentView, width, height, true);
        // A background lets outside touches and Back dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Inflates the layout, keeping its root's width and height for the popup. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    /** Moves vertically from start to end, in pixels. */
    protected Animation getTranslateVerticalAnimation(int start, int end, int durationMillis) {
        Animation animation = new TranslateAnimation(0, 0, start, end);
        animation.setDuration(durationMillis);
        return animation;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /** 0 shows no dim mask behind the popup. */
    public BasePopupWindow setBackground(int drawableRes) {
        mDimBehind = drawableRes != 0;
        return this;
    }

    public BasePopupWindow setOffsetX(int offsetX) {
        mOffsetX = offsetX;
        return this;
    }

    public BasePopupWindow setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    /**
     * Horizontal gravity: CENTER_HORIZONTAL centres on the anchor, END/RIGHT sits right of it,
     * START/LEFT left of it, none aligns left edges. Vertical: TOP above, CENTER_VERTICAL centred,
     * BOTTOM or none below. The offsets are added.
     */
    public void showPopupWindow(View anchor) {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mContentView.measure(measureSpec(mPopupWindow.getWidth(), screenWidth),
                measureSpec(mPopupWindow.getHeight(), screenHeight));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int gravity = Gravity.getAbsoluteGravity(mGravity, anchor.getLayoutDirection());
        int x;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                x = location[0] + (anchor.getWidth() - width) / 2;
                break;
            case Gravity.RIGHT:
                x = location[0] + anchor.getWidth();
                break;
            case Gravity.LEFT:
                x = location[0] - width;
                break;
            default:
                x = location[0];
                break;
        }
        int y;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = location[1] - height;
                break;
            case Gravity.CENTER_VERTICAL:
                y = location[1] + (anchor.getHeight() - height) / 2;
                break;
            default:
                y = location[1] + anchor.getHeight();
                break;
        }
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x + mOffsetX, y + mOffsetY);
        if (mDimBehind) {
            dimBehind();
        }
        Animation animation = onCreateShowAnimation();
        if (animation != null) {
            mContentView.startAnimation(animation);
        }
    }

    /** Runs the dismiss animation, if any, then closes the popup. */
    public void dismiss() {
        if (!mPopupWindow.isShowing()) {
            return;
        }
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            mPopupWindow.dismiss();
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                mPopupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        mContentView.startAnimation(animation);
    }

    private static int measureSpec(int size, int screenSize) {
        if (size >= 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(screenSize, View.MeasureSpec.AT_MOST);
    }

    private void dimBehind() {
        View root = mPopupWindow.getContentView().getRootView();
        if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.56f;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(root, params);
    }
}
