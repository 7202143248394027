/*
 * Shows a popup with one remark text field and a confirm button, built on BasePopupWindow, whose
 * onCreateContentView supplies the layout. Confirm passes the field's text to OnClickSureListener
 * but does not dismiss the popup.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronex.tomato.R;

import razerdp.basepopup.BasePopupWindow;

public class RemarkPopup extends BasePopupWindow {

    private EditText mEtRemark;
    private OnClickSureListener mOnClickSureListener;

    public RemarkPopup(Context context) {
        super(context);
    }

    public void setRemark(String remark){
        initRemark(remark);
    }

    /**
     * Does nothing until onCreateContentView has set mEtRemark. A null or empty remark leaves the
     * field's current text unchanged. Otherwise the text is replaced and the cursor is placed
     * after its last character.
     */
    private void initRemark(String remark){
        if (mEtRemark == null)
            return;
        if (!TextUtils.isEmpty(remark)){
            mEtRemark.setText(remark);
            mEtRemark.setSelection(remark.length());
        }

    }

    @Override public View onCreateContentView() {
        View view = createPopupById(R.layout.layout_create_remark);
        mEtRemark = view.findViewById(R.id.et_remark);
        mEtRemark.setFocusable(true);
        mEtRemark.setFocusableInTouchMode(true);
        mEtRemark.requestFocus();
        TextView tvSure = view.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mOnClickSureListener != null){
                    // An empty field is reported as "" rather than null, so the listener always
                    // gets a non-null string.
                    if (TextUtils.isEmpty(mEtRemark.getText())){
                        mOnClickSureListener.onClickSure("");
                    }else {
                        mOnClickSureListener.onClickSure(mEtRemark.getText().toString());
                    }
                }
            }
        });
        return view;
    }

    public void setOnClickSureListener(OnClickSureListener onClickSureListener) {
        mOnClickSureListener = onClickSureListener;
    }

    public interface OnClickSureListener{
        void onClickSure(String remark);
    }

}
