/*
 * Account screen for the logged-in user, filled from UserPersistant: avatar, nickname and a number
 * derived from the user id. Tapping log out asks for confirmation, then clears the stored user and
 * QQ state and posts a LogoutEvent so other screens can react. Tapping the account-off row opens
 * AccountOffActivity for a result. A RESULT_OK from it closes this screen too, because the account
 * no longer exists.
 */
package com.zenronex.tomato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.event.LogoutEvent;
import com.zenronex.tomato.share.QQProxy;
import com.zenronex.tomato.view.GlideCircleTransform;

import org.greenrobot.eventbus.EventBus;

public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult to recognise the return from AccountOffActivity.
     */
    private static final int REQUEST_CODE_ACCOUNT_OFF = 52;
    private ImageView mIvHead;
    private TextView mTvNickname, mTvBackupTime;
    private RelativeLayout mRlOffAccount, mRlLoginout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);

        initToolBar();
        setTitle(R.string.account_manage);
        mIvHead = findViewById(R.id.iv_head);
        mTvNickname = findViewById(R.id.tv_nickname);
        mTvBackupTime = findViewById(R.id.tv_backup_time);

        mRlOffAccount = findViewById(R.id.rl_off_account);
        mRlOffAccount.setOnClickListener(this);
        mRlLoginout = findViewById(R.id.rl_login_out);

        TextView tvLoginOut = findViewById(R.id.tv_login_out);
        mRlLoginout.setOnClickListener(this);
        // Both rows get click handling through this activity's onClick. The log-out text takes the
        // theme colour from Constants.
        tvLoginOut.setTextColor(getResources().getColor(Constants.THEMECOLOR));
        showUserInfo();
    }

    /**
     * Shows whatever the stored user has; each field is set only when present, so missing values
     * leave the layout defaults. Nothing is shown when no user is stored.
     */
    private void showUserInfo() {
        if (UserPersistant.getInstance().getUser() != null) {
            if (!TextUtils.isEmpty(UserPersistant.getInstance().getUser().getAvatar())) {
                // Loads the avatar URL cropped into a circle, showing the default icon while
                // loading.
                Glide.with(this).load(UserPersistant.getInstance().getUser().getAvatar()).centerCrop()
                        .transform(new GlideCircleTransform(this))
                        .placeholder(R.mipmap.icon_default2).into(mIvHead);
            }
            if (!TextUtils.isEmpty(UserPersistant.getInstance().getUser().getNickname())) {
                mTvNickname.setText(UserPersistant.getInstance().getUser().getNickname());
            }
            if (UserPersistant.getInstance().getUser().getId() != null) {
                // Shows the user id plus 100000 as text; e.g. id 23 becomes "100023". intValue
                // truncates the Long id first.
                mTvBackupTime.setText(UserPersistant.getInstance().getUser().getId().intValue() + 100000 + "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the rows stored in onCreate.
        if (v == mRlOffAccount) {
            //跳转到注销页面
            Intent toOffAccount = new Intent(AccountManageActivity.this, AccountOffActivity.class);
            startActivityForResult(toOffAccount, REQUEST_CODE_ACCOUNT_OFF);
        } else if (v == mRlLoginout) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定退出登录？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out before closing, so the LogoutEvent is posted while this
                            // activity still exists.
                            logout();
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Clears the stored user and the QQ login state and resets the avatar. It then broadcasts
     * LogoutEvent on the default EventBus for any subscribed screen.
     */
    private void logout() {
        UserPersistant.getInstance().setUser(null);
        ToastUtil.showLongToast(this, "你已退出登录");
        mIvHead.setImageResource(R.mipmap.icon_default2);
        QQProxy.clear();
        EventBus.getDefault().post(new LogoutEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of AccountOffActivity, leaves this screen open.
        if (requestCode == REQUEST_CODE_ACCOUNT_OFF && resultCode == RESULT_OK) {
            finish();
        }
    }
}
