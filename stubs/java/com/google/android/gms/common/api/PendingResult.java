/* Stand-in for Google Play services' PendingResult (stubs/): holds a result that is already known. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R>
{
	private final R m_Result;

	public PendingResult(R result)
	{
		m_Result = result;
	}

	public R await()
	{
		return m_Result;
	}

	/**
	 * The callback always runs later, on the main looper.
	 */
	public void setResultCallback(final ResultCallback<R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(m_Result);
			}
		});
	}
}
