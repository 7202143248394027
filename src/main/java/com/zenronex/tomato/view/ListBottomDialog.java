/*
 * A bottom-anchored dialog with a title, a WheelPicker over a list of strings, and a save button.
 * The constructor stores the initial index, title and data, and onCreate builds the view from
 * them, so changing those fields after creation has no effect on the shown dialog. Scrolling the
 * wheel reports the selected position through OnSelectListener, and save calls
 * OnsureClickListener. The dialog does not dismiss itself on save; that is left to the listener.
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
import com.zenronex.tomato.view.datepicker.WheelPicker;

import java.util.List;

public class ListBottomDialog extends Dialog {
    /**
     * Only the starting wheel position; it is not updated as the wheel moves, so callers track the
     * choice through OnSelectListener.
     */
    int mSelect;
    String mTitle;
    List<String> mDatas;
    private Context mContext;
    private OnsureClickListener mOnsureClickListener;
    private OnSelectListener mOnSelectListener;

    public ListBottomDialog(Context mContext, int select, String title, List<String> datas) {
        super(mContext, R.style.bottomdialogStyle);
        this.mContext = mContext;
        this.mSelect = select;
        this.mTitle = title;
        this.mDatas = datas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //无标头
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate and setContentView, which it
        // must come before.
        super.onCreate(savedInstanceState);


        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Bottom gravity pins the window to the screen's lower edge, centred horizontally.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        setContentView(R.layout.dialog_bottom_list);
        // Applied after setContentView so the window spans the full width and takes the content's
        // height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WheelPicker wheelPicker = findViewById(R.id.pick);

        wheelPicker.setDataList(mDatas);
        wheelPicker.setCurrentPosition(mSelect);
        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(Object o, int position) {
                // position is an index into mDatas; the item object passed alongside it is
                // ignored.
                if (mOnSelectListener != null){
                    mOnSelectListener.onselect(position);
                }
            }
        });

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView save = findViewById(R.id.save);
        tvTitle.setText(mTitle);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, save does nothing.
                if (mOnsureClickListener != null) {
                    mOnsureClickListener.onSureClick();
                }
            }
        });
    }

    public void setOnSureClickListener(OnsureClickListener onsureClickListener) {
        this.mOnsureClickListener = onsureClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener){
        this.mOnSelectListener = onSelectListener;
    }

    public interface OnsureClickListener {
        void onSureClick();
    }

    public interface OnSelectListener{
        void onselect(int index);
    }
}
