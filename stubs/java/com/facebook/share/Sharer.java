/* Stand-in for the Facebook SDK's Sharer (stubs/): only its Result, what a finished share hands to onSuccess. */
package com.facebook.share;

public interface Sharer
{
	class Result
	{
		private final String m_sPostId;

		public Result( String postId )
		{
			m_sPostId = postId;
		}

		/**
		 * May be null.
		 */
		public String getPostId()
		{
			return m_sPostId;
		}
	}
}
