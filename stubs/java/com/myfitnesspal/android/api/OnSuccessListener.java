/*
 * Stand-in for the MyFitnessPal SDK (see MFPImpl): told the authorization's answer, a JSON object
 * with the "access_token".
 */
package com.myfitnesspal.android.api;

import org.json.JSONObject;

public interface OnSuccessListener
{
	void onSuccess(JSONObject response);
}
