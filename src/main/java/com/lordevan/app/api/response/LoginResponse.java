/*
 * Fixes JsonResponse's payload type to LoginVO in a named class.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.api.vo.LoginVO;
import com.lordevan.app.network.JsonResponse;

public class LoginResponse extends JsonResponse<LoginVO> {}
