/*
 * Bottom dialog offering logout and cancel. Cancel dismisses it, while logout only calls the
 * listener given to setOnSureClickListener, so the dialog stays open unless that listener closes
 * it.
 */
package com.zenronex.tomato.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenronex.tomato.R;

public class LoginOutDialog extends Dialog {
    private String name;
    private String name2;
    private TextView mTvLoginQQ;
    private TextView mTvLoginOut;
    private TextView mTvCancel;
    private Context mContext;

    public LoginOutDialog(Context context) {
        super(context, R.style.bottomdialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchors the window to the bottom edge, centred horizontally.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        setContentView(R.layout.dialog_login_out);
        // Stretches the dialog to the full screen width, while its height follows the layout
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTvLoginOut = findViewById(R.id.tv_login_out);
        mTvCancel = findViewById(R.id.tv_cancel);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOutDialog.this.dismiss();
            }
        });
        mTvLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener has been set, tapping logout does nothing.
                if (mOnsureClickListener != null) {
                    mOnsureClickListener.onSureClick();
                }
            }
        });
    }

    public interface OnsureClickListener {
        void onSureClick();
    }

    private OnsureClickListener mOnsureClickListener;

    public void setOnSureClickListener(OnsureClickListener onsureClickListener) {
        this.mOnsureClickListener = onsureClickListener;
    }
}
