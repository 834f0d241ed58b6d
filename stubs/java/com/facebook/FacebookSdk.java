/* Stand-in for the Facebook SDK's FacebookSdk (stubs/): sdkInitialize only keeps the application context. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private static Context s_ApplicationContext = null;

	public static void sdkInitialize( Context context )
	{
		s_ApplicationContext = context.getApplicationContext();
	}
}
