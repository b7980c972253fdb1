package com.lordevan.app.network.callback;

import com.lordevan.app.network.HError;
import com.lordevan.app.util.ToastUtils;

/**
 * 接口回调, 两个方法都在主线程执行; 须以匿名子类创建, HttpClient 从中读取 T 给 Gson 解析
 */
public abstract class ResponseListener<T> {

    public abstract void onSuccess(T response);

    //默认提示错误信息
    public void onError(HError e) {
        // Overrides that skip super lose this toast.
        ToastUtils.showLong(e.getMessage());
    }
}
