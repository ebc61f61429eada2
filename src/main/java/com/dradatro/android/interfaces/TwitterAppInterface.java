package com.dradatro.android.interfaces;

/**
 * Posts to the user's Twitter account; each post returns the URL of the new status.
 */
public interface TwitterAppInterface
{
	String postOnTwitter(String message);

	String postImageOnTwitter(String imageUri, String message);
}
