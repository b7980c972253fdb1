/*
 * Gives utilities the running application object, so they have a context without holding an
 * activity.
 */
package com.lordevan.app.util;

import android.app.Application;

import com.lordevan.app.App;

public final class Utils {

    public static Application getApp() {
        return App.getInstance();
    }
}
