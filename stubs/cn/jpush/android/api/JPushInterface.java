// Stand-in for JPush (cn.jpush.android): there is no push service here; the alias the app sets
// is recorded (getAlias) and the callback, if any, told it succeeded.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // Answers code 0 at once; JPush answers later.
        JPushInterface.alias = alias;
        if (callback != null) callback.gotResult(0, alias, null);
    }

    /** For tests: the alias last set. */
    public static String getAlias() {
        return alias;
    }
}
