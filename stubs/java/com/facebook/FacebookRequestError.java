/* Stand-in for the Facebook SDK's FacebookRequestError (stubs/): the error code and message of a failed graph request. */
package com.facebook;

public class FacebookRequestError
{
	private final int m_iErrorCode;
	private final String m_sErrorMessage;

	FacebookRequestError( int errorCode, String errorMessage )
	{
		m_iErrorCode = errorCode;
		m_sErrorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return m_iErrorCode;
	}

	@Override
	public String toString()
	{
		return "{FacebookRequestError code: " + m_iErrorCode + ", message: " + m_sErrorMessage + "}";
	}
}
