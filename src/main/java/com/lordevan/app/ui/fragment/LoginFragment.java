/*
 * Drives the login screen, with account-and-password login through API.login and QQ or WeChat
 * login through UMLoginManager followed by a server check on the platform uid. Both paths end in
 * loginSuccess, which stores the returned tokens on the User and opens MainActivity. For
 * third-party login, the platform callback yields a uid, and isBind asks the server about it using
 * type 1 for WeChat and type 2 for QQ. Depending on the reply, either toBind opens BindActivity or
 * toLogin logs in with that uid. Views are looked up in onInflateView before initData and
 * initEvent run.
 */
package com.lordevan.app.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordevan.app.App;
import com.lordevan.app.R;
import com.lordevan.app.User;
import com.lordevan.app.api.API;
import com.lordevan.app.api.response.BooleanResponse;
import com.lordevan.app.api.response.LoginResponse;
import com.lordevan.app.api.vo.LoginVO;
import com.lordevan.app.manager.UMLoginManager;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.HttpClient;
import com.lordevan.app.network.JsonResponse;
import com.lordevan.app.network.callback.ResponseListener;
import com.lordevan.app.ui.activity.BindActivity;
import com.lordevan.app.ui.activity.FindPasswordActivity;
import com.lordevan.app.ui.activity.LoginActivity;
import com.lordevan.app.ui.activity.MainActivity;
import com.lordevan.app.ui.activity.WebView2Activity;
import com.lordevan.app.util.StringUtils;
import com.lordevan.app.util.ToastUtils;

import java.util.Map;

public class LoginFragment extends BaseFragment {
	
	private EditText userName;
	private EditText password;
	private TextView login;
	private ImageView forget;
	private ImageView qq, wx;
	private LinearLayout lookInfo;
	/**
	 * Created in initData from the fragment context and shared by the QQ and WeChat click
	 * handlers.
	 */
	private UMLoginManager umLoginManager;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    public void onInflateView(View view) {
    	userName = (EditText) view.findViewById(R.id.et_login_user_name);
    	password = (EditText) view.findViewById(R.id.et_login_password);
        login = (TextView) view.findViewById(R.id.tv_login);
        forget = (ImageView) view.findViewById(R.id.iv_forget);
        qq = (ImageView) view.findViewById(R.id.iv_qq);
        wx = (ImageView) view.findViewById(R.id.iv_wx);
        lookInfo = (LinearLayout) view.findViewById(R.id.ll_look);
        initData();
        initEvent();
    }

	private void initData() {
		umLoginManager = new UMLoginManager(context);
		// Runs on every view inflation, so opening this screen calls exitLoginRemoveSaveData on
		// the current User before any login attempt.
		getUser().exitLoginRemoveSaveData();
	}

