// Stand-in for Umeng share (com.umeng.socialize): there is no QQ or WeChat app here, so a share
// fails unless a test has set the answer with setAnswer(true). The answer is posted to the main
// thread, as the platform app's answer would arrive.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static boolean answer = false;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    /** For tests: whether the following shares succeed. */
    public static void setAnswer(boolean succeed) {
        answer = succeed;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The web page is dropped in this stub, whereas Umeng's ShareAction attaches it as the content
     * that is shared.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback == null) return;
        callback.onStart(platform);
        final boolean succeed = answer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (succeed) callback.onResult(platform);
            else callback.onError(platform, new IllegalStateException(platform + " 未安装"));
        });
    }
}
