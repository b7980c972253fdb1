/*
 * Binds a third-party uid to an account. The intent extras pick the platform and uid; the form
 * collects user name, phone and password. bind checks the fields, then posts them with API.bind.
 * On success it stores the returned tokens on the shared current user, opens MainActivity, and
 * closes the login screens and itself.
 */
package com.lordevan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lordevan.app.App;
import com.lordevan.app.R;
import com.lordevan.app.User;
import com.lordevan.app.api.API;
import com.lordevan.app.api.dto.BindDTO;
import com.lordevan.app.api.vo.BindVO;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.ToastUtils;

/**
 * 第三方账号绑定手机账号: extra "bindType" 1 微信 / 2 QQ, extra "bindUuid" 第三方 uid
 */
public class BindActivity extends ToolbarActivity {

    private EditText userName, mobile, password;
    private int bindType;
    private String bindUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        setTitle("绑定账号");
        userName = (EditText) findViewById(R.id.et_bind_user_name);
        mobile = (EditText) findViewById(R.id.et_bind_mobile);
        password = (EditText) findViewById(R.id.et_bind_password);
        // 0 when the extra is missing; any value other than 1 is treated as QQ.
        bindType = getIntent().getIntExtra("bindType", 0);
        bindUuid = getIntent().getStringExtra("bindUuid");
        findViewById(R.id.tv_bind_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        // Trimmed, so whitespace-only input counts as empty. The checks run in order name, phone,
        // password, and the first empty one shows its message and stops.
        String userNameText = userName.getText().toString().trim();
        String mobileText = mobile.getText().toString().trim();
        String passwordText = password.getText().toString().trim();
        if (StringUtils.isEmpty(userNameText)) {
            ToastUtils.showLong(R.string.user_name_null);
            return;
        }
        if (StringUtils.isEmpty(mobileText)) {
            ToastUtils.showLong(R.string.mobile_null);
            return;
        }
        if (StringUtils.isEmpty(passwordText)) {
            ToastUtils.showLong(R.string.password_null);
            return;
        }
        BindDTO dto = new BindDTO();
        // Only one of WxOpenId or QQOPenId is set, so the server can tell the platforms apart by
        // the field.
        if (bindType == 1) {
            dto.setWxOpenId(bindUuid);
        } else {
            dto.setQQOPenId(bindUuid);
        }
        dto.setUserName(userNameText);
        dto.setUserPhone(mobileText);
        dto.setUserPassWord(passwordText);
        // Errors fall through to the default onError toast.
        API.bind(this, dto, new ResponseListener<JsonResponse<BindVO>>() {
            @Override
            public void onSuccess(JsonResponse<BindVO> response) {
                BindVO vo = response.getData();
                // Success code without data is still treated as a failure.
                if (vo == null) {
                    ToastUtils.showLong("绑定失败");
                    return;
                }
                // The current user is updated in place. From here on, HttpClient sends this
                // AccessToken in the header of later requests.
                User user = getCurrentUser();
                user.setExpirationTime(vo.getExpirationTime());
                user.setAccessToken(vo.getAccessToken());
                user.setRefreshToken(vo.getRefreshToken());
                user.isLogin(true);
                // MainActivity is started before the login screens and this one finish, so the
                // task is never left without an activity.
                startActivity(new Intent(BindActivity.this, MainActivity.class));
                // Closes every activity registered with the "login" tag through
                // addToStack(String).
                App.getInstance().getActivityStack().finishByTag("login");
                finish();
            }
        });
    }
}
