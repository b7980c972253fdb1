/*
 * Shows the server's LookInfo content in the inherited WebView. The parent's onCreate finds the
 * WebView before it calls initData, and this override replaces the intent-based title and HTML
 * with a fixed title and a server request.
 */
package com.lordevan.app.ui.activity;

import com.lordevan.app.api.API;
import com.lordevan.app.api.vo.WebDataVO;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;

/**
 * 登录页 "查看" 链接: 显示服务器的 LookInfo 页面
 */
public class WebView2Activity extends WebViewActivity {

    @Override
    protected void initData() {
        setTitle("使用须知");
        API.about(this, "LookInfo", new ResponseListener<JsonResponse<WebDataVO>>() {
            @Override
            public void onSuccess(JsonResponse<WebDataVO> response) {
                // A reply without data leaves the page unloaded rather than passing null to
                // showHtml.
                if (response.getData() != null) {
                    showHtml(response.getData().getF_Content());
                }
            }
        });
    }
}
