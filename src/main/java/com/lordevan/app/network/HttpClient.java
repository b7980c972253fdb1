/*
 * Single POST path for every API call. post builds a JSON request to base_url plus path and adds
 * the current user's token as a header when there is one, then enqueues it on a shared OkHttp
 * client. The reply is parsed with Gson into the type read from the listener's anonymous subclass.
 * Success and every failure are both posted back to the main thread through App.post, so each
 * listener method runs there.
 */
package com.lordevan.app.network;

import com.google.gson.Gson;
import com.lordevan.app.App;
import com.lordevan.app.R;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp + Gson: POST base_url + path, JSON 请求体, 头 "AccessToken" 带当前用户的 token
 */
public class HttpClient {
    /**
     * Only "000" counts as success; any other code is reported through onError.
     */
    public static final String SUCCESS = "000";
    public static final String NETWORK_ERROR = "002";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * One shared client, so connections are pooled across calls: 10 s to connect and 20 s to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static <T extends JsonResponse<?>> void post(String path, Object body, final ResponseListener<T> listener) {
        // 返回类型取自匿名子类 new ResponseListener<X>(){} 的类型参数
        final Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Request.Builder builder = new Request.Builder()
                .url(App.getContext().getString(R.string.base_url) + path)
                .post(RequestBody.create(JSON, body == null ? "{}" : gson.toJson(body)));
        // The token is read when the request is built, so a token stored just before the call is
        // sent.
        String token = App.getInstance().getCurrentUser().getAccessToken();
        if (StringUtils.isNotEmpty(token)) {
            builder.header("AccessToken", token);
        }
        // enqueue runs the callbacks on an OkHttp worker thread, not the main thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(listener, NETWORK_ERROR, "网络连接失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                try {
                    // An empty body makes fromJson return null, and a parse error is caught. Both
                    // paths reach the "server data" error below.
                    result = gson.fromJson(response.body().string(), type);
                } catch (Exception e) {
                    result = null;
                } finally {
                    // Closed in all cases to release the connection.
                    response.close();
                }
                if (result == null) {
                    error(listener, NETWORK_ERROR, "服务器数据异常");
                } else if (!SUCCESS.equals(result.getCode())) {
                    error(listener, result.getCode(), StringUtils.isEmpty(result.getMessage()) ? "请求失败" : result.getMessage());
                } else {
                    // Final copy so the Runnable can capture it.
                    final T data = result;
                    App.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(data);
                        }
                    });
                }
            }
        });
    }

    private static void error(final ResponseListener<?> listener, String code, String message) {
        final HError e = new HError(code, message);
        // Errors also go to the main thread, so the default onError toast runs there.
        App.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }
}
