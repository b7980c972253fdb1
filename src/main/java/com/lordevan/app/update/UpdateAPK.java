/*
 * Downloads a file over HTTP with OkHttp and saves it under external storage, reporting to an
 * UpdateListener. download enqueues the request. A successful response goes to a DownTask
 * AsyncTask, which streams the body to disk and publishes percent progress. Network and HTTP
 * errors go to postFailed. The single instance is created lazily by the holder class, and each
 * download call replaces its OkHttp client.
 */
package com.lordevan.app.update;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateAPK {

    private OkHttpClient okHttpClient;

    public static UpdateAPK getInstance() {
        return UpdateAPKInstance.UPDATE_APK_INSTANCE;
    }

    private UpdateAPK() {
    }

    public void download(
            final String url
            , final String saveDir
            , final UpdateListener listener) {
        // A null URL is reported through failed at once, on the caller's thread, before any client
        // is built.
        if (url == null) {
            listener.failed();
            return;
        }
        // HTTPS URLs get a client with a 30-second connect timeout; other URLs use a default
        // client.
        if (url.startsWith("https://")) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            okHttpClient = builder.build();
        } else {
            okHttpClient = new OkHttpClient();
        }
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    postFailed(listener);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response that is not successful is closed and reported as failed. A successful
                // one keeps its body open for DownTask to read.
                if (response != null && response.isSuccessful()) {
                    new DownTask(response, saveDir, url, listener).execute();
                } else {
                    if (response != null) {
                        response.close();
                    }
                    if (listener != null) {
                        postFailed(listener);
                    }
                }
            }
        });
    }

    //OkHttp 回调在工作线程, 失败要回到主线程通知 (回调里会改界面)
    private void postFailed(final UpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.failed();
            }
        });
    }

    private class DownTask extends AsyncTask<Void, Long, File> {

        private Response response;
        private String saveDir;
        private String url;
        private UpdateListener listener;
        long total = 0;

        public DownTask(Response response, String saveDir, String url, UpdateListener listener) {
            this.response = response;
            this.saveDir = saveDir;
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected File doInBackground(Void... voids) {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                byte[] buf = new byte[2048];
                long sum = 0;

                // The file name is the last URL path segment, so a/b/app.apk is saved as app.apk,
                // and an existing file of that name is overwritten.
                final String path = isExistDir(saveDir);
                final File file = new File(path, getNameFromUrl(url));
                inputStream = response.body().byteStream();
                total = response.body().contentLength();
                fos = new FileOutputStream(file);
                int len = 0;
                while ((len = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    if (total > 0) {// -1 when the length is unknown
                        // Progress is a whole percent: after 1024 of 4096 bytes this publishes 25.
                        publishProgress((long) (sum * 1.0f / total * 100));
                    }
                }
                fos.flush();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (listener != null) {
                listener.progress(total, values[0]);
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                if (listener != null) {
                    listener.success(file);
                }
            } else {
                if (listener != null) {
                    listener.failed();
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (listener != null) {
                listener.failed();
            }
        }
    }

    /**
     * Returns the absolute path of saveDir under the external storage root, creating its
     * directories when they are missing.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * Takes everything after the last slash; with no slash, lastIndexOf gives -1 and the whole URL
     * is used.
     */
    private String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * The instance is built when the JVM first initializes this class, which happens on the first
     * getInstance call.
     */
    private static class UpdateAPKInstance {
        private static final UpdateAPK UPDATE_APK_INSTANCE = new UpdateAPK();
    }
}
