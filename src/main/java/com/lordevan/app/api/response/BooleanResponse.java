/*
 * Fixes JsonResponse's payload to a boxed Boolean, which may be null.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.network.JsonResponse;

public class BooleanResponse extends JsonResponse<Boolean> {}
