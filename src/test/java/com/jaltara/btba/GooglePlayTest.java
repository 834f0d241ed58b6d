/*
 * Exercises Google Play sign-in, sign-out, achievements and snapshot cloud saves through the
 * activity's engine calls. The account manager, the permission dialog and each started screen are
 * answered by hand. Sign-in needs the GET_ACCOUNTS permission and a com.google account. Without
 * them the activity asks for the permission or starts a screen with request code 9001, and the
 * case answers it before the engine's report appears. The achievement and cloud cases first call
 * the feature while signed out, expecting an error with -1, then sign in through SignIn and repeat
 * it.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class GooglePlayTest extends AppTestBase
{
	private void AddAccount()
	{
		// Adding this account is what turns the chooser and the token fetch in the cases below
		// into a success.
		shadowOf( AccountManager.get( m_App ) ).addAccount( new Account( "player@example.com", "com.google" ) );
	}

	private ShadowActivity.IntentForResult Screen( int requestCode )
	{
		ShadowActivity.IntentForResult screen = shadowOf( m_Activity ).getNextStartedActivityForResult();
		assertEquals( requestCode, screen.requestCode );
		return screen;
	}

	/** Answers the permission request as the system's dialog does. */
	private void Permission( int result )
	{
		ShadowActivity.IntentForResult request = shadowOf( m_Activity ).getNextStartedActivityForResult();
		// A permission request appears as a started activity whose intent lists the names asked
		// for. Only GET_ACCOUNTS may be asked, and it is answered with one result.
		String[] names = request.intent.getStringArrayExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES );
		assertArrayEquals( new String[] { Manifest.permission.GET_ACCOUNTS }, names );
		shadowOf( m_Activity ).receiveResult( request.intent, Activity.RESULT_OK,
			new Intent().putExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names ).putExtra( PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result } ) );
	}

	private void SignIn()
	{
		// Granting up front and adding the account skips both the permission dialog and the
		// chooser, so the login reports success for request 1 directly.
		shadowOf( m_App ).grantPermissions( Manifest.permission.GET_ACCOUNTS );
		AddAccount();
		m_Activity.GooglePlaySignIn( 1 );
		Expect( "onLoginResult(1, 1, " );
	}

	@Test
	public void SignInAsksForTheAccountThenSignsIn()
	{
		Launch();
		m_Activity.GooglePlaySignIn( 7 );
		Permission( PackageManager.PERMISSION_GRANTED );

		// No account yet: the sign-in resolution opens the account chooser.
		Absent( "onLoginResult(" );
		// The chooser is the screen with request code 9001. Adding the account before returning
		// RESULT_OK lets the sign-in then succeed.
		ShadowActivity.IntentForResult chooser = Screen( 9001 );
		AddAccount();
		shadowOf( m_Activity ).receiveResult( chooser.intent, Activity.RESULT_OK, null );

		String login = Expect( "onLoginResult(1, 7, player@example.com, player, player@example.com, " );
		// The line must end with success after renewing token, so this success passes through a
		// token fetch.
		assertTrue( login.endsWith( ", success after renewing token)" ) );
	}

	@Test
	public void SignInFailsWithoutPermissionOrAccount()
	{
		Launch();
		m_Activity.GooglePlaySignIn( 7 );
		Permission( PackageManager.PERMISSION_DENIED );
		// A denied permission reports 2022 for request 7 without starting any screen.
		Expect( "onLoginResult(2022, 7, " );

		m_Activity.GooglePlaySignIn( 8 );
		Permission( PackageManager.PERMISSION_GRANTED );
		Absent( "onLoginResult(2022, 8, " );
		// Canceling the 9001 screen also ends in 2022.
		shadowOf( m_Activity ).receiveResult( Screen( 9001 ).intent, Activity.RESULT_CANCELED, null );
		Expect( "onLoginResult(2022, 8, " );

		// A token that could not be fetched is fetched again at the next sign-in.
		List<Runnable> fetches = new ArrayList<>();
		// Background token fetches are queued here instead of run, so the account can be removed
		// between a fetch's start and its run.
		ShadowPausedAsyncTask.overrideExecutor( fetches::add );
		shadowOf( m_App ).grantPermissions( Manifest.permission.GET_ACCOUNTS );
		AddAccount();
		m_Activity.GooglePlaySignIn( 9 );
		Until( () -> !fetches.isEmpty(), "no token fetch" );
		shadowOf( AccountManager.get( m_App ) ).removeAllAccounts();
		// Run with no account present, the fetch fails and sign-in 9 reports 2022.
		fetches.remove( 0 ).run();
		Expect( "onLoginResult(2022, 9, " );
		AddAccount();
		m_Activity.GooglePlaySignIn( 10 );
		// Until waits on the queue because the fetch goes to the overridden executor instead of
		// running in place.
		Until( () -> !fetches.isEmpty(), "no new token fetch" );
		fetches.remove( 0 ).run();
		assertTrue( Expect( "onLoginResult(1, 10, " ).endsWith( ", success after renewing token)" ) );
	}

	@Test
	public void SignOutReportsLogout()
	{
		Launch();
		SignIn();

		m_Activity.GooglePlaySignOut( 9 );
		Expect( "onLogoutResult(1, 9)" );
	}

	@Test
	public void AchievementsUnlockOpenAndSignOutFromTheirScreen()
	{
		Launch();
		m_Activity.OpenAchievement();
		// Opening achievements before sign-in reports -1.
		Expect( "GooglePlayOpenAchievementError(-1, " );

		SignIn();
		m_Activity.UnlockAchievement( "first_win".getBytes() );
		assertTrue( Achievements.getUnlockedIds().contains( "first_win" ) );

		m_Activity.OpenAchievement();
		// The achievement screen has request code 9999. Returning result code 10001 from it
		// reports that code with logout google play.
		shadowOf( m_Activity ).receiveResult( Screen( 9999 ).intent, 10001, null );
		Expect( "GooglePlayOpenAchievementError(10001, logout google play)" );
	}

	@Test
	public void CloudSaveLoadAndViewUseCompressedSlotZero() throws Exception
	{
		Launch();
		m_Activity.SaveToCloud( "level=3".getBytes() );
		Expect( "GooglePlayCloudDataSaveError(-1, " );

		SignIn();
		m_Activity.LoadCloudData();
		// Loading before any save reports 4000.
		Expect( "GooglePlayCloudDataLoadError(4000, " );

		m_Activity.SaveToCloud( "level=3".getBytes() );
		Expect( "GooglePlayCloudDataSaved(true)" );
		m_Activity.LoadCloudData();
		// The saved bytes come back unchanged as text.
		Expect( "GooglePlayCloudDataLoaded(level=3)" );

		m_Activity.ViewCloudData();
		Intent chosen = new Intent().putExtra( Snapshots.EXTRA_SNAPSHOT_METADATA, "Snapshot-0" );
		// Picking Snapshot-0 on the 9002 screen loads it again, giving a second loaded line and no
		// error line with a negative code.
		shadowOf( m_Activity ).receiveResult( Screen( 9002 ).intent, Activity.RESULT_OK, chosen );
		Absent( "GooglePlayCloudDataLoadError(-" );
		assertEquals( 2, Engine().stream().filter( line -> line.equals( "GooglePlayCloudDataLoaded(level=3)" ) ).count() );

		// A save cut short is a load error, not a loaded save.
		GoogleApiClient client = ReflectionHelpers.getField( ReflectionHelpers.getField( m_Activity, "m_PVGooglePlay" ), "m_GoogleApiClient" );
		// The client is read from the activity's m_PVGooglePlay field by reflection so the slot
		// can be opened and rewritten directly.
		Snapshot slot = Games.Snapshots.open( client, "Snapshot-0", false ).await().getSnapshot();
		// Keeping only the first 6 stored bytes makes the next load report -2.
		slot.getSnapshotContents().writeBytes( Arrays.copyOf( slot.getSnapshotContents().readFully(), 6 ) );
		Games.Snapshots.commitAndClose( client, slot, SnapshotMetadataChange.EMPTY_CHANGE );
		m_Activity.LoadCloudData();
		Expect( "GooglePlayCloudDataLoadError(-2, " );
	}
}
