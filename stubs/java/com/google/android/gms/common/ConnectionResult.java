/* Stand-in for Google Play services' ConnectionResult (stubs/): an error code and the Intent, if any, that resolves it. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_iCode;
	private final Intent m_Resolution;

	public ConnectionResult(int code, Intent resolution)
	{
		m_iCode = code;
		m_Resolution = resolution;
	}

	public int getErrorCode()
	{
		return m_iCode;
	}

	public boolean hasResolution()
	{
		return m_Resolution != null;
	}

	/**
	 * Does nothing without a resolution. An activity that cannot be found is reported as the
	 * SendIntentException the real API throws.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		if (!hasResolution())
		{
			return;
		}
		try
		{
			activity.startActivityForResult(m_Resolution, requestCode);
		}
		catch (ActivityNotFoundException e)
		{
			throw new IntentSender.SendIntentException(e);
		}
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{statusCode=" + m_iCode + ", resolution=" + m_Resolution + "}";
	}
}
