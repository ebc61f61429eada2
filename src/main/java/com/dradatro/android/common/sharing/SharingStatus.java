/*
 * Serializable request and outcome flags per provider, plus post URLs, carried in intent extras so
 * a retry can resume where sharing stopped.
 */
package com.dradatro.android.common.sharing;

import java.io.Serializable;

public class SharingStatus implements Serializable
{
	public boolean facebookRequested = false;
	public boolean twitterRequested = false;
	public boolean noConnection = false;
	public boolean facebookFailed = false;
	public boolean twitterFailed = false;
	public boolean serverError = false;
	public String twitterPostUrl;
	public String facebookPostUrl;
}
