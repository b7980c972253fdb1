/*
 * Holds string keys and flags shared across the app; UserKey lists the preference keys that User
 * reads and writes through SPUtils.
 */
package com.lordevan.app;

public class BaseConstants {

    public static final String PUBLIC = "ryb";

    public static final String FRAGMENTATION_STATE_SAVE_IS_HIDDEN = "fragmentation_state_save_status";
    public static final String CACHE_PATH_NAME = "my_cache";
    /**
     * Evaluates to /ryb/, which is PUBLIC wrapped in slashes.
     */
    public static final String SAVE_DIR = "/" + PUBLIC + "/";
    /**
     * True if either build flag is set; with LOG_DEBUG true in the shown BuildConfig, logging
     * stays on even in this release build.
     */
    public static final boolean LOGGER_DEBUG = BuildConfig.LOG_DEBUG|| BuildConfig.DEBUG;

    public static class UserKey {

        public static final String USER_IS_LOGIN = "isLogin";//是否已经登陆
        public static final String USER_IS_FIRST_IN_APP = "isFirstInApp";//是否第一次使用应用
        public static final String USER_ACCESS_TOKEN = "AccessToken";//用户token
        public static final String USER_REFRESH_TOKEN = "RefreshToken";
        public static final String USER_EXPIRATION_TIME = "ExpirationTime";
        public static final String AREA_LIST = "areaList";
        public static final String SPEED_NUMBER = "speedNumber";

    }


}
