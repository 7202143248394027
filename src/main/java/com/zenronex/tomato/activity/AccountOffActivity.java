/*
 * Account deletion screen. After a confirmation dialog, it posts the stored user's id and openId
 * to the server's logoff endpoint through HttpManager. On a successful ServerResponse, it clears
 * the local user and the QQ state, posts a LogoutEvent and returns RESULT_OK, which
 * AccountManageActivity uses to close as well. A user without an openId is treated as expired:
 * the user is cleared locally and RESULT_OK is returned without any request.
 */
package com.zenronex.tomato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.event.LogoutEvent;
import com.zenronex.tomato.http.HttpManager;
import com.zenronex.tomato.model.response.ServerResponse;
import com.zenronex.tomato.share.QQProxy;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AccountOffActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatButton mBtnAccountOff;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_off);

        initToolBar();
        setTitle(R.string.account_off);
        mBtnAccountOff = findViewById(R.id.btn_account_off);
        LinearLayout llTop = findViewById(R.id.ll_top);
        mBtnAccountOff.setOnClickListener(this);

        // Tints the header and the button with the theme colour from Constants.
        llTop.setBackgroundColor(getResources().getColor(Constants.THEMECOLOR));
        mBtnAccountOff.setBackgroundColor(getResources().getColor(Constants.THEMECOLOR));

    }

    @Override
    public void onClick(View v) {
        if (v == mBtnAccountOff) {
            // With no stored user, the tap does nothing.
            if (UserPersistant.getInstance().getUser() == null) {
                return;
            }
            // Declared final so the dialog's anonymous listener can pass it to accountOff.
            final String openId = UserPersistant.getInstance().getUser().getOpenId();
            // An empty openId cannot be sent, so the local login is dropped and the caller is told
            // to close as if deletion succeeded.
            if (TextUtils.isEmpty(openId)) {
                UserPersistant.getInstance().setUser(null);
                ToastUtil.showLongToast(AccountOffActivity.this, "注销失败身份过期请重新登录");
                setResult(RESULT_OK);
                finish();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("账号注销后所有信息将清空，确认注销吗？")
                        .setNegativeButton("暂不注销", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确认注销", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is dismissed before the request so it does not stay
                                // over the screen while HttpManager works.
                                accountOff(openId);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Sends the user id as a string together with the openId. The response body is parsed as a
     * ServerResponse, and only its success flag decides the outcome.
     */
    private void accountOff(String openId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(UserPersistant.getInstance().getUser().getId()));
        params.put("openId", openId);
        HttpManager httpManager = new HttpManager(this, true);
        httpManager.post("https://backup.example/tomato/api/user/logoff", params, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ServerResponse response = gson.fromJson(result, ServerResponse.class);
                if (response.isSuccess()) {
                    // The local user is cleared only after the server confirms success, so a
                    // failed request leaves the login intact. As on log-out, the QQ state goes too
                    // and a LogoutEvent lets other screens drop the account.
                    UserPersistant.getInstance().setUser(null);
                    QQProxy.clear();
                    EventBus.getDefault().post(new LogoutEvent());
                    ToastUtil.showLongToast(AccountOffActivity.this, "注销成功");
                    // RESULT_OK makes AccountManageActivity finish too, so the user does not land
                    // back on the screen of a deleted account.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showLongToast(AccountOffActivity.this, "注销失败");
                }
            }

            @Override
            public void onFailed() {
                // On network failure the screen stays open, so the user can tap again to retry.
                ToastUtil.showLongToast(AccountOffActivity.this, "注销失败");
            }
        });
    }


}
