/*
 * Registers an account after an SMS code check. The get-code button asks SMSManager to send a
 * code, and on sendSuccess a CountDownManager countdown shows the remaining seconds and disables
 * the button until it ends. Submit validates every field, then sends the code for checking; only
 * verifySuccess calls register. register creates the account through API.register and, when hosted
 * by LoginActivity, calls its login(). onDestroy calls smsManager.onDestroy and cancels the
 * countdown.
 */
package com.lordevan.app.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordevan.app.R;
import com.lordevan.app.api.API;
import com.lordevan.app.api.response.RegisterResponse;
import com.lordevan.app.callback.CountDownCallback;
import com.lordevan.app.callback.SMSCallback;
import com.lordevan.app.manager.CountDownManager;
import com.lordevan.app.manager.SMSManager;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.activity.LoginActivity;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.ToastUtils;

public class RegisterFragment extends BaseFragment {
	
	private EditText userName;
	private EditText mobile;
	private EditText code;
	private TextView getCode;
	private EditText password;
	private EditText password2;
	private TextView submit;
	/**
	 * Obtained from SMSManager.getInstance. The callback registered on it in initData is what
	 * turns a successful code check into a call to register.
	 */
	private SMSManager smsManager;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_register;
    }

    @Override
    public void onInflateView(View view) {
        userName = (EditText) view.findViewById(R.id.et_user_name);
        mobile = (EditText) view.findViewById(R.id.et_mobile);
        code = (EditText) view.findViewById(R.id.et_code);
        getCode = (TextView) view.findViewById(R.id.tv_get_code);
        password = (EditText) view.findViewById(R.id.et_password);
        password2 = (EditText) view.findViewById(R.id.et_password2);
        submit = (TextView) view.findViewById(R.id.tv_submit);
        initData();
        initEvent();
    }
    
    private void initData() {
    	smsManager = SMSManager.getInstance();
    	smsManager.registerCallBack(new SMSCallback() {
			@Override
			public void sendSuccess() {
				ToastUtils.showLong(R.string.send_code_success);
				CountDownManager.getInstance().codeCountDown(new CountDownCallback() {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division drops the fraction, so 59800 ms left shows as "59s".
						long time = millisUntilFinished / 1000;
						getCode.setText(time + "s");
						// Disabled on each tick and re-enabled only in onFinish, so no new code
						// request can start while the countdown runs.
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
			public void sendFailed(String error) {
				ToastUtils.showLong(error);
			}

			@Override
			public void verifySuccess() {
				register();
			}
			
			@Override
			public void verifyFailed(String error) {
				ToastUtils.showLong(error);
			}
		});
    }
    
    /**
     * Sends the trimmed mobile, user name and password. The code and the confirmation field were
     * already handled by verify and SMSManager, so they are not sent.
     */
    private void register() {
		String userNameText = userName.getText().toString().trim();
		String mobileText = mobile.getText().toString().trim();
		String passwordText = password.getText().toString().trim();
		API.register(context, mobileText, userNameText, passwordText, new ResponseListener<RegisterResponse>() {
			@Override
			public void onSuccess(RegisterResponse response) {
				ToastUtils.showLong("注册成功");
				// With any other host activity, a successful registration shows only the toast.
				if (context instanceof LoginActivity) {
					((LoginActivity)context).login();
				}
			}

			@Override
			public void onError(HError e) {
				super.onError(e);
			}
        });
	}
    
    private void initEvent() {
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileText = mobile.getText().toString().trim();
                if (StringUtils.isEmpty(mobileText)) {
                	ToastUtils.showLong(R.string.mobile_null);
                } else {
                	// The mobile is the only field checked before a code is requested; the other
                	// fields are checked by verify on submit.
                	smsManager.getVerificationCode("86", mobileText);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verify()) {
					String mobileText = mobile.getText().toString().trim();
					String codeText = code.getText().toString().trim();
					smsManager.submitVerificationCode("86", mobileText, codeText);
				}
			}
		});
    }
    
    /**
     * Checks the user name, mobile, code, password and confirmation in that order and stops at the
     * first failure with its own toast. Both password fields use the same empty message. The match
     * test compares trimmed values, so "abc " and "abc" count as equal.
     */
    private boolean verify() {
		String userNameText = userName.getText().toString().trim();
		String mobileText = mobile.getText().toString().trim();
		String codeText = code.getText().toString().trim();
		String passwordText = password.getText().toString().trim();
		String password2Text = password2.getText().toString().trim();
		if (StringUtils.isEmpty(userNameText)) {
			ToastUtils.showLong(R.string.user_name_null);
			return false;
		}
		if (StringUtils.isEmpty(mobileText)) {
			ToastUtils.showLong(R.string.mobile_null);
			return false;
		}
		if (StringUtils.isEmpty(codeText)) {
			ToastUtils.showLong(R.string.code_null);
			return false;
		}
		if (StringUtils.isEmpty(passwordText)) {
			ToastUtils.showLong(R.string.password_null);
			return false;
		}
		if (StringUtils.isEmpty(password2Text)) {
			ToastUtils.showLong(R.string.password_null);
			return false;
		}
		if (!passwordText.equals(password2Text)) {
			ToastUtils.showLong(R.string.password_unlike);
			return false;
		}
		
		return true;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        smsManager.onDestroy();
        // The countdown callback writes to getCode, so it is cancelled along with the SMS manager
        // when the fragment is destroyed.
        CountDownManager.getInstance().cancel();
    }

}
