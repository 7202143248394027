/*
 * A centred dialog with a close button and two login icons. onCreate sets the window width to 80%
 * of the screen, inflates the layout and wires the icons. Close dismisses the dialog, while each
 * login icon only forwards to onLoginWx or onLoginQq and leaves the dialog open, so the listener
 * decides when to dismiss it.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.ViewUtils;

public class LoginDialog extends Dialog{
    private Context mContext;
    private OnsureClickListener mOnsureClickListener;
    private ImageView mIvClose;
    private ImageView mIvWx;
    private ImageView mIvQq;

    public LoginDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //无标头
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The cast truncates, e.g. 1080 * 0.8 = 864.0 gives 864 px.
        layoutParams.width = (int) (ViewUtils.getScreenWidth(getContext()) *0.8);
        window.setAttributes(layoutParams);

        setContentView(R.layout.dialog_login);
        mIvClose = findViewById(R.id.ib_close);
        mIvWx = findViewById(R.id.iv_wx);
        mIvQq = findViewById(R.id.iv_qq);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mIvWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping the icon does nothing.
                if(mOnsureClickListener != null){
                    mOnsureClickListener.onLoginWx();
                }
            }
        });
        mIvQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnsureClickListener != null){
                    mOnsureClickListener.onLoginQq();
                }
            }
        });
    }


    public void setOnSureClickListener(OnsureClickListener onsureClickListener) {
        this.mOnsureClickListener = onsureClickListener;
    }

    /**
     * One callback per login icon; neither one dismisses the dialog.
     */
    public interface OnsureClickListener {
        void onLoginWx();
        void onLoginQq();
    }

}
