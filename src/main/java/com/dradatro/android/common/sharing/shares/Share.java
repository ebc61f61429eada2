package com.dradatro.android.common.sharing.shares;

import java.io.Serializable;

/**
 * What is shared: the text and the link, and the app server's service that turns them into the
 * posts of each network.
 */
public class Share implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String serviceUrl;

	private final String text;

	private final String url;

	public Share(String serviceUrl, String text, String url)
	{
		this.serviceUrl = serviceUrl;
		this.text = text;
		this.url = url;
	}

	/**
	 * The service's path relative to the server's base URL.
	 */
	public String getServiceUrl()
	{
		return serviceUrl;
	}

	public String getText()
	{
		return text;
	}

	public String getUrl()
	{
		return url;
	}
}
