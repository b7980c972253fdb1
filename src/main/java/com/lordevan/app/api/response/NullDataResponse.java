/*
 * Fixes JsonResponse's payload to Void, whose only possible value is null.
 */
package com.lordevan.app.api.response;

import com.lordevan.app.network.JsonResponse;

public class NullDataResponse extends JsonResponse<Void> {}
