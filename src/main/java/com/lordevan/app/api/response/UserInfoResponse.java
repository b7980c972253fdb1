/*
 * Fixes JsonResponse's payload type to UserInfoVO in a named class.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.api.vo.UserInfoVO;
import com.lordevan.app.network.JsonResponse;

public class UserInfoResponse extends JsonResponse<UserInfoVO> {}
