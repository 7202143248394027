/*
 * Builds the account and settings screen: onCreateView binds each menu row to the single onClick
 * switch, creates the WeChat API and registers both a "wxLogin" broadcast receiver and this
 * fragment with EventBus, and onDestroyView undoes both registrations. The header (avatar,
 * nickname, ID) is redrawn from UserPersistant on every onResume and on login or logout events.
 * With no stored user, the login row opens LoginDialog; with a user, it opens account management.
 * Starting a WeChat or QQ login shows a progress dialog held in mloadDialog, and LoginReceiver
 * closes it when the "wxLogin" broadcast arrives.
 */
package com.zenronex.tomato.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.AccountManageActivity;
import com.zenronex.tomato.activity.BackUpActivity;
import com.zenronex.tomato.activity.FuturePlanAcitivty;
import com.zenronex.tomato.activity.PassWordSetActivity;
import com.zenronex.tomato.activity.PomodoroSettingActivity;
import com.zenronex.tomato.activity.PrivacyActivity;
import com.zenronex.tomato.activity.UserAgreenmentActivity;
import com.zenronex.tomato.activity.WidgetActivity;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.common.ViewUtils;
import com.zenronex.tomato.event.LoginSuccessEvent;
import com.zenronex.tomato.event.LogoutEvent;
import com.zenronex.tomato.share.QQProxy;
import com.zenronex.tomato.view.GlideCircleTransform;
import com.zenronex.tomato.view.LoginDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every row on the screen reports to this fragment as its click listener, and onClick picks the
 * action from the clicked view's id.
 */
