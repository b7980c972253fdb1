/*
 * Fixes JsonResponse's payload type to RegisterVO in a named class.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.api.vo.RegisterVO;
import com.lordevan.app.network.JsonResponse;

public class RegisterResponse extends JsonResponse<RegisterVO> {}
