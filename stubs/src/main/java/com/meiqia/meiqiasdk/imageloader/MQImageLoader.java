/* Stand-in for Meiqia's MQImageLoader (not served by any registry): the app supplies how pictures are drawn. */
package com.meiqia.meiqiasdk.imageloader;

import android.app.Activity;
import android.widget.ImageView;

public abstract class MQImageLoader {
    public abstract void displayImage(Activity activity, ImageView imageView, String path, int loadingResId, int failResId, int width, int height);
}
