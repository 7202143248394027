/*
 * Welcome dialog that the user can close only through its two buttons, because the back key is
 * disabled. Confirm calls the optional OnsureClickListener and then closes the dialog. Cancel
 * closes it without notifying anyone, so the caller learns of acceptance only through that
 * listener.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenronex.tomato.R;

public class WelcomeDialog extends Dialog {
    private String mTips;
    private Context mContext;
    private TextView mtvTitle;
    private String mStrSure;
    private OnsureClickListener mOnsureClickListener;

    public WelcomeDialog(Context context, String tips, String strsure) {
        this(context);
        mTips = tips;
        mStrSure = strsure;
    }

    public WelcomeDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, because Android refuses window features after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welcome);
        // The back key cannot close it, which forces an explicit choice between the two buttons.
        setCancelable(false);
        mtvTitle = findViewById(R.id.tv_title);
        TextView tvOK = findViewById(R.id.btn_sure);
        TextView tvCancel = findViewById(R.id.btn_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before cancel, so the dialog is still showing while it reacts.
                // If no listener was set, confirm behaves exactly like cancel.
                if (mOnsureClickListener != null) {
                    mOnsureClickListener.onSureClick();
                }
                cancel();
            }
        });

    }

    public void setOnSureClickListener(OnsureClickListener onsureClickListener) {
        mOnsureClickListener = onsureClickListener;
    }

    public interface OnsureClickListener {
        void onSureClick();
    }
}
