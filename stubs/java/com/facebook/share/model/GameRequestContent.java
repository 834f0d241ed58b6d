/* Stand-in for the Facebook SDK's GameRequestContent (stubs/): the message and recipients of a game request. */
package com.facebook.share.model;

public final class GameRequestContent
{
	private final String m_sMessage;
	private final String m_sTo;

	private GameRequestContent( Builder builder )
	{
		m_sMessage = builder.m_sMessage;
		m_sTo = builder.m_sTo;
	}

	public String getMessage()
	{
		return m_sMessage;
	}

	/**
	 * Null when no recipient was set.
	 */
	public String getTo()
	{
		return m_sTo;
	}

	public static class Builder
	{
		private String m_sMessage = null;
		private String m_sTo = null;

		public Builder setMessage( String message )
		{
			m_sMessage = message;
			return this;
		}

		public Builder setTo( String to )
		{
			m_sTo = to;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent( this );
		}
	}
}
