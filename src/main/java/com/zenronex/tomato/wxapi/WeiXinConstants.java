/*
 * Holds WeChat sharing constants: the app id, share title and text, a store link built from the
 * package name, and intent extra keys for a message screen.
 */
package com.zenronex.tomato.wxapi;

import com.zenronex.tomato.TomatoApplication;

public class WeiXinConstants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String GENERALIZE_TITLE = "倒数日，记录生活中每一个重要的日子";
    public static final String GENERALIZE_CONTENT = "我现在使用“倒数日”，帮助你管理那些对你很重要的日子，计算距离那些日子还有多少天，非常方便易用，赶快下载加入吧";

    /**
     * Built once at class load, so the application context must already be available then.
     */
    public static final String DOWNLOAD_URL = "market://details?id="+ TomatoApplication.getContext().getPackageName();

    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
}
