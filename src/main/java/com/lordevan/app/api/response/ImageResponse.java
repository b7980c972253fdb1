/*
 * Fixes JsonResponse's payload type to ImageVO in a named class.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.api.vo.ImageVO;
import com.lordevan.app.network.JsonResponse;

public class ImageResponse extends JsonResponse<ImageVO> {}
