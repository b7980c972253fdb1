/*
 * Profile form that loads the current user's profile from the server, builds age and myopia-degree
 * option lists, and prepares province-to-city tables from cached or fetched area data. Age, city
 * and eye-degree pickers store their choice in a field as well as in the label, and gender comes
 * from a dialog label. Submit checks the fields in form order, stops at the first missing one with
 * a toast, and then sends a new profile object. An avatar taken or picked through TakePhoto is
 * read, Base64-encoded and uploaded, and the returned URL is shown, posted on EventBus and saved
 * with another profile update.
 */
package com.lordevan.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.event.UploadImageEvent;
import com.lordevan.app.api.response.ImageResponse;
import com.lordevan.app.api.response.UserInfoResponse;
import com.lordevan.app.api.vo.AreaVO;
import com.lordevan.app.api.vo.UserInfoVO;
import com.lordevan.app.callback.APICallback;
import com.lordevan.app.callback.PhotoCallback;
import com.lordevan.app.callback.SexCallback;
import com.lordevan.app.manager.AreaManager;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.util.Base64;
import com.lordevan.app.util.GlideUtils;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.ToastUtils;
import com.lordevan.app.widget.dialog.PhotoDialog;
import com.lordevan.app.widget.dialog.SexDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.greenrobot.eventbus.EventBus;

/**
 * Photo results and permission checks from TakePhoto both come back to this activity through these
 * two interfaces.
 */
