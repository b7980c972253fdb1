/*
 * Entry screen with three tabs. Register and login swap RegisterFragment or LoginFragment into
 * fl_container, and help loads the "HelpCenter" content into WebViewActivity. The selected tab is
 * drawn at full alpha and the other two at 0.5. On creation the screen asks for a batch of runtime
 * permissions and keeps the result in isCheck for callers of isCheck(). Activity results are
 * forwarded to UMShareAPI so the Umeng social SDK can complete third-party login.
 */
package com.lordevan.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.vo.WebDataVO;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.fragment.LoginFragment;
import com.lordevan.app.ui.fragment.RegisterFragment;
import com.lordevan.app.util.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView register, login, help;
    private static final int REQUEST_CODE = 123;
    /**
     * Stays false until the permission result arrives; below API 23 no request is made, so nothing
     * here sets it.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarColor(this, R.color.color_536977);
        initView();
        initData();
        initEvent();
        checkPermission();
    }


    private void initView() {
        register = (TextView) findViewById(R.id.tx_register);
        login = (TextView) findViewById(R.id.tx_login);
        help = (TextView) findViewById(R.id.tx_help);

        // The login tab starts selected, and LoginFragment is shown before any click.
        login.setAlpha(1.0f);
        showFragment(LoginFragment.class, R.id.fl_container);
    }

    private void initData() {

    }

    private void initEvent() {
        register.setOnClickListener(this);
        login.setOnClickListener(this);
        help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three tabs by switching on the clicked view's id; other ids fall
        // through with no action.
        switch (v.getId()) {
            case R.id.tx_register:
                register();
                break;
            case R.id.tx_login:
                login();
                break;
            case R.id.tx_help:
                help();
                break;
        }
    }

    public void register() {
        register.setAlpha(1.0f);
        login.setAlpha(0.5f);
        help.setAlpha(0.5f);
        showFragment(RegisterFragment.class, R.id.fl_container);
    }

    public void login() {
        login.setAlpha(1.0f);
        register.setAlpha(0.5f);
        help.setAlpha(0.5f);
        showFragment(LoginFragment.class, R.id.fl_container);
    }

    public void help() {
        help.setAlpha(1.0f);
        register.setAlpha(0.5f);
        login.setAlpha(0.5f);
        // Tab highlighting changes before the request, so help shows as selected even if the
        // response has no data and no page opens.
        API.about(this, "HelpCenter", new ResponseListener<JsonResponse<WebDataVO>>() {
            @Override
            public void onSuccess(JsonResponse<WebDataVO> response) {
                if (response.getData() != null) {
                    WebDataVO webDataVO = response.getData();
                    Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "获取帮助");
                    intent.putExtra("data", webDataVO.getF_Content());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
            }
        });
    }

    private void skip(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding every result lets the Umeng SDK deliver the authorization results it started
        // through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requested on each creation; the system reports the outcome in
            // onRequestPermissionsResult with REQUEST_CODE.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS,
                    },
                    REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only grantResults[0] decides isCheck, which is the outcome for
            // WRITE_EXTERNAL_STORAGE as the first array entry; results for the other permissions
            // are not read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isCheck = true;
            } else {
                isCheck = false;
                ToastUtils.showLong("必须通过权限，才能使用第三方登录功能");
            }
        }
    }

    public boolean isCheck() {
        return isCheck;
    }

    @Override
    public void addToStack() {
        addToStack("login");
    }
}
