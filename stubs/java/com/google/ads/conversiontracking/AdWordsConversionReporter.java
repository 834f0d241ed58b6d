/* Stand-in for Google's AdWordsConversionReporter (stubs/): logs each report with Log.d under the tag "AdWordsConversionReporter". */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AdWordsConversionReporter
{
	private static final String TAG = "AdWordsConversionReporter";

	public static void registerReferrer( Context context, Uri referrer )
	{
		Log.d( TAG, "registerReferrer " + referrer );
	}

	public static void reportWithConversionId( Context context, String conversionId, String label, String value, boolean isRepeatable )
	{
		Log.d( TAG, "reportWithConversionId " + conversionId + " " + label + " " + value + " " + isRepeatable );
	}
}
