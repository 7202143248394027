/*
 * A consent dialog that cannot be cancelled by the user. It explains what personal data the app
 * uses, includes two tappable links to the user-agreement and privacy screens, and offers accept
 * and decline buttons. Accepting cancels the dialog, stores 1 under
 * "key_show_personal_information_dialog" through SPUtils, and then calls the listener. Declining
 * cancels the dialog and finishes the host Activity. The Activity passed in is kept to start the
 * link screens, read colours and strings, and finish on decline.
 */
package com.zenronex.tomato.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.PrivacyActivity;
import com.zenronex.tomato.activity.UserAgreenmentActivity;
import com.zenronex.tomato.common.SPUtils;

public class PersonalInformationDialog extends Dialog {
    /**
     * Typed as CommonDialog.OnsureClickListener, not the nested interface declared below;
     * setOnSureClickListener takes the same type.
     */
    private CommonDialog.OnsureClickListener mOnsureClickListener;
    private Activity mActivity;
    private TextView mtvTitle;

    public PersonalInformationDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //无标头
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_personal_information);
        // Back press and outside touches don't close it, so the two buttons are the only way out.
        setCancelable(false);
        LinearLayout root = findViewById(R.id.ll_root);
        // Float division then truncation, e.g. 1080 * 4 / 5f = 864.0 gives 864 px.
        root.getLayoutParams().width = (int) (getScreenWidth(getContext())*4/5f);
        mtvTitle = findViewById(R.id.tv_title);
        TextView tvDesc1 = findViewById(R.id.tv_desc1);
        tvDesc1.setText("亲爱的用户，我们深知个人信息对您的重要性，"
                +"并会尽全力保护您的个人信息安全。请您使用前充分阅读我们的");
        // Both spans cover the whole bracketed title, so all of it is coloured and tappable.
        SpannableString userAgreement = new SpannableString("《用户协议》");
        userAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mActivity.startActivity(new Intent(getContext(), UserAgreenmentActivity.class));
            }
        },0,userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreement.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.colorAccent)), 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The paragraph is built by appending in order: intro, agreement link, connector, privacy
        // link, then the sentence with the app name.
        tvDesc1.append(userAgreement);
        tvDesc1.append("和");
        SpannableString privacyPolicy = new SpannableString("《隐私政策》");
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mActivity.startActivity(new Intent(getContext(), PrivacyActivity.class));
            }
        },0,privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.colorAccent)), 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDesc1.append(privacyPolicy);
        tvDesc1.append("，在您使用"+ mActivity.getString(R.string.app_name) +"时，部分功能需要您自行开启以下权限：");
        // Without LinkMovementMethod, the ClickableSpans are drawn but their onClick never fires.
        tvDesc1.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvDesc2 = findViewById(R.id.tv_desc2);
        // Two numbered permission explanations, each ending in a newline.
        tvDesc2.setText("1、存储权限："+mActivity.getString(R.string.app_name)+"需要通过写入缓存的方式存储用户的相关数据，以保证软件的可用性。\n");
        tvDesc2.append("2、手机设备信息："+mActivity.getString(R.string.app_name)+"需读取用户手机设备信息，以保证统计功能正常使用。\n");


        TextView btn_sure = findViewById(R.id.btn_sure);


        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the flag is saved, then the listener is
                // notified, so the listener runs after cancel.
                cancel();
                SPUtils.putObject("key_show_personal_information_dialog", 1);
                if (mOnsureClickListener != null) {
                    mOnsureClickListener.onSureClick();
                }
            }
        });

        TextView btn_cancel = findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // Declining also finishes the host Activity, so the user cannot continue past this
                // dialog.
                mActivity.finish();
            }
        });
    }

    public void setOnSureClickListener(CommonDialog.OnsureClickListener onsureClickListener) {
        this.mOnsureClickListener = onsureClickListener;
    }

    /**
     * 获得屏幕的宽度
     *
     * @param context 上下文对象
     */
    public static int getScreenWidth(Context context) {
        // Width in pixels of the default display, read through the window service; static, so it
        // can be used without an instance.
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public interface OnsureClickListener {
        void onSureClick();
    }
}
