/* Stand-in for Google Play services' Status (stubs/): a status code, 0 meaning success, and a message. */
package com.google.android.gms.common.api;

public class Status
{
	private final int m_iCode;
	private final String m_sMessage;

	public Status(int code, String message)
	{
		m_iCode = code;
		m_sMessage = message;
	}

	public boolean isSuccess()
	{
		return m_iCode == 0;
	}

	public int getStatusCode()
	{
		return m_iCode;
	}

	public String getStatusMessage()
	{
		return m_sMessage;
	}
}
