/*
 * Fixes JsonResponse's payload type to a list of AreaVO in a named class.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.api.vo.AreaVO;
import com.lordevan.app.network.JsonResponse;

import java.util.List;

public class AreaListResponse extends JsonResponse<List<AreaVO>> {}
