/* Stand-in for Google Play services' Achievements (stubs/): remembers the unlocked achievement ids. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

public class Achievements
{
	private static final Set<String> s_UnlockedIds = new LinkedHashSet<String>();

	public void unlock(GoogleApiClient client, String id)
	{
		client.getConnectedAccount();
		synchronized (s_UnlockedIds)
		{
			s_UnlockedIds.add(id);
		}
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		client.getConnectedAccount();
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	/**
	 * A copy of the ids unlocked so far, in the order they were first unlocked.
	 */
	public static Set<String> getUnlockedIds()
	{
		synchronized (s_UnlockedIds)
		{
			return new LinkedHashSet<String>(s_UnlockedIds);
		}
	}
}
