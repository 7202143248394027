/*
 * Receives WeChat callbacks and turns an authorization result into a login with the app's own
 * server. onCreate and onNewIntent pass the incoming intent to the WeChat API, which calls back
 * into onResp. A successful auth response starts three chained asynchronous requests: code to
 * access token and openid, then profile, then the server login. Every failing step shows a toast
 * and finishes the screen, while success stores the user and posts a LoginSuccessEvent. The
 * progress dialog opened in onResp is dismissed in onDestroy.
 */
package com.zenronex.tomato.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.StringUtils;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.event.LoginSuccessEvent;
import com.zenronex.tomato.http.HttpManager;
import com.zenronex.tomato.model.response.LoginResponse;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
    private Intent mIntent;
    private ProgressDialog mloadDialog;

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_login);
		// Registering the app id lets handleIntent recognise and dispatch WeChat callbacks to this
		// handler.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
        
		try {
			// handleIntent returns false when the intent is not a WeChat callback, so there is
			// nothing to wait for and the screen closes at once.
			if (!api.handleIntent(getIntent(), this)) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent keeps later getIntent calls in step with the newest
		// callback.
		setIntent(intent);
		// As in onCreate: a handled response finishes the screen itself once its requests end.
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is created only for auth responses, so it is still null for other callbacks.
		if (mloadDialog != null) {
			mloadDialog.dismiss();
		}
		super.onDestroy();
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The wxLogin broadcast goes out for every auth response, before its result code is
            // checked.
            mIntent = new Intent();
            mIntent.setAction("wxLogin");
            sendBroadcast(mIntent);
            mloadDialog = new ProgressDialog(this);
            mloadDialog.setCanceledOnTouchOutside(false);
            mloadDialog.setMessage("登录中");
            mloadDialog.show();
			// Only ERR_OK continues to the token request; denied, cancelled and any other code
			// share the failure toast and finish.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// The cast to SendAuth.Resp holds because this branch runs only for
				// COMMAND_SENDAUTH responses.
				String url ="https://api.weixin.qq.com/sns/oauth2/access_token?appid="+APP_ID+"&secret=YOUR_WECHAT_APP_SECRET&code="+((SendAuth.Resp) resp).code+"&grant_type=authorization_code";
				getAccessToken(url);

				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
			case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
			default:
                ToastUtil.showLongToast(this,"登陆失败");
				finish();
            }
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            finish();
		}

        // The flag is set for every response, including types that neither branch handles.
        Constants.fromWX = true;
	}

	private void getAccessToken(String url){
		new HttpManager(this, false).get(url, new HttpManager.HttpListener() {
			@Override
			public void onSuccess(String str) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					// getString throws JSONException when a key is missing, so the unused reads
					// below still make a reply that lacks refresh_token, scope or unionid fail the
					// login.
					String access_token = jsonObject.getString("access_token");
					jsonObject.getString("refresh_token");
					final String openid = jsonObject.getString("openid");
					jsonObject.getString("scope");
					jsonObject.getString("unionid");

					String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
					getUserMsg(userInfoUrl,access_token,openid);
				} catch (JSONException e) {
					ToastUtil.showLongToast(WXEntryActivity.this,"登陆失败");
					finish();
				}
			}

			@Override
			public void onFailed() {
				ToastUtil.showLongToast(WXEntryActivity.this,"登陆失败");
				finish();
			}
		});
	}

	private void getUserMsg(String url, final String access_token, final String openid){
		new HttpManager(this, false).get(url, new HttpManager.HttpListener() {
			@Override
			public void onSuccess(String str) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					String nickname = jsonObject.getString("nickname");
					String headimgurl = jsonObject.getString("headimgurl");
					// When emoji filtering leaves nothing, the openid stands in for the nickname,
					// so the server gets a non-empty name.
					nickname = StringUtils.filterEmoji(nickname);
					if(TextUtils.isEmpty(nickname)){
						nickname = openid;
					}
					login(access_token,openid,nickname,headimgurl);
				} catch (JSONException e) {
					ToastUtil.showLongToast(WXEntryActivity.this,"登陆失败");
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void onFailed() {
				ToastUtil.showLongToast(WXEntryActivity.this,"登陆失败");
				finish();
			}
		});
	}

	private void login(String accessToken, final String openId, String nickname, String headImgUrl){
		HashMap<String,String> map = new HashMap<>();
		map.put("accessToken",accessToken);
		map.put("openId",openId);
		map.put("snsType","0");
		map.put("nickname",nickname);
		map.put("avatar",headImgUrl);
		new HttpManager(this,false).post("https://api.example/tomato/api/user/snsLogin", map, new HttpManager.HttpListener() {
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);
				// The user is stored only when the server reports success; any other reply ends
				// with the failure toast.
				if(loginResponse.isSuccess()){
                    UserPersistant.getInstance().setUser(loginResponse.getData());
					ToastUtil.showLongToast(WXEntryActivity.this,"登陆成功");
					// Posting the event lets subscribers elsewhere react to the login after this
					// screen closes.
					EventBus.getDefault().post(new LoginSuccessEvent());
					finish();
				}else{
					ToastUtil.showLongToast(WXEntryActivity.this,"登陆失败");
					finish();
				}
			}

			@Override
			public void onFailed() {
				ToastUtil.showLongToast(WXEntryActivity.this,"登陆失败");
				finish();
			}
		});
	}
}
