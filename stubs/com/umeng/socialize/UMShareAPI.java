// Stand-in for Umeng share (com.umeng.socialize): the share API held for an activity, and
// third-party sign-in. There is no QQ or WeChat app here, so sign-in fails unless a test has set
// the user info to answer with setSignInAnswer(data). Answers are posted to the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final int ACTION_GET_INFO = 2;
    private static Map<String, String> signInAnswer;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests: the user info the following sign-ins answer with; null makes them fail. */
    public static void setSignInAnswer(Map<String, String> data) {
        signInAnswer = data == null ? null : new HashMap<>(data);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = signInAnswer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data != null) listener.onComplete(platform, ACTION_GET_INFO, data);
            else listener.onError(platform, ACTION_GET_INFO, new IllegalStateException(platform + " 未安装"));
        });
    }

    /**
     * Does nothing in this stub; in Umeng, release frees what the share API holds for the
     * activity.
     */
    public void release() {
    }
}
