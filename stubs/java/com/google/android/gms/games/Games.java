/* Stand-in for Google Play services' Games (stubs/): the games API name, its scope, and the achievement and saved-game entry points. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public class Games
{
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();

	/**
	 * The stand-in keeps no games sign-in of its own, so this only checks that the client is
	 * connected.
	 */
	public static void signOut(GoogleApiClient client)
	{
		client.getConnectedAccount();
	}
}
