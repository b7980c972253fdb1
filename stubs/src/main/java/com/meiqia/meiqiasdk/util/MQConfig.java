/* Stand-in for Meiqia's MQConfig (not served by any registry): init keeps the app key the chat screen connects with. */
package com.meiqia.meiqiasdk.util;

import android.content.Context;

public class MQConfig {
    private static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
