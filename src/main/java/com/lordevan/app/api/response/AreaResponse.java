/*
 * Fixes JsonResponse's payload type to a single AreaVO in a named class.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.api.vo.AreaVO;
import com.lordevan.app.network.JsonResponse;

public class AreaResponse extends JsonResponse<AreaVO> {}
