/*
 * Final step of password recovery. Reads the phone number that FindPasswordActivity passed under
 * USER_PHONE and checks that both typed passwords are non-empty and equal. It then sends the
 * number and new password to API.resetPassword and closes on success.
 */
package com.lordevan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.response.RegisterResponse;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.ToastUtils;

public class ResetPasswordActivity extends ToolbarActivity{
    /**
     * Extra key shared with FindPasswordActivity, which puts the verified number under it.
     */
    public static final String USER_PHONE = "userPhone";
    private EditText password,password2;
    private String mobile;
    private TextView reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTitle(R.string.reset_password_title);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        password = (EditText) findViewById(R.id.et_reset_password);
        password2 = (EditText) findViewById(R.id.et_reset_password2);
        reset = (TextView) findViewById(R.id.tv_affirm_reset);
    }

    private void initData() {
        // Returns null when the starting intent lacks this extra.
        mobile = getIntent().getStringExtra(USER_PHONE);
    }

    private void initEvent() {
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so surrounding spaces are neither sent nor compared;
                // "abc " and "abc" count as equal.
                String strPass = password.getText().toString().trim();
                String strPass2 = password2.getText().toString().trim();

                if(StringUtils.isEmpty(strPass)){
                    ToastUtils.showLong(R.string.password_null);
                    return;
                }
                if(StringUtils.isEmpty(strPass2)){
                    ToastUtils.showLong(R.string.password_null);
                    return;
                }
                // Case-sensitive exact comparison after trimming; any difference stops with the
                // mismatch toast.
                if(!strPass.equals(strPass2)){
                    ToastUtils.showLong(R.string.password_unlike);
                    return;
                }
                resetPassword(strPass);
            }
        });
    }

    private void resetPassword(String password){
        API.resetPassword(this, mobile, password, new ResponseListener<RegisterResponse>() {
            @Override
            public void onSuccess(RegisterResponse response) {
                ToastUtils.showLong("修改密码成功");
                // Closing returns to the screen below; FindPasswordActivity already finished
                // itself, so it is not shown again.
                finish();
            }

            @Override
            public void onError(HError error) {
                // Errors go to the base listener's handling, and the screen stays open for another
                // try.
                super.onError(error);
            }
        });
    }
}
