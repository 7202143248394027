/*
 * Backup and restore of the to-do database for the logged-in user. Backup asks the server for an
 * upload token (QiniuTokenResponse) and sends tomato.db to the upload store with the Qiniu SDK.
 * Restore asks for the address of the last backup (RestoreResponse), downloads it, puts it in place
 * of tomato.db, reopens the database and posts the change events, so every screen shows the
 * restored data. The line under the buttons shows the last result.
 */
package com.zenronex.tomato.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.UserPersistant;
import com.zenronex.tomato.event.FocusEvent;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.ThingChangeEvent;
import com.zenronex.tomato.event.TodoDoneEvent;
import com.zenronex.tomato.http.HttpManager;
import com.zenronex.tomato.model.User;
import com.zenronex.tomato.model.response.QiniuTokenResponse;
import com.zenronex.tomato.model.response.RestoreResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 数据备份与恢复
 */
public class BackUpActivity extends BaseActivity implements View.OnClickListener {
    private static final String TOKEN_URL = "https://backup.example/tomato/api/backup/token";
    private static final String RESTORE_URL = "https://backup.example/tomato/api/backup/restore";
    /**
     * The upload store; the SDK is given this host so it asks no other.
     */
    private static final String UPLOAD_HOST = "upload.backup.example";

    private AppCompatButton mBtnBackup, mBtnRestore;
    private TextView mTvResult;
    private ProgressDialog mLoadDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up);
        initToolBar();
        setTitle(R.string.back_up);
        // Backups belong to an account, so the page needs a logged-in user.
        if (UserPersistant.getInstance().getUser() == null) {
            ToastUtil.showLongToast(this, "请先登录");
            finish();
            return;
        }
        mBtnBackup = findViewById(R.id.btn_backup);
        mBtnRestore = findViewById(R.id.btn_restore);
        mTvResult = findViewById(R.id.tv_backup_result);
        mBtnBackup.setOnClickListener(this);
        mBtnRestore.setOnClickListener(this);
        mBtnBackup.setBackgroundColor(getResources().getColor(Constants.THEMECOLOR));
        mBtnRestore.setBackgroundColor(getResources().getColor(Constants.THEMECOLOR));
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBackup) {
            backup();
        } else if (v == mBtnRestore) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("恢复后本地数据将被备份数据替换，确认恢复吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确认恢复", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            restore();
                        }
                    })
                    .show();
        }
    }

    /**
     * The server knows the user by id and openId, like the log-off request.
     */
    private HashMap<String, String> userParams() {
        User user = UserPersistant.getInstance().getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(user.getId()));
        params.put("openId", user.getOpenId());
        return params;
    }

    private void backup() {
        showLoading("备份中");
        new HttpManager(this, false).post(TOKEN_URL, userParams(), new HttpManager.HttpListener() {
            @Override
            public void onSuccess(String result) {
                QiniuTokenResponse response = new Gson().fromJson(result, QiniuTokenResponse.class);
                if (response.isSuccess() && !TextUtils.isEmpty(response.getData())) {
                    upload(response.getData());
                } else {
                    showResult("备份失败");
                }
            }

            @Override
            public void onFailed() {
                showResult("备份失败");
            }
        });
    }

    private void upload(String token) {
        // Writes what the write-ahead log still holds into tomato.db, so the file has every change.
        Cursor cursor = TomatoApplication.getDaoSession().getDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();
        // The SDK's usage statistics stay off: it talks to the upload store only.
        Config.isRecord = false;
        Config.isUpload = false;
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{UPLOAD_HOST}))
                .useHttps(true)
                .build();
        // No key: the store takes the one the token was made for.
        new UploadManager(config).put(getDatabasePath(TomatoApplication.DB_NAME), null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                showResult(info.isOK() ? "备份成功 " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) : "备份失败");
            }
        }, null);
    }

    private void restore() {
        showLoading("恢复中");
        new HttpManager(this, false).post(RESTORE_URL, userParams(), new HttpManager.HttpListener() {
            @Override
            public void onSuccess(String result) {
                RestoreResponse response = new Gson().fromJson(result, RestoreResponse.class);
                if (!response.isSuccess()) {
                    showResult("恢复失败");
                } else if (TextUtils.isEmpty(response.getData())) {
                    showResult("暂无备份数据");
                } else {
                    download(response.getData());
                }
            }

            @Override
            public void onFailed() {
                showResult("恢复失败");
            }
        });
    }

    private void download(String url) {
        final File dbFile = getDatabasePath(TomatoApplication.DB_NAME);
        final File downloaded = new File(dbFile.getPath() + ".download");
        new HttpManager(this, false).download(url, downloaded, new HttpManager.HttpListener() {
            @Override
            public void onSuccess(String result) {
                // The open database is closed before its files go, so nothing of it is written
                // into the restored one; resetDatabase then opens the new file.
                TomatoApplication.getDaoSession().getDatabase().close();
                SQLiteDatabase.deleteDatabase(dbFile);
                downloaded.renameTo(dbFile);
                TomatoApplication.getInstance().resetDatabase();
                // Every screen reloads; MainActivity refills the list maps on SortChangeEvent.
                EventBus.getDefault().post(new SortChangeEvent());
                EventBus.getDefault().post(new ThingChangeEvent());
                EventBus.getDefault().post(new TodoDoneEvent());
                EventBus.getDefault().post(new FocusEvent());
                showResult("恢复成功");
            }

            @Override
            public void onFailed() {
                downloaded.delete();
                showResult("恢复失败");
            }
        });
    }

    private void showLoading(String message) {
        mLoadDialog = new ProgressDialog(this);
        mLoadDialog.setCanceledOnTouchOutside(false);
        mLoadDialog.setMessage(message);
        mLoadDialog.show();
    }

    /**
     * Closes the loading dialog and shows the result as a toast and in the result line.
     */
    private void showResult(String result) {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
        mTvResult.setText(result);
        ToastUtil.showLongToast(this, result);
    }
}
