/* Stand-in for the Facebook SDK's AccessTokenTracker (stubs/): hears every change of the current AccessToken while tracking. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
	private static final List<AccessTokenTracker> s_Trackers = new ArrayList<AccessTokenTracker>();

	/**
	 * Tracking starts here.
	 */
	public AccessTokenTracker()
	{
		s_Trackers.add( this );
	}

	protected abstract void onCurrentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken );

	public void stopTracking()
	{
		s_Trackers.remove( this );
	}

	static void currentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken )
	{
		// A copy, so a tracker may stop tracking while it is told.
		for( AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>( s_Trackers ) )
		{
			tracker.onCurrentAccessTokenChanged( oldAccessToken, currentAccessToken );
		}
	}
}
