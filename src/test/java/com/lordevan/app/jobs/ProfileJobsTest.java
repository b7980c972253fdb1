/*
 * Drives the profile editing screen end to end under Robolectric against the test server from
 * AppTestBase. Each test logs in, may seed the profile with the server's updateUserInfo call,
 * opens the screen directly or through the main screen's drawer, and reads the form back as one
 * pipe-joined string. Pickers are driven through the latest AlertDialog, gender through the latest
 * custom dialog, and submit results are read from the latest toast, so each step relies on the
 * dialog or toast created just before it. Photo tests feed camera and gallery results back through
 * the shadow activity, then poll until Glide loads complete and the server reports the new image
 * URL.
 */
package com.lordevan.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.lordevan.app.App;
import com.lordevan.app.AppTestBase;
import com.lordevan.app.R;
import com.lordevan.app.User;
import com.lordevan.app.api.vo.AreaVO;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.ui.activity.UserInfoActivity;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTestBase {
    /**
     * The order of these ids sets the order of fields in form()'s string, and the left eye comes
     * before the right: a profile with MyopiaLevelLeft 150度 and MyopiaLevel 100度 reads
     * "...|150度|100度".
     */
    private static final int[] FORM = {R.id.et_name, R.id.tv_gender, R.id.et_age, R.id.et_city, R.id.et_email,
            R.id.et_left_shortsightedness, R.id.et_right_shortsightedness};
    //一份填全的资料
    private static final String PROFILE = "{\"UserTrueName\":\"Tom Lee\",\"UserSex\":\"女\",\"UserAge\":\"18岁\",\"Email\":\"t@x.cn\","
            + "\"ProvinceID\":\"330000\",\"CityID\":\"330100\",\"MyopiaLevel\":\"100度\",\"MyopiaLevelLeft\":\"150度\"}";

    /**
     * Returns only once the city field is non-empty; waitFor from AppTestBase polls the callable,
     * so form reads made after open() see what the screen filled in rather than the first empty
     * layout.
     */
    private static UserInfoActivity open(Intent intent) throws Exception {
        final UserInfoActivity a = start(UserInfoActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.et_city).length() > 0;
            }
        });
        return a;
    }

    private static UserInfoActivity open() throws Exception {
        return open(new Intent(App.getContext(), UserInfoActivity.class));
    }

    private static UserInfoActivity fromDrawer(MainActivity m) throws Exception {
        // The click makes the main screen start the profile screen; nextStarted hands that intent
        // to open, so the launch carries whatever the main screen put in it.
        m.findViewById(R.id.rl_menu_info).performClick();
        return open(nextStarted());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Empty fields leave adjacent separators, so "tom|性别||所在城市|||" means only the name, the gender
     * label and the city placeholder have text.
     */
    private static String form(Activity a) {
        StringBuilder b = new StringBuilder();
        // Comparing with FORM[0] keeps the separator off the first field; this works because the
        // ids are distinct.
        for (int id : FORM) b.append(id == FORM[0] ? "" : "|").append(text(a, id));
        return b.toString();
    }

    //点开一个选择器, 依次点选各级的项
    private static String[] pick(Activity a, int id, int... which) {
        // Each value in which clicks one item in the latest alert dialog, one per picker level, so
        // pick(a, R.id.et_city, 1, 0) clicks province 1 and then city 0; only the first level's
        // items are returned, and null is returned if which is empty.
        a.findViewById(id).performClick();
        String[] items = null;
        for (int w : which) {
            // Fetched again on each pass because clicking an item on one level opens the next
            // level's dialog.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (items == null) items = toStrings(shadowOf(d).getItems());
            shadowOf(d).clickOnItem(w);
            // Lets the click handler run so the next level's dialog exists before the next pass
            // reads it.
            idle();
        }
        return items;
    }

    private static String[] toStrings(CharSequence[] items) {
        String[] out = new String[items.length];
        for (int i = 0; i < out.length; i++) out[i] = items[i].toString();
        return out;
    }

    /**
     * Reads the latest toast right after the click with no reset, so it suits validation messages
     * shown synchronously; a click that shows no toast returns the message from an earlier step.
     */
    private static String submit(Activity a) {
        a.findViewById(R.id.tv_user_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Glide keeps its Request in the view's tag, so a completed Request there means the image load
     * finished.
     */
    private static boolean shows(Activity a, int id) {
        Object tag = a.findViewById(id).getTag();
        return tag instanceof Request && ((Request) tag).isComplete();
    }

    @Test
    public void profileFromDrawer() throws Exception {
        String token = loggedIn("tom", "13800000001", "secret");
        // Seeds the profile on the server before any screen opens, so the form can only show it by
        // loading it.
        call("updateUserInfo", PROFILE, token);
        UserInfoActivity a = fromDrawer(start(MainActivity.class));
        assertEquals("Tom Lee|女|18岁|浙江省  杭州市|t@x.cn|150度|100度", form(a));
        // No avatar has been uploaded, so the add badge stays visible; photoFromCameraAndGallery
        // checks that it turns GONE after an upload.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_add_button).getVisibility());
        assertEquals("更新用户信息成功", waitSubmit(a));
    }

    /**
     * Resets toasts first so the wait ends only on a toast caused by this click, which may arrive
     * later from the server reply.
     */
    private static String waitSubmit(Activity a) throws Exception {
        ShadowToast.reset();
        a.findViewById(R.id.tv_user_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickersGenderAndSubmitChecks() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        UserInfoActivity a = open();
        // With no profile seeded, only the login name, the gender label and the city placeholder
        // have text.
        assertEquals("tom|性别||所在城市|||", form(a));
        ((TextView) a.findViewById(R.id.et_name)).setText(" ");
        assertEquals("请输入姓名", submit(a));
        ((TextView) a.findViewById(R.id.et_name)).setText("Tom");
        assertEquals("请输入性别", submit(a));// the label is no gender
        // Choosing the secrecy option fills gender so validation moves on to age.
        a.findViewById(R.id.tv_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_secrecy).performClick();
        assertEquals("请选择年龄", submit(a));
        // The age picker offers 54 items; item 12 is the value that shows as 18岁 in filled.
        assertEquals(54, pick(a, R.id.et_age, 12).length);
        assertEquals("请输入城市信息", submit(a));
        // The city picker has two levels; its first level lists these four provinces, and province
        // 1 with city 0 later reads "浙江省  杭州市", with two spaces.
        assertEquals("[北京市, 浙江省, 广东省, 四川省]", Arrays.toString(pick(a, R.id.et_city, 1, 0)));
        assertEquals("请输入邮箱", submit(a));
        ((TextView) a.findViewById(R.id.et_email)).setText("t@x.cn");
        assertEquals("请选择左眼近视成度", submit(a));
        // The left eye list starts at 50度; clicking item 2 gives the 150度 seen in filled.
        assertEquals("50度", pick(a, R.id.et_left_shortsightedness, 2)[0]);
        assertEquals("请选择右眼近视成度", submit(a));
        // The right eye list has "400度以上" at index 7, which is the item clicked.
        assertEquals("400度以上", pick(a, R.id.et_right_shortsightedness, 7)[7]);
        String[] sexes = {"男", "保密", "女"};
        int[] ids = {R.id.tv_man, R.id.tv_secrecy, R.id.tv_woman};
        // Opens the gender dialog once per option and checks the label matches the option clicked;
        // the last pass leaves 女.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.tv_gender).performClick();
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
            assertEquals(sexes[i], text(a, R.id.tv_gender));
        }
        // The gender dialog from the last pass of the loop.
        Dialog slid = ShadowDialog.getLatestDialog();
        // One second of main looper time lets the dismiss animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        slid.show();
        idle();// laid out, so its exit slides it down by its height
        slid.findViewById(R.id.tv_woman).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(slid.isShowing());
        slid.show();// shown again in place, not still slid out
        // The content view's first child is the panel that slides; a translation of 0 means
        // showing again reset it.
        assertEquals(0f, ((ViewGroup) slid.findViewById(android.R.id.content)).getChildAt(0).getTranslationY(), 0f);
        slid.dismiss();
        String filled = "Tom|女|18岁|浙江省  杭州市|t@x.cn|150度|400度以上";
        assertEquals(filled, form(a));
        assertEquals("更新用户信息成功", waitSubmit(a));
        // A freshly opened screen reloads from the server, so matching filled proves the submit
        // was stored.
        assertEquals(filled, form(open()));
    }

    @Test
    public void areaListCachedOnUser() throws Exception {
        loggedIn("tom", "13800000001", "secret");
        open();
        // The area list loaded by the screen is cached on the current user; the server's list has
        // 16 entries.
        final User user = App.getInstance().getCurrentUser();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user.getAreaList() != null;
            }
        });
        assertEquals(16, user.getAreaList().size());
        AreaVO p = new AreaVO(), c = new AreaVO();
        p.setF_Id("9");
        p.setF_FullName("测试省");
        c.setF_Id("91");
        c.setF_ParentId("9");
        c.setF_FullName("测试市");
        // Replaces the cache with one province and one city linked by parent id 9.
        user.setAreaList(Arrays.asList(p, c));
        // A new screen uses the cached list instead of fetching: the picker offers only 测试省 and
        // the cache still holds 2 entries afterwards.
        UserInfoActivity a = open();
        assertEquals("[测试省]", Arrays.toString(pick(a, R.id.et_city, 0, 0)));
        assertEquals("测试省  测试市", text(a, R.id.et_city));
        assertEquals(2, user.getAreaList().size());
    }

    @Test
    public void photoFromCameraAndGallery() throws Exception {
        String token = loggedIn("tom", "13800000001", "secret");
        // Granted up front so the camera and storage steps start without a permission prompt.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity m = start(MainActivity.class);
        final UserInfoActivity a = fromDrawer(m);
        ShadowActivity sa = shadowOf(a);
        File image = new File(App.getContext().getCacheDir(), "pick.jpg");
        // A small 30 by 20 JPEG in the cache folder serves as the picked or captured image.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", image);
        // Run 0 uses the camera, run 1 the gallery, run 2 cancels the gallery and breaks before
        // any upload wait.
        for (int run = 0; run < 3; run++) {
            ShadowToast.reset();
            a.findViewById(R.id.iv_user_photo).performClick();
            ShadowDialog.getLatestDialog().findViewById(run == 0 ? R.id.tv_camera : R.id.tv_photo).performClick();
            Intent pick = sa.getNextStartedActivityForResult().intent;
            if (run == 0) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
                // A capture result carries no data; the image must already be at the EXTRA_OUTPUT
                // path the app supplied, so it is written there before RESULT_OK.
                Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                ImageIO.write(ImageIO.read(image), "jpg", new File(out.getPath()));
                sa.receiveResult(pick, Activity.RESULT_OK, null);
            } else if (run == 1) {
                assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
                // A gallery result carries the chosen file's URI as its data.
                sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            } else {
                sa.receiveResult(pick, Activity.RESULT_CANCELED, null);
                assertEquals("取消了图片选择", ShadowToast.getTextOfLatestToast());
                break;
            }
            // Each upload must update the profile avatar and both avatars on the main screen
            // before the next run.
            waitForToast("上传头像成功");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shows(a, R.id.iv_user_photo) && shows(m, R.id.iv_photo) && shows(m, R.id.iv_status_photo);
                }
            });
            assertEquals(View.GONE, a.findViewById(R.id.iv_add_button).getVisibility());
        }
        // Two uploads were made, so the stored profile's avatar URL ends in /img/2.
        assertTrue(call("userInfo", "{}", token).contains("/img/2\""));
    }

    @Test
    public void photoWithoutLoadedProfileOrReadableFileAndAfterEdits() throws Exception {
        final String token = loggedIn("tom", "13800000001", "secret");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(App.getContext().getCacheDir(), "pick.jpg");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", image);
        // Stopping the server makes the first profile load fail with the network error toast.
        server.stop();
        UserInfoActivity a = start(UserInfoActivity.class);
        waitForToast("网络连接失败，请检查网络");
        server.start();
        // The file does not exist, so the callback has nothing to read.
        a.takeSuccess(TResult.of(TImage.of(new File(image.getParent(), "gone.jpg").getPath())));
        assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());// nothing read, nothing sent
        gallery(a, image, token, "/img/1\"");// the profile never loaded: the avatar alone is kept
        call("updateUserInfo", PROFILE, token);
        // A fresh screen loads the seeded profile so the edit below applies on top of it.
        a = open();
        ((TextView) a.findViewById(R.id.et_email)).setText("new@x.cn");
        assertEquals("更新用户信息成功", waitSubmit(a));
        gallery(a, image, token, "/img/2\"");
        assertTrue(call("userInfo", "{}", token).contains("new@x.cn"));// the avatar update keeps the edit
    }

    //从相册选图上传, 等服务器的资料换上新头像
    private void gallery(Activity a, File image, final String token, final String url) throws Exception {
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.iv_user_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitForToast("上传头像成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Qualified because inside the anonymous Callable a bare call would resolve to its
                // own call() method.
                return ProfileJobsTest.this.call("userInfo", "{}", token).contains(url);
            }
        });
    }
}
