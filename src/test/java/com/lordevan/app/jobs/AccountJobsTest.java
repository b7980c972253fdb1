/*
 * Drives the account screens end to end against the local test server. Each test types into and
 * clicks real activities, then checks toasts, started intents, the stored User and the server's
 * own answers. The base class supplies a fresh server and an empty activity stack for each test.
 * reset() also stops the shared count-down and clears the QQ and WeChat accounts that the share
 * API reports, so no outcome depends on an earlier test. Helpers at the end wrap the common steps,
 * and any answer from another thread is waited for rather than read once.
 */
package com.lordevan.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevan.app.App;
import com.lordevan.app.AppTestBase;
import com.lordevan.app.R;
import com.lordevan.app.User;
import com.lordevan.app.manager.CountDownManager;
import com.lordevan.app.ui.activity.BindActivity;
import com.lordevan.app.ui.activity.FindPasswordActivity;
import com.lordevan.app.ui.activity.GuidePageActivity;
import com.lordevan.app.ui.activity.LoginActivity;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.ui.activity.ResetPasswordActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import cn.smssdk.SMSSDK;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: start, guide, register, login, QQ / WeChat, bind, find and reset password, log out. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Marks a successful server reply; tests search the raw JSON text for it rather than parsing
     * it.
     */
    private static final String OK = "\"code\":\"000\"";

    @Before
    public void reset() {
        // The count-down is a singleton, so a count started in one test would otherwise still be
        // running in the next.
        CountDownManager.getInstance().cancel();
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, null, null, null);
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null, null, null);
    }

    @Test
    public void startRoutesByStoredFlags() throws Exception {
        // There are three launches from the launcher intent: a fresh state opens the guide, a seen
        // guide without login opens login, and after loggedIn() the main screen opens.
        Intent guide = launch(GuidePageActivity.class);
        // The guide opened by that intent starts on its first page.
        assertEquals(0, ((ViewPager) start(GuidePageActivity.class, guide).findViewById(R.id.vp_viewPage)).getCurrentItem());
        // Marks the guide as seen without going through it.
        App.getInstance().getCurrentUser().setIsFirstInApp(true);
        launch(LoginActivity.class);
        // Logs in through the server and the user object only, with no login screen involved.
        loggedIn("tom", "13800000001", "secret");
        launch(MainActivity.class);
    }

    @Test
    public void guideHasFourPagesAndTheLastTapLeavesForLogin() throws Exception {
        GuidePageActivity guide = start(GuidePageActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_viewPage);
        int[] images = {R.mipmap.guide, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4};
        assertEquals(4, pager.getAdapter().getCount());
        // Each page is shown and its image tapped; only the tap on the fourth page (p == 3)
        // finishes the guide.
        for (int p = 0; p < 4; p++) {
            pager.setCurrentItem(p);
            idle();
            // Pages are found by the resource their drawable came from rather than by child index,
            // because the pager holds only some pages as children.
            ImageView page = page(pager, images[p]);
            assertNotNull(page);
            page.performClick();
            idle();
            assertEquals(p == 3, guide.isFinishing());
        }
        // Exactly one screen was started, the login screen: the first call takes it and the second
        // finds nothing more.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        // A fresh User sees the seen-guide flag too, so the flag persisted beyond this object.
        assertTrue(new User().getIsFirstInApp());
        // A relaunch now skips the guide.
        launch(LoginActivity.class);
    }

    @Test
    public void registerGetsCodeCountsDownAndRegisters() throws Exception {
        // A second account on another phone, which the find-password screen below asks a code for.
        register("tom", "13800000008", "secret");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tx_register);
        type(login, R.id.et_user_name, "ann");
        type(login, R.id.et_mobile, "13800000002");
        TextView getCode = login.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // The code button starts counting at 60s and stops taking taps while it counts.
        waitForText(getCode, "60s");
        assertFalse(getCode.isClickable());
        // 忘记密码 asks its own code during the count-down and closes; the register tab keeps its count-down and SMS answers
        click(login, R.id.tx_login);
        click(login, R.id.iv_forget);
        // Built by hand rather than with start(), so the test can pause, stop and destroy it
        // later.
        ActivityController<FindPasswordActivity> find = Robolectric.buildActivity(FindPasswordActivity.class, opened(FindPasswordActivity.class)).setup();
        type(find.get(), R.id.et_find_mobile, "13800000008");
        click(find.get(), R.id.tv_find_get_code);
        waitForText(find.get().findViewById(R.id.tv_find_get_code), "60s");
        // idleFor advances the main looper's clock by 30 seconds and runs every count-down tick
        // that falls due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Torn down in lifecycle order, as when the user leaves the screen.
        find.pause().stop().destroy();
        click(login, R.id.tx_register);
        // After 30 of the 60 seconds, the register button shows the remaining 30s.
        assertEquals("30s", getCode.getText().toString());
        // The other 30 seconds end the count: the label returns, and the button takes taps again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        // A new request is allowed once the count ends, and the code it issues is the one typed
        // below.
        getCode.performClick();
        waitForText(getCode, "60s");
        // getLastCode returns the latest code issued for that phone.
        type(login, R.id.et_code, SMSSDK.getLastCode("13800000002"));
        type(login, R.id.et_password, "pw1");
        type(login, R.id.et_password2, "pw1");
        click(login, R.id.tv_submit);
        waitForToast("注册成功");
        // Success switches back to the login tab: the login fragment shows, the register fragment
        // hides, and the login tab label is fully opaque.
        FragmentManager fm = login.getSupportFragmentManager();
        assertFalse(fm.findFragmentByTag("LoginFragment").isHidden());
        assertTrue(fm.findFragmentByTag("RegisterFragment").isHidden());
        assertEquals(1.0f, login.findViewById(R.id.tx_login).getAlpha(), 0);
        // The server accepts the new account's credentials.
        assertTrue(call("login", "{\"UserName\":\"ann\",\"UserPassWord\":\"pw1\"}", null).contains(OK));
    }

    @Test
    public void registerRejectsBadFormsWrongCodeAndTakenPhone() throws Exception {
        register("tom", "13800000001", "secret");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tx_register);
        // A code request with no phone is refused on the device with a toast, so no wait is
        // needed.
        click(login, R.id.tv_get_code);
        assertTrue(ShadowToast.showedToast("请输入手机号"));
        type(login, R.id.et_mobile, "13800000001");
        click(login, R.id.tv_get_code);
        waitForToast("验证码已发送");
        String code = SMSSDK.getLastCode("13800000001");
        type(login, R.id.et_code, code);
        type(login, R.id.et_password, "pw1");
        type(login, R.id.et_password2, "pw2");
        // Checks run in a fixed order: user name, then matching passwords, then a code, and each
        // submit shows only the first failure.
        submitShows(login, "请输入用户名");
        type(login, R.id.et_user_name, "ann");
        submitShows(login, "两次输入的密码不一致");
        type(login, R.id.et_password2, "pw1");
        type(login, R.id.et_code, "");
        submitShows(login, "请输入验证码");
        // A wrong code reaches verification and gets the wrong-code toast, not the empty-code one.
        type(login, R.id.et_code, "00000");
        click(login, R.id.tv_submit);
        waitForToast("验证码错误");
        assertFalse(ShadowToast.showedToast("验证码不能为空"));
        // the right code is still unused, so none of the rejected forms reached the SMS service
        type(login, R.id.et_code, code);
        click(login, R.id.tv_submit);
        // With the right code, the phone itself is checked; tom already holds it, so no account
        // named ann is created.
        waitForToast("该手机号已注册");
        assertFalse(ShadowToast.showedToast("注册成功"));
        assertFalse(call("login", "{\"UserName\":\"ann\",\"UserPassWord\":\"pw1\"}", null).contains(OK));
    }

    @Test
    public void loginStoresTokensOpensMainAndClosesLoginScreen() throws Exception {
        register("tom", "13800000001", "secret");
        // signIn does not wait, so the main screen is awaited here before checking that login
        // finished.
        LoginActivity login = signIn("tom", "secret");
        opened(MainActivity.class);
        assertTrue(login.isFinishing());
        // A fresh User reads the stored login flag and the refresh token.
        User stored = new User();
        assertTrue(stored.getIsLogin());
        assertFalse(stored.getRefreshToken().isEmpty());
        // The server accepts the stored access token.
        assertTrue(call("userInfo", "{}", stored.getAccessToken()).contains(OK));
        // No screen stays on the app's stack: login finished, and the main screen was only
        // recorded, not built.
        assertTrue(App.getInstance().getActivityStack().getCopyOnWriteArrayList().isEmpty());
    }

    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() throws Exception {
        register("tom", "13800000001", "secret");
        // Empty fields are refused before any request, so these toasts are checked without
        // waiting.
        signIn("", "secret");
        assertTrue(ShadowToast.showedToast("请输入用户名"));
        signIn("tom", "");
        assertTrue(ShadowToast.showedToast("请输入密码"));
        // A wrong password needs the server's answer, so its toast is awaited.
        LoginActivity login = signIn("tom", "wrong");
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // opened(null) idles once and returns the last started screen, which here is none.
        assertNull(opened(null));
        assertFalse(new User().getIsLogin());
    }

    @Test
    public void thirdPartySignInNeedsPermissionAndAnAccount() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Denies every permission the login screen requested when it started.
        answerPermissions(login, false);
        assertTrue(ShadowToast.showedToast("必须通过权限，才能使用第三方登录功能"));
        click(login, R.id.iv_qq);
        // A QQ tap after the refusal shows a toast instead of signing in.
        assertEquals("请通过权限申请，才能使用第三方登录", ShadowToast.getTextOfLatestToast());
        answerPermissions(login, true);
        // With permissions granted but no WeChat account set since reset(), sign-in fails and no
        // screen opens.
        click(login, R.id.iv_wx);
        waitForToast("微信登录失败，请重新登录");
        assertNull(opened(null));
    }

    @Test
    public void qqSignInBindsNewAccountThenLogsStraightIn() throws Exception {
        // The share API will report this QQ account, with uid qq-1.
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq-1", "Ann", "http://x/a.png");
        LoginActivity login = qqOrWx(R.id.iv_qq);
        Intent intent = opened(BindActivity.class);
        // A QQ sign-in passes bindType 2; the next test uses 1 for a WeChat bind.
        assertEquals(2, intent.getIntExtra("bindType", 0));
        assertEquals("qq-1", intent.getStringExtra("bindUuid"));
        BindActivity bind = start(BindActivity.class, intent);
        type(bind, R.id.et_bind_user_name, "ann");
        type(bind, R.id.et_bind_mobile, "13800000002");
        type(bind, R.id.et_bind_password, "pw1");
        // A new name and phone create an account bound to qq-1; the main screen opens, and both
        // the bind and login screens close.
        click(bind, R.id.tv_bind_submit);
        opened(MainActivity.class);
        assertTrue(bind.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(call("userInfo", "{}", new User().getAccessToken()).contains(OK));
        // The same QQ account now goes straight to the main screen, with no bind step.
        qqOrWx(R.id.iv_qq);
        opened(MainActivity.class);
    }

    @Test
    public void bindChecksFormThenWechatJoinsExistingAccount() throws Exception {
        register("tom", "13800000001", "secret");
        // Starts the bind screen directly with the extras a WeChat sign-in would pass.
        Intent intent = new Intent(App.getContext(), BindActivity.class).putExtra("bindType", 1).putExtra("bindUuid", "wx-1");
        BindActivity bind = start(BindActivity.class, intent);
        // Fields are checked in the order name, phone, password, and each empty one stops the
        // submit with its own toast.
        click(bind, R.id.tv_bind_submit);
        assertTrue(ShadowToast.showedToast("请输入用户名"));
        type(bind, R.id.et_bind_user_name, "tom");
        click(bind, R.id.tv_bind_submit);
        assertTrue(ShadowToast.showedToast("请输入手机号"));
        type(bind, R.id.et_bind_mobile, "13800000001");
        click(bind, R.id.tv_bind_submit);
        assertTrue(ShadowToast.showedToast("请输入密码"));
        type(bind, R.id.et_bind_password, "wrong");
        // An existing name and phone with the wrong password are refused by the server, and the
        // screen stays open.
        click(bind, R.id.tv_bind_submit);
        waitForToast("密码错误");
        assertFalse(bind.isFinishing());
        type(bind, R.id.et_bind_password, "secret");
        // The right password joins wx-1 to tom's account.
        click(bind, R.id.tv_bind_submit);
        opened(MainActivity.class);
        assertTrue(bind.isFinishing());
        // Signing in as wx-1 now logs straight in.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx-1", "Tom", "http://x/t.png");
        qqOrWx(R.id.iv_wx);
        opened(MainActivity.class);
        assertTrue(new User().getIsLogin());
    }

    @Test
    public void findPasswordNeedsRegisteredPhoneAndRightCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_forget);
        // The find-password intent comes from the login screen's forget tap.
        FindPasswordActivity find = start(FindPasswordActivity.class, opened(FindPasswordActivity.class));
        type(find, R.id.et_find_mobile, "13800000009");
        click(find, R.id.tv_find_get_code);
        waitForToast("手机号码还没有注册");
        // An unregistered phone gets no code at all.
        assertNull(SMSSDK.getLastCode("13800000009"));
        // After the phone is registered, the same screen gets a code on the next tap.
        register("tom", "13800000009", "secret");
        click(find, R.id.tv_find_get_code);
        waitForToast("验证码已发送");
        type(find, R.id.et_find_code, "00000");
        click(find, R.id.tv_affirm_submit);
        waitForToast("验证码错误");
        assertFalse(find.isFinishing());
        type(find, R.id.et_find_code, SMSSDK.getLastCode("13800000009"));
        click(find, R.id.tv_affirm_submit);
        // The verified phone is passed on to the reset screen.
        Intent reset = opened(ResetPasswordActivity.class);
        assertEquals("13800000009", reset.getStringExtra(ResetPasswordActivity.USER_PHONE));
        assertTrue(find.isFinishing());
    }

    @Test
    public void resetPasswordChecksBothFieldsAndChangesIt() throws Exception {
        register("tom", "13800000001", "secret");
        Intent intent = new Intent(App.getContext(), ResetPasswordActivity.class).putExtra(ResetPasswordActivity.USER_PHONE, "13800000001");
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, intent);
        // Empty passwords are refused on the device.
        click(reset, R.id.tv_affirm_reset);
        assertTrue(ShadowToast.showedToast("请输入密码"));
        type(reset, R.id.et_reset_password, "new1");
        type(reset, R.id.et_reset_password2, "new2");
        click(reset, R.id.tv_affirm_reset);
        assertTrue(ShadowToast.showedToast("两次输入的密码不一致"));
        type(reset, R.id.et_reset_password2, "new1");
        click(reset, R.id.tv_affirm_reset);
        waitForToast("修改密码成功");
        assertTrue(reset.isFinishing());
        // The old password now fails, and the new one logs in.
        signIn("tom", "secret");
        waitForToast("用户名或密码错误");
        signIn("tom", "new1");
        opened(MainActivity.class);
    }

    @Test
    public void logoutFromDrawerClearsLoginAndShowsLoginScreen() throws Exception {
        // The token is kept so the test can check afterwards that the server no longer accepts it.
        String token = loggedIn("tom", "13800000001", "secret");
        MainActivity main = start(MainActivity.class);
        // The exit row is in the drawer, so the menu is opened before the click.
        main.openMenu();
        click(main, R.id.rl_exit);
        waitForToast("退出成功");
        opened(LoginActivity.class);
        assertTrue(main.isFinishing());
        User stored = new User();
        assertFalse(stored.getIsLogin());
        assertEquals("", stored.getAccessToken());
        assertEquals("", App.getInstance().getCurrentUser().getAccessToken());// the app's User forgets it too
        // The server refuses the old token, so logging out also ended the session there.
        assertFalse(call("userInfo", "{}", token).contains(OK));
        // The next launch opens login, because the guide flag set by loggedIn() remains.
        launch(LoginActivity.class);
    }

    /** Starts the manifest's launcher activity and checks the screen it opens. */
    private Intent launch(Class<?> expected) throws Exception {
        while (nextStarted() != null) ;
        // The drain above ensures that the intent read after start comes from this launch and not
        // from an earlier step.
        Intent intent = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
        // The launcher screen routes during its start, so the next screen is already recorded once
        // start returns.
        start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the app to start cls (null: any screen, after one idle) and returns that intent; skips the permission dialog. */
    private Intent opened(final Class<?> cls) throws Exception {
        // The result goes in an array because the lambda can only write through an effectively
        // final reference.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Every recorded intent is drained each round; intents without a component are
            // skipped, and for a given cls the last match wins.
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent() != null && (cls == null || i.getComponent().getClassName().equals(cls.getName()))) {
                    found[0] = i;
                }
            }
            // With cls null a single idle is enough, and the result may be null.
            return cls == null || found[0] != null;
        });
        return found[0];
    }

    /**
     * Does not wait; any check that needs the server's answer must wait afterwards.
     */
    private LoginActivity signIn(String name, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_user_name, name);
        type(login, R.id.et_login_password, password);
        click(login, R.id.tv_login);
        return login;
    }

    /**
     * Grants what the screen requested at start, then taps the QQ or WeChat button.
     */
    private LoginActivity qqOrWx(int button) {
        LoginActivity login = start(LoginActivity.class);
        answerPermissions(login, true);
        click(login, button);
        return login;
    }

    /** Answers LoginActivity's permission request as the user would. */
    private static void answerPermissions(Activity activity, boolean grant) {
        // Reads the last recorded request and answers every permission in it the same way, through
        // the activity's own result callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Compares the latest toast only, so a message left by an earlier submit cannot pass for this
     * one.
     */
    private static void submitShows(Activity activity, String toast) {
        click(activity, R.id.tv_submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static ImageView page(ViewPager pager, int image) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every child is assumed to be an ImageView; the method returns null when the wanted
            // page is not among the current children.
            ImageView v = (ImageView) pager.getChildAt(i);
            if (shadowOf(v.getDrawable()).getCreatedFromResId() == image) {
                return v;
            }
        }
        return null;
    }

    /**
     * Waits rather than reading once, because the label changes on the main looper after the
     * click.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        waitFor(() -> text.equals(view.getText().toString()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after the tap, so work posted by the click handler runs before the next step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
