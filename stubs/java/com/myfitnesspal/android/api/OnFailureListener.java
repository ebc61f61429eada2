/*
 * Stand-in for the MyFitnessPal SDK (see MFPImpl): told that the authorization was refused.
 */
package com.myfitnesspal.android.api;

public interface OnFailureListener
{
	void onFailure();
}
