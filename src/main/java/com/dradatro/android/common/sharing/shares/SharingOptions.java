package com.dradatro.android.common.sharing.shares;

import java.io.Serializable;

/**
 * The networks to post to, and the image that goes with the post.
 */
public class SharingOptions implements Serializable
{
	private static final long serialVersionUID = 1L;

	public boolean shareOnFacebook;

	public boolean shareOnTwitter;

	public boolean hasImage;

	/**
	 * The image's file Uri, when hasImage is set.
	 */
	public String imageUri;
}
