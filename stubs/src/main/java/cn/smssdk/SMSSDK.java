/* Stand-in for Mob's SMSSDK (not served by any registry): a plain SMS verification service. Asking a code makes a
   new random 4-digit code for the phone and "sends" it to the log (tag SMSSDK); the right phone and code pass once.
   Answers come on the service's worker thread. */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {
    private static final Map<String, String> PENDING = new ConcurrentHashMap<>();// 待验证的码
    private static final Map<String, String> SENT = new ConcurrentHashMap<>();// 最后发出的码
    private static final Random RANDOM = new Random();
    private static ExecutorService worker;

    public interface Callback {
        void onResult(boolean success, String message);
    }

    // 启动服务的工作线程 (Configs.mob 调用)
    public static synchronized void init(Context context) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "SMSSDK");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    public static void getVerificationCode(final String country, final String phone, final Callback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                if (phone == null || !phone.matches("\\d{5,15}")) {
                    callback.onResult(false, "手机号码格式不正确");
                    return;
                }
                String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
                PENDING.put(phone, code);
                SENT.put(phone, code);
                Log.i("SMSSDK", "+" + country + " " + phone + " 验证码: " + code);
                callback.onResult(true, null);
            }
        });
    }

    public static void submitVerificationCode(String country, final String phone, final String code, final Callback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                if (code == null || code.isEmpty()) {
                    callback.onResult(false, "验证码不能为空");
                } else if (phone != null && PENDING.remove(phone, code)) {
                    callback.onResult(true, null);
                } else {
                    callback.onResult(false, "验证码错误");
                }
            }
        });
    }

    // 测试用: 最后一次发给该手机号的验证码 (即日志里写出的码), 没有时为 null
    public static String getLastCode(String phone) {
        return SENT.get(phone);
    }

    private static synchronized void run(Runnable task) {
        if (worker == null) throw new IllegalStateException("SMSSDK 未初始化");
        worker.execute(task);
    }
}
