/*
 * Bottom-anchored dialog that lists the names of all stored Sort records in a wheel and preselects
 * the one whose id matches the id it was built with. Turning the wheel sends the id of the Sort at
 * the new position to OnSelectListener. The save button only calls OnsureClickListener, and
 * closing the dialog is left to the caller.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.view.datepicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class StringSelectBottomDialog extends Dialog {
    String mTitle;
    private Context mContext;
    long mSelectID;
    private OnSelectListener mOnSelectListener;
    private OnsureClickListener mOnsureClickListener;
    private WheelPicker mLabelPick;

    public StringSelectBottomDialog(Context mContext, long mSelectID, String mTitle) {
        super(mContext, R.style.bottomdialogStyle);
        this.mContext = mContext;
        this.mSelectID = mSelectID;
        this.mTitle = mTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, or Android
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(wl);
        setContentView(R.layout.dialog_string_select_bottom);
        // Full screen width and only as tall as its content; together with the bottom gravity
        // above, the dialog sits like a sheet along the bottom edge.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLabelPick = findViewById(R.id.label_pick);

        // Queried once each time the dialog is created; wheel positions map directly to indexes of
        // this list.
        List<Sort> datas = RepositoryFactory.getInstance().getSortRepository().queryAll();

        long label = mSelectID;
        List<String> list = new ArrayList<>();
        int select = 0;
        for (int i = 0; i < datas.size(); i++) {
            Sort lab = datas.get(i);
            // If several entries share the id, the last one wins. With no match, the wheel starts
            // at position 0.
            if (lab.getId() == label) {
                select = i;
            }
            list.add(lab.getSortname());
        }
        mLabelPick.setDataList(list);
        mLabelPick.setCurrentPosition(select);
        mLabelPick.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(Object item, int position) {
                // This lookup works because list was filled in the same order as datas, so one
                // wheel position indexes both.
                Sort label = datas.get(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.onselect(label.getId());
                }
            }
        });
        TextView textView = findViewById(R.id.tv_title);
        TextView tvsave = findViewById(R.id.save);
        textView.setText(mTitle);
       tvsave.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Nothing in this handler dismisses the dialog.
               if (mOnsureClickListener != null) {
                   mOnsureClickListener.onSureClick();
               }
           }
       });
    }

    public void setOnSureClickListener(OnsureClickListener onsureClickListener) {
        mOnsureClickListener = onsureClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onselect(long selectId);
    }

    public interface OnsureClickListener {
        void onSureClick();
    }

}
