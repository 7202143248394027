/*
 * A confirm dialog that blocks until the user answers: a constructor takes the title, message and
 * optional button labels, and onCreate, which runs on first show, puts them into
 * R.layout.dialog_common at 4/5 of screen width. The sure button runs the registered
 * OnsureClickListener and then closes the dialog, while the cancel button only closes it.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.ViewUtils;

/**
 * 公共对话框
 */
public class CommonDialog extends Dialog {

    /**
     * These are read only in onCreate, so a constructor must set them before the first show; the
     * three-argument constructor leaves mStrSure and mCancel null.
     */
    private String mStrSure,mTitle,mCancel,mTips;
    private Context mContext;

    public CommonDialog(Context context, String title, String tips, String sure, String cancel) {
        this(context);
        mTitle = title;
        mCancel = cancel;
        mTips = tips;
        mStrSure = sure;
    }

    public CommonDialog(Context context, String title, String tips) {
        this(context);
        mTitle = title;
        mTips = tips;
    }

    public CommonDialog(Context context) {
        super(context);
        mContext = context;
    }

    private TextView mtvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // With cancel turned off, back presses and outside touches do nothing, and only the two
        // buttons close the dialog.
        setCancelable(false);
        LinearLayout ll_root = findViewById(R.id.ll_root);
        // For example, a screen 1080 pixels wide gives 1080 * 4 / 5.0f = 864 pixels.
        ll_root.getLayoutParams().width = (int) (ViewUtils.getScreenWidth(getContext()) * 4 / 5.0f);
        mtvTitle = findViewById(R.id.tv_title);
        mtvTitle.setText(mTitle);
        TextView tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText(mTips);
        TextView sure = findViewById(R.id.btn_sure);
        // A null or empty label keeps the text already set in the layout.
        if(!TextUtils.isEmpty(mStrSure)){
            sure.setText(mStrSure);
        }
        TextView cancel = findViewById(R.id.btn_cancel);
        if(!TextUtils.isEmpty(mCancel)){
            cancel.setText(mCancel);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after show(); it runs
                // before cancel() closes the dialog.
                if(mOnsureClickListener != null) mOnsureClickListener.onSureClick();
                cancel();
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
}
