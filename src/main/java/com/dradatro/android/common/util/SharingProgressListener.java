package com.dradatro.android.common.util;

/**
 * Hears how a share goes; provider is one of StoryRunSharingHelper's (8 Facebook, 4 Twitter).
 */
public interface SharingProgressListener
{
	void onShareStarted(int provider);

	/**
	 * The share was posted or failed; errorMessage tells why it failed.
	 */
	void showShareResult(int provider, boolean success, String errorMessage);

	/**
	 * The share is over without a result of its own, e.g. handed on to another app; url is the post's
	 * address when known.
	 */
	void onShareFinished(int provider, String url);
}
