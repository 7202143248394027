/*
 * Untitled, cancelable dialog that shows the fixed welcome-description layout, with one button
 * that simply cancels it.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenronex.tomato.R;

public class WelcomeDescDialog extends Dialog {


    private TextView mtvTitle;
    private String mTips;
    private Context mContext;
    private String mStrSure;

    public WelcomeDescDialog(Context context, String tips, String strsure) {
        this(context);
        mTips = tips;
        mStrSure = strsure;
    }

    public WelcomeDescDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welcome_desc);
        // Cancelable, so the back key also closes it, unlike WelcomeDialog.
        setCancelable(true);
        mtvTitle = findViewById(R.id.tv_title);
        TextView tvOK = findViewById(R.id.btn_sure);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener is involved; pressing the button just closes the dialog.
                cancel();
            }
        });

    }
}