	private void initEvent() {
		lookInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebView2Activity.class);
                context.startActivity(intent);
            }
        });

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// verify has already shown a toast for the empty field, so this only stops;
				// login() reads the same trimmed fields again.
				if (!verify()) {
					return;
				}
				login();
			}
		});

		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindPasswordActivity.class);
				startActivity(intent);
			}
		});

		qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third-party login runs only when the host is a LoginActivity whose isCheck()
                // returns true. With any other host the click does nothing, and with isCheck()
                // false a toast asks the user to grant permissions first.
                if (context instanceof LoginActivity) {
                    if (((LoginActivity)context).isCheck()) {
                        umLoginManager.qq(new UMLoginManager.LoginCallBack() {
                            @Override
                            public void error(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.showLong("QQ登录失败，请重新登录");
                            }

                            @Override
                            public void complete(SHARE_MEDIA share_media, Map<String, String> map) {
                                String id = map.get("uid");
                                String name = map.get("name");
                                String headImage = map.get("iconurl");
                                // QQ accounts use type 2, which makes isBind call isBindQQ and
                                // toLogin call qqLogin.
                                isBind(2, id);
                            }
                        });
                    } else {
                        ToastUtils.showLong("请通过权限申请，才能使用第三方登录");
                    }
                }
            }
        });

        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof LoginActivity) {
                    if (((LoginActivity)context).isCheck()) {
                        umLoginManager.wx(new UMLoginManager.LoginCallBack() {
                            @Override
                            public void error(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtils.showLong("微信登录失败，请重新登录");
                            }

                            @Override
                            public void complete(SHARE_MEDIA share_media, Map<String, String> map) {

                                String uuid = map.get("uid");
                                String name = map.get("name");
                                String iconUrl = map.get("iconurl");
                                // WeChat uses type 1, which makes isBind call isBindWeixin and
                                // toLogin call wxLogin.
                                int type = 1;
                                isBind(type, uuid);
                            }
                        });
                    } else {
                        ToastUtils.showLong("请通过权限申请，才能使用第三方登录");
                    }
                }
            }
        });
	}

    /**
     * Asks the server about the uid, picking the endpoint by type; a type other than 1 or 2 sends
     * no request. A true reply opens BindActivity through toBind, and a false reply ends the flow
     * with no further action. An error whose code is not HttpClient.NETWORK_ERROR falls back to
     * toLogin with the same uid.
     */
    private void isBind(final int type, final String uuid) {
        if (type == 1) {
            API.isBindWeixin(context, uuid, new ResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.getData()) {
                        toBind(type, uuid);
                    }
                }

                @Override
                public void onError(HError e) {
                    super.onError(e);
                    // A network error stops after super.onError; any other error code still
                    // attempts the uid login.
                    if (!HttpClient.NETWORK_ERROR.equals(e.getErrorCode())) {
                        toLogin(type, uuid);
                    }
                }
            });
        } else if (type == 2) {
            API.isBindQQ(context, uuid, new ResponseListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse response) {
                    if (response.getData()) {
                        toBind(type, uuid);
                    }
                }

                @Override
                public void onError(HError e) {
                    super.onError(e);
                    if (!HttpClient.NETWORK_ERROR.equals(e.getErrorCode())) {
                        toLogin(type, uuid);
                    }
                }
            });
        }
    }

    /**
     * Passes the same 1/2 type code used by isBind under the extra "bindType" and the platform uid
     * under "bindUuid".
     */
    private void toBind(int type, String uuid) {
        Intent intent = new Intent(context, BindActivity.class);
        intent.putExtra("bindType", type);
        intent.putExtra("bindUuid", uuid);
        context.startActivity(intent);
    }

    /**
     * Logs in with the platform uid. A reply with null data is dropped without any message, while
     * a failed request shows a toast naming the platform.
     */
    private void toLogin(final int type, String uuid) {
        if (type == 1) {
            API.wxLogin(context, uuid, new ResponseListener<JsonResponse<LoginVO>>() {
                @Override
                public void onSuccess(JsonResponse<LoginVO> response) {
                    if (response.getData() != null) {
                        LoginVO vo = response.getData();
                        loginSuccess(vo);
                    }
                }

                @Override
                public void onError(HError e) {
                    ToastUtils.showLong("WX登录失败");
                }
            });
        } else if (type == 2) {
            API.qqLogin(context, uuid, new ResponseListener<JsonResponse<LoginVO>>() {
                @Override
                public void onSuccess(JsonResponse<LoginVO> response) {
                    if (response.getData() != null) {
                        LoginVO vo = response.getData();
                        loginSuccess(vo);
                    }
                }

                @Override
                public void onError(HError e) {
                    ToastUtils.showLong("QQ登录失败");
                }
            });
        }
    }

	/**
	 * Sends the trimmed account and password. A reply carrying data shows a success toast and
	 * hands the LoginVO to loginSuccess; a reply without data shows a failure toast. Errors go
	 * only to the base ResponseListener handler.
	 */
	private void login() {
		String userNameText = userName.getText().toString().trim();
		String passwordText = password.getText().toString().trim();
		API.login(context, userNameText, passwordText, new ResponseListener<LoginResponse>() {

		    @Override
		    public void onSuccess(LoginResponse response) {
                if (response.getData() != null) {
                    ToastUtils.showLong("登录成功");
                    LoginVO vo = response.getData();
                    loginSuccess(vo);
                } else {
                    ToastUtils.showLong("登录失败，请重新登录");
                }
		    }

		    @Override
		    public void onError(HError e) {
		        super.onError(e);
		    }
        });
	}

	/**
	 * Shared by the password, QQ and WeChat logins. It copies the expiration time, access token
	 * and refresh token onto the User and marks it logged in. It then starts MainActivity and asks
	 * the App activity stack to finish entries tagged "login".
	 */
	private void loginSuccess(LoginVO vo) {
		User user = getUser();
		String accessToken = vo.getAccessToken();
		String refreshToken = vo.getRefreshToken();
		user.setExpirationTime(vo.getExpirationTime());
		user.setAccessToken(accessToken);
		user.setRefreshToken(refreshToken);
		user.isLogin(true);
		startActivity(new Intent(context, MainActivity.class));
		App.getInstance().getActivityStack().finishByTag("login");
	}

	/**
	 * Checks the account, then the password, and stops at the first empty one with that field's
	 * toast. Values are trimmed first, so input made only of spaces reaches StringUtils.isEmpty as
	 * empty text.
	 */
	private boolean verify() {
		String userNameText = userName.getText().toString().trim();
		String passwordText = password.getText().toString().trim();
		if (StringUtils.isEmpty(userNameText)) {
			ToastUtils.showLong(R.string.user_name_null);
			return false;
		}
		if (StringUtils.isEmpty(passwordText)) {
			ToastUtils.showLong(R.string.password_null);
			return false;
		}

		return true;
	}

}