public class UserInfoActivity extends ToolbarActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Built by getTakePhoto as a proxy that checks permissions through invoke before the real
     * implementation runs.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call whose permission check returned WAIT, so that
     * onRequestPermissionsResult can resume it once the user answers.
     */
    private InvokeParam invokeParam;

    private ImageView photo;
    private ImageView addButton;
    private EditText name, email;
    private TextView submit, gender, leftShortsightedness, rightShortsightedness, age, city;

    // 选择所在省市
    private List<AreaVO> areaList;
    /**
     * Province entries for the city picker. areaDataList holds, at the same index, that province's
     * cities. AreaManager.trimArea fills both, and they stay empty until area data is available.
     */
    private List<AreaVO> parentList = new ArrayList<>();
    private List<List<AreaVO>> areaDataList = new ArrayList<>();
    /**
     * Labels for the age and degree pickers; a picker's returned index is used directly as an
     * index into these lists.
     */
    private List<String> ageList = new ArrayList<>();
    private List<String> degreesList = new ArrayList<>();

    /**
     * Set only by the city picker, and always together. While both are null, the server IDs are
     * used instead.
     */
    private AreaVO provinceArea, cityArea;
    private String provinceID, cityID;
    /**
     * Values that are actually submitted. They start as the loaded profile values and are replaced
     * by picker choices, so the labels are not read back for them.
     */
    private String ageSelect, rightDegrees, leftDegrees;

    /**
     * Holds the loaded profile until a submit replaces it with a new object; the avatar upload
     * adds its URL to whichever object is current.
     */
    private UserInfoVO userInfoVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be inflated into the toolbar wrapper before initView looks up its
        // views.
        setContentView(R.layout.activity_user_info);
        setTitle(R.string.improvement_of_personal_data);
        // TakePhoto is created and given the saved state before initEvent wires the clicks that
        // use it.
        takePhoto = getTakePhoto();
        takePhoto.onCreate(savedInstanceState);
        initView();
        // initData's callbacks write to views, so initView has to run before it.
        initData();
        initEvent();
    }

    private void initView() {
        photo = (ImageView) findViewById(R.id.iv_user_photo);
        addButton = (ImageView) findViewById(R.id.iv_add_button);
        name = (EditText) findViewById(R.id.et_name);
        gender = (TextView) findViewById(R.id.tv_gender);
        age = (TextView) findViewById(R.id.et_age);
        city = (TextView) findViewById(R.id.et_city);
        email = (EditText) findViewById(R.id.et_email);
        leftShortsightedness = (TextView) findViewById(R.id.et_left_shortsightedness);
        rightShortsightedness = (TextView) findViewById(R.id.et_right_shortsightedness);
        submit = (TextView) findViewById(R.id.tv_user_submit);
    }

    private void initData() {
        // Ages 6 through 59: the loop stops before 60, which gives 54 entries, and index 0 is 6岁.
        for (int i = 6; i < 60; i++) {
            ageList.add(i + "岁");
        }
        degreesList.add("50度");
        degreesList.add("100度");
        degreesList.add("150度");
        degreesList.add("200度");
        degreesList.add("250度");
        degreesList.add("300度");
        degreesList.add("350度");
        degreesList.add("400度以上");
        // This call is asynchronous. If the response has null data, nothing is filled in, and the
        // picker-backed fields stay null until the user picks.
        API.userInfo(this, getCurrentUser().getAccessToken(), new ResponseListener<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                if (response.getData() != null) {
                    userInfoVO = response.getData();

                    String headImgUrl = userInfoVO.getHeadImgUrl();
                    String userName = userInfoVO.getUserTrueName();
                    String userAge = userInfoVO.getUserAge();
                    String userEmail = userInfoVO.getEmail();
                    String userSex = userInfoVO.getUserSex();
                    provinceID = userInfoVO.getProvinceID();
                    cityID = userInfoVO.getCityID();
                    String provinceName = userInfoVO.getProvinceName();
                    String cityName = userInfoVO.getCityName();
                    String rightMyopiaLevel = userInfoVO.getMyopiaLevel();
                    String leftMyopiaLevel = userInfoVO.getMyopiaLevelLeft();
                    // Copying the loaded values means a submit without touching the pickers sends
                    // them again.
                    ageSelect = userAge;
                    leftDegrees = leftMyopiaLevel;
                    rightDegrees = rightMyopiaLevel;
                    // The add button is shown only while no avatar URL exists.
                    if (!StringUtils.isEmpty(headImgUrl)) {
                        GlideUtils.intoCircle(UserInfoActivity.this, photo, headImgUrl);
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        photo.setImageResource(R.mipmap.header);
                    }
                    // The placeholder is shown only when both names are empty. Otherwise both
                    // names are joined with two spaces.
                    if (StringUtils.isEmpty(provinceName) && StringUtils.isEmpty(cityName)){
                        city.setText("所在城市");
                    }else {
                        city.setText(provinceName + "  " + cityName);
                    }
                    name.setText(userName);
                    // An empty sex keeps the default gender label, which submit treats as unset.
                    if (StringUtils.isEmpty(userSex)){
                        gender.setText(R.string.gender);
                    }else {
                        gender.setText(userSex);
                    }
                    age.setText(userAge);
                    email.setText(userEmail);
                    // An empty level leaves the label as the layout set it.
                    if (StringUtils.isNotEmpty(leftMyopiaLevel)) {
                        leftShortsightedness.setText(leftMyopiaLevel);
                    }
                    if (StringUtils.isNotEmpty(rightMyopiaLevel)) {
                        rightShortsightedness.setText(rightMyopiaLevel);
                    }
                }
            }


        });
        // The area list cached on the current user is used first, and a fetch happens only if it
        // is null or empty. A failed fetch leaves both picker lists empty.
        areaList = getCurrentUser().getAreaList();
        if (areaList == null || areaList.size() == 0) {
            AreaManager.areaList(UserInfoActivity.this, getCurrentUser(), new APICallback<List<AreaVO>>() {
                @Override
                public void success(List<AreaVO> response) {
                    areaList = response;
                    // trimArea splits the flat list into parentList and the matching per-province
                    // city lists.
                    AreaManager.trimArea(response, parentList, areaDataList);
                }

                @Override
                public void failed(HError e) {

                }
            });
        } else {
            AreaManager.trimArea(areaList, parentList, areaDataList);
        }
    }


    private void initEvent() {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoDialog dialog = new PhotoDialog(UserInfoActivity.this);
                dialog.setPhotoCallback(new PhotoCallback() {
                    @Override
                    public void selectPhoto(int type) {
                        // PhotoDialog reports 1 for the camera; any other value opens the gallery.
                        if (type == 1) {
                            camera();
                        } else {
                            photo();
                        }
                    }
                });
                dialog.show();
            }
        });
        age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAge();
            }
        });
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        leftShortsightedness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeftDegress();
            }
        });
        rightShortsightedness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightDegress();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty.
                String userTrueName = name.getText().toString().trim();
                // Gender is read from the label text; the default label set when the server has no
                // gender counts as no value.
                String userSex = gender.getText().toString().trim();
                String userEmail = email.getText().toString().trim();
                // Checks run in form order and return at the first gap, so each tap shows at most
                // one toast.
                if (StringUtils.isEmpty(userTrueName)) {
                    ToastUtils.showLong("请输入姓名");
                    return;
                }
                if (StringUtils.isEmpty(userSex) || userSex.equals(getString(R.string.gender))) {
                    ToastUtils.showLong("请输入性别");
                    return;
                }
                if (StringUtils.isEmpty(ageSelect)) {
                    ToastUtils.showLong("请选择年龄");
                    return;
                }
                // City passes if any of the four is set. For example, a loaded profile with only
                // provinceID passes even though nothing was picked.
                if (provinceArea == null && cityArea == null &&
                        StringUtils.isEmpty(provinceID) && StringUtils.isEmpty(cityID)) {
                    ToastUtils.showLong("请输入城市信息");
                    return;
                }
                if (StringUtils.isEmpty(userEmail)) {
                    ToastUtils.showLong("请输入邮箱");
                    return;
                }
                if (StringUtils.isEmpty(leftDegrees)) {
                    ToastUtils.showLong("请选择左眼近视成度");
                    return;
                }
                if (StringUtils.isEmpty(rightDegrees)) {
                    ToastUtils.showLong("请选择右眼近视成度");
                    return;
                }
                // A new object is sent here, so the avatar URL held in the loaded userInfoVO is
                // not part of this update. It replaces the loaded one, so a later avatar update
                // sends these values.
                userInfoVO = new UserInfoVO();
                userInfoVO.setUserTrueName(userTrueName);
                userInfoVO.setUserSex(userSex);
                userInfoVO.setUserAge(ageSelect);
                userInfoVO.setEmail(userEmail);
                userInfoVO.setMyopiaLevel(rightDegrees);
                userInfoVO.setMyopiaLevelLeft(leftDegrees);
                // Picker codes are sent only when both were picked. Otherwise the loaded IDs are
                // sent as they are, which may be null.
                if (provinceArea != null && cityArea != null){
                    userInfoVO.setProvinceID(provinceArea.getF_EnCode());
                    userInfoVO.setCityID(cityArea.getF_EnCode());
                }else {
                    userInfoVO.setProvinceID(provinceID);
                    userInfoVO.setCityID(cityID);
                }

                // Success only shows a toast; errors are left to the ResponseListener base
                // handling.
                API.updateUserInfo(UserInfoActivity.this, userInfoVO, new ResponseListener<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        ToastUtils.showLong("更新用户信息成功");

                    }

                    @Override
                    public void onError(HError e) {
                        super.onError(e);
                    }
                });
            }
        });
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen sex only changes the label, and submit reads it from there.
                SexDialog sexDialog = new SexDialog(UserInfoActivity.this);
                sexDialog.show();
                sexDialog.setSexCallback(new SexCallback() {
                    @Override
                    public void sex(String sex) {
                        gender.setText(sex);
                    }
                });
            }
        });


    }

    @Override
    public void takeSuccess(TResult result) {
        // The original file path is the one that is read and uploaded.
        String path = result.getImage().getOriginalPath();
        Log.i("image", path);
        imageBase64(path);

    }

    /**
     * Reads the image file fully, Base64-encodes it and hands it to uploadImage. On IOException it
     * shows a toast and uploads nothing.
     */
    public void imageBase64(String path) {
        InputStream in = null;
        byte[] data = null;
        //读取图片字节数组
        try {
            in = new FileInputStream(path);
            // available() is used as the file length, so the whole image is read into memory at
            // once. If opening or reading fails, nothing is uploaded.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (in != null) in.close();// a read failed before the close above
            } catch (IOException ignored) {
            }
            ToastUtils.showLong("上传头像失败");
            return;
        }
        //对字节数组Base64编码
        String base64Image = Base64.encodeBytes(data);
        // Base64 turns every 3 bytes into 4 characters, so a 300 KB photo becomes about 400 KB of
        // text in the request.
        uploadImage(base64Image);
    }

    public void uploadImage(String base64Image) {
        // A response with null data does nothing, with no toast. An empty URL counts as a failure
        // and brings back the placeholder.
        API.uploadImage(this, base64Image, new ResponseListener<ImageResponse>() {
            @Override
            public void onSuccess(ImageResponse response) {
                if (response.getData() != null) {
                    String photoUrl = response.getData().getImgUrl();
                    if (!StringUtils.isEmpty(photoUrl)) {
                        GlideUtils.intoCircle(UserInfoActivity.this, photo, photoUrl);
                        addButton.setVisibility(View.GONE);
                        ToastUtils.showLong("上传头像成功");
                        // Any EventBus subscriber to UploadImageEvent receives the new URL.
                        EventBus.getDefault().post(new UploadImageEvent(UploadImageEvent.UPLOAD_IMAGE,photoUrl));
                        // Reuses the profile loaded in initData, or sends the avatar alone if that
                        // load had not succeeded. An error from this follow-up update is shown.
                        if (userInfoVO == null) {
                            // If the initial load failed and no submit has happened, the update
                            // carries only the avatar URL.
                            userInfoVO = new UserInfoVO();
                        }
                        userInfoVO.setHeadImgUrl(photoUrl);
                        API.updateUserInfo(UserInfoActivity.this, userInfoVO, new ResponseListener<UserInfoResponse>() {
                            @Override
                            public void onSuccess(UserInfoResponse response) {

                            }

                            @Override
                            public void onError(HError e) {
                                super.onError(e);
                            }
                        });
                    } else {
                        ToastUtils.showLong("上传头像失败");
                        addButton.setVisibility(View.VISIBLE);
                        photo.setImageResource(R.mipmap.header);
                    }

                }
            }

            @Override
            public void onError(HError e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the message that TakePhoto gives for the failure.
        ToastUtils.showLong(msg);
    }

    @Override
    public void takeCancel() {
        ToastUtils.showLong("取消了图片选择");
    }

    private void camera() {
        // The current time in milliseconds gives each capture a new file under temp on external
        // storage. The folder is created if it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // TakePhoto writes the photo to this URI and reports the result back through takeSuccess,
        // takeFail or takeCancel.
        takePhoto.onPickFromCapture(imageUri);
    }

    private void photo() {
        takePhoto.onPickFromGallery();
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a permission request is in progress, so the call is kept for
        // onRequestPermissionsResult. Every result is returned to the proxy.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }


    //获取TakePhoto实例
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Built once and reused. Binding through the invocation handler sends each call to
            // invoke above before TakePhotoImpl runs it.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets TakePhoto finish the capture or pick and call the listener
        // methods above.
        if (takePhoto != null) {
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (takePhoto != null) {
            // Lets TakePhoto keep its pending capture state if the activity is recreated; onCreate
            // restores it.
            takePhoto.onSaveInstanceState(outState);
        }
    }

    /*************权限申请********************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes or drops the call saved in invoke, depending on the user's answer.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }
    /*************end 权限申请********************/

    /**
     * 选择省市的控件
     */
    private void showPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                provinceArea = parentList.get(options1);
                // options2 indexes the city list of the province picked by options1. For example,
                // (2, 0) gives the first city of the third province.
                cityArea = areaDataList.get(options1).get(options2);
                city.setText(
                        provinceArea.getF_FullName() + "  " +
                        cityArea.getF_FullName());
            }

        })


                .build();
        // Two levels only, so options3 is not used in the listener above.
        pvOptions.setPicker(parentList, areaDataList);//二级选择器
        pvOptions.show();
    }

    private void showAge() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The label itself is sent as the age; for example, index 4 gives 10岁.
                String ageText = ageList.get(options1);
                ageSelect = ageText;
                age.setText(ageText);
            }
        }).build();

        pvOptions.setPicker(ageList);
        pvOptions.show();
    }

    private void showLeftDegress() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // There are eight entries, and index 7 is 400度以上. The label is what gets
                // submitted.
                String degressText = degreesList.get(options1);
                leftDegrees = degressText;
                leftShortsightedness.setText(degressText);
            }
        }).build();

        pvOptions.setPicker(degreesList);
        pvOptions.show();
    }

    private void showRightDegress() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Uses the same list as the left eye; only the field and label written to are
                // different.
                String degressText = degreesList.get(options1);
                rightDegrees = degressText;
                rightShortsightedness.setText(degressText);
            }
        }).build();

        pvOptions.setPicker(degreesList);
        pvOptions.show();
    }
}
