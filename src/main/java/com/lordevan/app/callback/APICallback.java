/*
 * Two-outcome callback used by the managers, for example AreaManager.areaList: success with the
 * value, or failed with the HError.
 */
package com.lordevan.app.callback;

import com.lordevan.app.network.HError;

public interface APICallback<T> {
    void success(T response);

    void failed(HError e);
}
