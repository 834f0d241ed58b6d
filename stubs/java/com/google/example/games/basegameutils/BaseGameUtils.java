/* Stand-in for the games sample helper BaseGameUtils (stubs/): starts a failed connection's resolution, or shows an error dialog. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils
{
	/**
	 * Answers true when the resolution was started. A resolution that cannot be started makes
	 * the client connect again. Without a resolution the message is shown in a dialog.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage)
	{
		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(activity, requestCode);
				return true;
			}
			catch (IntentSender.SendIntentException e)
			{
				client.connect();
				return false;
			}
		}
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage).setPositiveButton(android.R.string.ok, null).show();
		return false;
	}
}
