/*
 * Runs the forgot-password flow. The get-code button first asks the server whether the typed phone
 * number is registered, and only then has SMSManager send a verification code. The submit button
 * sends the typed code back to SMSManager for checking. One SMSCallback, registered in initData,
 * receives both outcomes. After a send it locks the get-code button with a countdown, and after a
 * successful check it opens ResetPasswordActivity with the phone number.
 */
package com.lordevan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.response.BooleanResponse;
import com.lordevan.app.callback.CountDownCallback;
import com.lordevan.app.callback.SMSCallback;
import com.lordevan.app.manager.CountDownManager;
import com.lordevan.app.manager.SMSManager;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.ToastUtils;

public class FindPasswordActivity extends ToolbarActivity{
    private EditText mobile,code;
    private TextView getCode,submit;
    private SMSManager smsManager;
    /**
     * Phone number captured at submit time; verifySuccess hands this value, not the field's
     * current text, to the reset screen.
     */
    private String mobileStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setTitle(R.string.find_password_title);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mobile = (EditText) findViewById(R.id.et_find_mobile);
        code = (EditText) findViewById(R.id.et_find_code);
        getCode = (TextView) findViewById(R.id.tv_find_get_code);
        submit = (TextView) findViewById(R.id.tv_affirm_submit);
    }

    private void initData() {
        smsManager = SMSManager.getInstance();
        // Registered once for this activity; the same callback answers both the
        // getVerificationCode and submitVerificationCode calls.
        smsManager.registerCallBack(new SMSCallback() {
            @Override
            public void sendSuccess() {
                ToastUtils.showLong(R.string.send_code_success);
                CountDownManager.getInstance().codeCountDown(new CountDownCallback() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction, so 59400 ms left shows as 59s;
                        // clickability is cleared on every tick so the button stays locked until
                        // onFinish.
                        long second = millisUntilFinished / 1000;
                        getCode.setText(second + "s");
                        getCode.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        getCode.setText(R.string.get_code);
                        getCode.setClickable(true);
                    }
                });
            }

            @Override
            public void sendFailed(String message) {
                ToastUtils.showLong(message);
            }

            @Override
            public void verifySuccess() {
                // Verification passed: the reset screen reads the number from the USER_PHONE
                // extra, and finish removes this screen so Back does not return to it.
                Intent intent = new Intent(FindPasswordActivity.this,ResetPasswordActivity.class);
                intent.putExtra(ResetPasswordActivity.USER_PHONE,mobileStr);
                startActivity(intent);
                finish();
            }

            @Override
            public void verifyFailed(String message) {
                ToastUtils.showLong(message);
            }
        });
    }

    private void initEvent() {
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; whether the number is registered is decided by
                // the server in isExistPhone.
                String strMobile = mobile.getText().toString().trim();
                if (StringUtils.isEmpty(strMobile)) {
                    ToastUtils.showLong(R.string.mobile_null);
                    return;
                }

                isExistPhone(strMobile);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field before validation so verifySuccess can read it later from
                // the callback.
                mobileStr = mobile.getText().toString().trim();
                String codeStr = code.getText().toString().trim();

                if (StringUtils.isEmpty(mobileStr)) {
                    ToastUtils.showLong(R.string.mobile_null);
                    return;
                }
                if (StringUtils.isEmpty(codeStr)) {
                    ToastUtils.showLong(R.string.code_null);
                    return;
                }

                // The result arrives asynchronously through verifySuccess or verifyFailed; the
                // same "86" value is passed as when the code was requested.
                smsManager.submitVerificationCode("86",mobileStr,codeStr);
            }
        });
    }

    /**
     * 检测该手机号是否已经注册
     *
     * @param mobile
     */
    private void isExistPhone(final String mobile) {
        API.isExistPhone(this, mobile, new ResponseListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // True means the number already has an account, so a code may be sent; false only
                // shows a toast and sends nothing.
                if (response.getData()) {
                    //已经注册了，可以找回密码
                    smsManager.getVerificationCode("86", mobile);
                } else {
                    ToastUtils.showLong("手机号码还没有注册");
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared countdown so its ticks stop touching this screen's views after it is
        // gone.
        CountDownManager.getInstance().cancel();
        smsManager.onDestroy();
    }

}
