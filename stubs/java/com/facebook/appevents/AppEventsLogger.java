/* Stand-in for the Facebook SDK's AppEventsLogger (stubs/): logs each app event with Log.d under the tag "AppEventsLogger". */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger
{
	private static final String TAG = "AppEventsLogger";

	private AppEventsLogger()
	{
	}

	public static void activateApp( Context context )
	{
		Log.d( TAG, "activateApp " + context.getPackageName() );
	}

	public static void deactivateApp( Context context )
	{
		Log.d( TAG, "deactivateApp " + context.getPackageName() );
	}

	public static AppEventsLogger newLogger( Context context )
	{
		return new AppEventsLogger();
	}

	public void logEvent( String eventName )
	{
		// Only writes to the log, whereas the Facebook SDK queues the event for upload.
		Log.d( TAG, "logEvent " + eventName );
	}

	public void logPurchase( BigDecimal purchaseAmount, Currency currency )
	{
		Log.d( TAG, "logPurchase " + purchaseAmount + " " + currency.getCurrencyCode() );
	}
}
