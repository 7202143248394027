/*
 * A popup pinned to the bottom of the screen that inflates R.layout.date_select_popup and slides
 * vertically in and out, using 300 ms animations built by BasePopupWindow.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.zenronex.tomato.R;

import razerdp.basepopup.BasePopupWindow;

public class DateSelectPopup extends BasePopupWindow {

    public DateSelectPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Show runs the translation from 1 to 0 and dismiss runs it from 0 to 1, so each is the
        // reverse of the other.
        return getTranslateVerticalAnimation(1, 0, 300);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, 1, 300);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.date_select_popup);
    }
}
