/* Stand-in for the Facebook SDK's ShareLinkContent (stubs/): the link to share. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds the link URL from its Builder, null if never set.
 */
public final class ShareLinkContent
{
	private final Uri m_ContentUrl;

	private ShareLinkContent( Builder builder )
	{
		m_ContentUrl = builder.m_ContentUrl;
	}

	public Uri getContentUrl()
	{
		return m_ContentUrl;
	}

	public static class Builder
	{
		private Uri m_ContentUrl = null;

		public Builder setContentUrl( Uri contentUrl )
		{
			m_ContentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent( this );
		}
	}
}
