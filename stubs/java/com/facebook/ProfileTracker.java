/* Stand-in for the Facebook SDK's ProfileTracker (stubs/): hears every change of the current Profile while tracking. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker
{
	private static final List<ProfileTracker> s_Trackers = new ArrayList<ProfileTracker>();

	/**
	 * Tracking starts here.
	 */
	public ProfileTracker()
	{
		s_Trackers.add( this );
	}

	protected abstract void onCurrentProfileChanged( Profile oldProfile, Profile currentProfile );

	public void stopTracking()
	{
		s_Trackers.remove( this );
	}

	static void currentProfileChanged( Profile oldProfile, Profile currentProfile )
	{
		// A copy, so a tracker may stop tracking while it is told.
		for( ProfileTracker tracker : new ArrayList<ProfileTracker>( s_Trackers ) )
		{
			tracker.onCurrentProfileChanged( oldProfile, currentProfile );
		}
	}
}