@SuppressLint("WrongConstant")
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mRlFuturePlan;
    private RelativeLayout mRlPomodoroSetting;
    private RelativeLayout mRlPsd;
    private TextView mTvHead;
    private RelativeLayout mRlQQ;
    private RelativeLayout mRlFeedBack;
    private RelativeLayout mRlBackUp;
    private RelativeLayout mRlWidget;
    private RelativeLayout mRlPrivacy;

    /**
     * Shared between login(), which creates and shows it, and LoginReceiver, which dismisses it.
     * It stays null until the first login attempt.
     */
    private ProgressDialog mloadDialog;
    /**
     * Created in onCreateView and unregistered in onDestroyView, so it exists only while the view
     * does.
     */
    private LoginReceiver mLoginReceiver;
    /**
     * Used by login() to check that WeChat is installed and to send the auth request.
     */
    private IWXAPI mApi;
    private RelativeLayout mRlLogin;
    private ImageView mIvHead;
    private RelativeLayout mRlCommont;
    private TextView mTvVersion;
    private RelativeLayout mRlVerionCheck;
    private RelativeLayout mRlAgreement;
    /**
     * Copied to the clipboard when the QQ row is tapped.
     */
    private static final CharSequence GROUP_NUMBER = "123456789";

    private TextView mTvUserID;
    private LinearLayout mLlVip;
    private ImageView mIvVipIcon;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, null);
        // The API is created and registered before any row can be tapped, so sendReq in login()
        // always has a registered instance.
        mApi = WXAPIFactory.createWXAPI(getContext(), null);

        mApi.registerApp("YOUR_WECHAT_APP_ID");
        mRlPomodoroSetting = view.findViewById(R.id.rl_pomodoro_setting);
        mRlPsd = view.findViewById(R.id.rl_psd);
        mRlFuturePlan = view.findViewById(R.id.rl_future_plan);
        mRlLogin = view.findViewById(R.id.rl_login);
        mIvHead = view.findViewById(R.id.iv_head);
        mTvHead = view.findViewById(R.id.tv_head);
        mTvVersion = view.findViewById(R.id.tv_version);
        mTvUserID = view.findViewById(R.id.tv_userid);
        mLlVip = view.findViewById(R.id.ll_vip);
        mIvVipIcon = view.findViewById(R.id.iv_vipicon);
        mRlQQ = view.findViewById(R.id.rl_qq);
        mRlFeedBack = view.findViewById(R.id.rl_feed_back);
        mRlCommont = view.findViewById(R.id.rl_comment);
        mRlVerionCheck = view.findViewById(R.id.rl_verion_check);
        mRlBackUp = view.findViewById(R.id.rl_backup);
        mRlWidget = view.findViewById(R.id.rl_widget);
        mRlPrivacy = view.findViewById(R.id.rl_privacy);
        mRlAgreement = view.findViewById(R.id.rl_agreement);
        mRlPrivacy.setOnClickListener(this);
        mRlWidget.setOnClickListener(this);
        mRlLogin.setOnClickListener(this);
        mRlPomodoroSetting.setOnClickListener(this);
        mRlFuturePlan.setOnClickListener(this);
        mRlPsd.setOnClickListener(this);
        mRlFeedBack.setOnClickListener(this);
        mRlCommont.setOnClickListener(this);
        mRlVerionCheck.setOnClickListener(this);
        mRlQQ.setOnClickListener(this);
        mRlBackUp.setOnClickListener(this);
        mRlAgreement.setOnClickListener(this);
        mLoginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wxLogin");
        // Registered here and unregistered in onDestroyView, so each view has one receiver.
        getContext().registerReceiver(mLoginReceiver, intentFilter);
        // Registering twice with EventBus throws; onDestroyView unregisters before a view is built
        // again.
        EventBus.getDefault().register(this);

        // The version label is set once per view creation, from the installed package's version
        // name.
        mTvVersion.setText(ViewUtils.getAppVersionName(getContext()));
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout finished in another activity shows up on
        // return.
        if (UserPersistant.getInstance().getUser() != null) {
            showUserInfo();
        }else {
            // With no user, the header falls back to the default avatar, a hidden ID and the
            // click-to-login prompt.
            mIvHead.setImageResource(R.mipmap.ic_avatar_default);
            mTvUserID.setVisibility(View.GONE);
            mTvHead.setText(getString(R.string.click_to_login));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * With EventBus's default thread mode, this runs on the thread that posts the event. Because
     * it touches views, the event must be posted from the main thread.
     */
    @Subscribe
    public void onEventMainThread(LoginSuccessEvent event){
        // The user is checked again, because showUserInfo dereferences it without a null check.
        if(UserPersistant.getInstance().getUser() != null){
            showUserInfo();
        }
    }


    @Subscribe
    public void onEventMainThread(LogoutEvent event){
        // Resets the header and also hides the VIP icon, which onResume's logged-out branch leaves
        // as it is.
        mIvHead.setImageResource(R.mipmap.ic_avatar_default);
        mTvHead.setText("点击登录");
        mTvUserID.setVisibility(View.GONE);
        mIvVipIcon.setVisibility(View.GONE);
    }


    /**
     * Precondition: UserPersistant holds a user, because every getter here is called on getUser()
     * directly.
     */
    public void showUserInfo(){
        // An empty avatar URL leaves whatever image mIvHead already shows. Otherwise Glide loads
        // it center-cropped into a circle, with the default avatar as placeholder.
        if(!TextUtils.isEmpty( UserPersistant.getInstance().getUser().getAvatar())){
            Glide.with(getContext())
                    .load(UserPersistant.getInstance().getUser().getAvatar())
                    .centerCrop()
                    .transform(new GlideCircleTransform(getContext()))
                    .placeholder(R.mipmap.ic_avatar_default)
                    .into(mIvHead);
        }
        // An empty nickname leaves the current header text unchanged.
        if(!TextUtils.isEmpty(UserPersistant.getInstance().getUser().getNickname())){
            mTvHead.setText(UserPersistant.getInstance().getUser().getNickname());
        }
        mTvUserID.setVisibility(View.VISIBLE);
        // The displayed ID is the stored id plus 100000; for example, id 7 shows as "ID:100007".
        int userID = UserPersistant.getInstance().getUser().getId().intValue() + 100000;
        mTvUserID.setText("ID:" + userID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_login:{
                // The same row toggles its role: logged in, it opens account management; logged
                // out, it starts login.
                if(UserPersistant.getInstance().getUser() != null){
                    LoginOut();
                }else {
                    login();
                }
                break;
            }
            case R.id.rl_pomodoro_setting:{
                startActivity(new Intent(getActivity(), PomodoroSettingActivity.class));
                break;
            }
            case R.id.rl_future_plan:{
                startActivity(new Intent(getActivity(), FuturePlanAcitivty.class));
                break;
            }
            case R.id.rl_psd:{
                startActivity(new Intent(getActivity(), PassWordSetActivity.class));
                break;
            }
            case R.id.rl_qq:{
                // Uses the android.text ClipboardManager, whose setText replaces the clipboard
                // with the group number string.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(GROUP_NUMBER);
                ToastUtil.showLongToast(getContext(), "QQ群号已经复制到剪贴板");
                break;
            }
            case R.id.rl_backup:{
                startActivity(new Intent(getActivity(), BackUpActivity.class));
                break;
            }
            case R.id.rl_feed_back:{
                sendEmail();
                break;
            }
            case R.id.rl_comment:{
                ViewUtils.goToAppStore(getContext());
                break;
            }
            case R.id.rl_verion_check:{
                versionCheck();
                break;
            }
            case R.id.rl_agreement:{
                startActivity(new Intent(getContext(), UserAgreenmentActivity.class));
                break;
            }
            case R.id.rl_widget:{
                startActivity(new Intent(getContext(), WidgetActivity.class));
                break;
            }
            case R.id.rl_privacy:{
                startActivity(new Intent(getContext(), PrivacyActivity.class));
                break;
            }
        }

    }

    /**
     * 版本更新
     */
    private void versionCheck() {
        Beta.checkUpgrade(true,false);
    }

    /**
     * 发送邮件
     */
    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. If none is installed,
        // startActivity throws and the catch shows a toast instead.
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:feedback@tomato.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "番茄清单意见反馈");
            intent.putExtra(Intent.EXTRA_TEXT, "反馈内容");
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(), "手机尚未安装邮件客户端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 登出
     */
    private void LoginOut(){
        // Nothing is cleared here; the account screen handles the user's state from there.
        startActivity(new Intent(getContext(), AccountManageActivity.class));
    }

    /**
     * 登录
     */
    private void login() {
        // Checked again, so the dialog never opens for a user who is already logged in.
        if (UserPersistant.getInstance().getUser() == null) {
            LoginDialog dialog = new LoginDialog(getContext());
            dialog.setOnSureClickListener(new LoginDialog.OnsureClickListener() {
                @Override
                public void onLoginWx() {
                    // The choice dialog closes first, whichever login path follows.
                    dialog.dismiss();
                    // Without the WeChat client, this returns before any progress dialog is shown,
                    // so nothing is left waiting for a broadcast.
                    if (!mApi.isWXAppInstalled()) {
                        ToastUtil.showLongToast(getContext(), "您还未安装微信客户端");
                        return;
                    }
                    // The request asks for the snsapi_userinfo scope, and the state string is sent
                    // along with the auth request.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "jincheng_daysmatter_wx_login";
                    mApi.sendReq(req);
                    // Each attempt replaces mloadDialog with a new dialog. Outside touches cannot
                    // dismiss it, so it stays until LoginReceiver closes it or the user presses
                    // back.
                    mloadDialog = new ProgressDialog(getContext());
                    mloadDialog.setCanceledOnTouchOutside(false);
                    mloadDialog.setMessage("登录中");
                    mloadDialog.show();
                }


                @Override
                public void onLoginQq() {
                    dialog.dismiss();
                    // Unlike the WeChat path, this shows the progress dialog before calling the
                    // login and checks for no installed client first.
                    mloadDialog = new ProgressDialog(getContext());
                    mloadDialog.setCanceledOnTouchOutside(false);
                    mloadDialog.setMessage("登录中");
                    mloadDialog.show();
                    QQProxy.getInstance(getContext()).login();
                }
            });
            dialog.show();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registrations in onCreateView.
        getContext().unregisterReceiver(mLoginReceiver);
        // Unregistering here lets a rebuilt view register again in onCreateView without a
        // duplicate registration.
        EventBus.getDefault().unregister(this);
    }

    // 微信api回调
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check covers a broadcast that arrives before any login created the dialog.
            // The isShowing check skips a dialog that is already closed.
            if (mloadDialog != null && mloadDialog.isShowing()) {
                mloadDialog.dismiss();
            }
        }
    }

}
