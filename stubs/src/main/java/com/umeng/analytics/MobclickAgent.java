/* Stand-in for UMeng analytics' MobclickAgent (not served by any registry): errors are written to the log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void reportError(Context context, Throwable e) {
        Log.e("MobclickAgent", "reportError from " + context, e);
    }
}
