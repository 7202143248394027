/*
 * A bottom sheet for picking a number. The constructor stores the starting value, the title and
 * the bounds, and onCreate passes them to a ScrollPicker. Each scroll selection goes to
 * OnSelectListener. The save button only fires OnsureClickListener and leaves the dialog open, so
 * the caller must dismiss it.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenronex.tomato.R;

/**
 *计数选择器
 */

public class CountBottomDialog extends Dialog {

    private Context mContext;
    /**
     * These are copied into the picker only when onCreate runs, so changing them after the first
     * show has no effect on it.
     */
    int mSelect,mMax,mMin;
    String mTitle;

    public CountBottomDialog(Context context, int select, String title, int max, int min) {
        super(context, R.style.bottomdialogStyle);
        mContext = context;
        mSelect = select;
        mTitle = title;
        mMax = max;
        mMin = min;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity= Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_bottom);
        // The sheet is as wide as the screen and
        // as tall as its content, held at the bottom by the gravity set above.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ScrollPicker pick = findViewById(R.id.pick);
        pick.mMax = mMax;
        pick.mMin = mMin;
        pick.setSelected(mSelect );
        pick.setOnSelectedListener(new ScrollPicker.OnSelectedListener() {
            @Override
            public void onDaySelected(int day) {
                // The listener is looked up on every selection, so it can be registered before or
                // after show(); without one, selections are dropped.
                if(mOnSelectListener != null) mOnSelectListener.onselect(day);
            }
        });
        TextView tv_title = findViewById(R.id.tv_title);
        TextView save = findViewById(R.id.save);
        tv_title.setText(mTitle);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnsureClickListener != null) mOnsureClickListener.onSureClick();
            }
        });
    }

    private OnsureClickListener mOnsureClickListener;
    public void setOnSureClickListener(OnsureClickListener listener){
        mOnsureClickListener = listener;
    }

    public interface OnsureClickListener{
        public void onSureClick();
    }

    private OnSelectListener mOnSelectListener;
    public void setOnSelectListener(OnSelectListener listener){
        mOnSelectListener = listener;
    }

    public interface OnSelectListener{
        public void onselect(int i);
    }
}
