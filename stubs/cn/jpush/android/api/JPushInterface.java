// Stand-in for the JPush SDK: no connection and no pushes; it keeps the alias and tags it is
// given, reports alias/tag results as success (code 0) on the main thread, and a getter lets
// tests read the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static String alias;
    private static Set<String> tags;

    /**
     * The flag is ignored here, whereas the JPush SDK uses it to turn its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Pushes are never stopped here, so there is nothing to resume. */
    public static void resumePush(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        reply(callback, alias, tags);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags == null ? null : new LinkedHashSet<String>(tags);
        reply(callback, alias, tags);
    }

    /** Test hook: the alias last set. */
    public static String getAlias() {
        return alias;
    }

    private static void reply(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
