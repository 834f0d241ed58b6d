/*
 * Drives the activity's Facebook calls (login, logout, invites, shares and tracking) and checks
 * the lines the engine is sent. Each flow starts a Facebook screen for a result. Answer takes that
 * pending screen, checks its request code and feeds a result back, after which Expect waits for
 * the engine's report. Screens must be answered in the order they were started, since each Answer
 * takes the next pending one.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class FacebookTest extends AppTestBase
{
	/** Answers the next Facebook screen, which must be the one with that request code, and gives that screen. */
	private Intent Answer( int requestCode, int resultCode, Intent data )
	{
		// getNextStartedActivityForResult removes the screen from the pending ones, so each
		// started screen can be answered only once.
		ShadowActivity.IntentForResult screen = shadowOf( m_Activity ).getNextStartedActivityForResult();
		assertEquals( requestCode, screen.requestCode );
		// receiveResult hands the result to the activity as if the screen had returned it.
		// Returning the screen's intent lets a caller inspect what the activity put in it, as the
		// invite case does with its recipients.
		shadowOf( m_Activity ).receiveResult( screen.intent, resultCode, data );
		return screen.intent;
	}

	private static Intent User( String... granted )
	{
		// The extras stand for a signed-in user: token, id, name and email, plus the permissions
		// reported as granted. The granted list decides whether the login counts as complete.
		return new Intent().putExtra( "token", "tok" ).putExtra( "user_id", "42" ).putExtra( "name", "Kim" ).putExtra( "email", "kim@example.com" )
			.putStringArrayListExtra( "granted", new ArrayList<>( Arrays.asList( granted ) ) );
	}

	@Test
	public void LoginSignsInThroughTheLoginScreen()
	{
		Launch();
		// The first argument comes back as the second field of onLoginResult: 5 here, 6 in the
		// next case.
		m_Activity.PVFacebookLogin( 5, 1, 0 );

		Answer( LoginManager.REQUEST_CODE, Activity.RESULT_OK, User( "public_profile", "email", "user_friends" ) );
		// Fields come in the order result, request, id, name, email, token, then a braced block.
		// Only the start and the closing of the line are checked, not the block's contents.
		String login = Expect( "onLoginResult(1, 5, 42, Kim, kim@example.com, tok, {" );
		assertTrue( login.endsWith( "}, )" ) );

		m_Activity.PVFacebookLogout( 6 );
		// Logout must also clear the current access token.
		Expect( "onLogoutResult(1, 6)" );
		assertNull( AccessToken.getCurrentAccessToken() );
	}

	@Test
	public void LoginCancelErrorAndMissingPermission()
	{
		Launch();
		m_Activity.PVFacebookLogin( 5, 1, 0 );
		Answer( LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null );
		// A canceled login screen reports 2022 with request 5. The rest of the line is not
		// checked.
		Expect( "onLoginResult(2022, 5, " );

		// Without all read permissions the login screen comes again.
		m_Activity.PVFacebookLogin( 6, 1, 0 );
		Answer( LoginManager.REQUEST_CODE, Activity.RESULT_OK, User( "public_profile" ) );
		// Absent idles the looper before looking, so a failure posted by the partial grant would
		// be caught. None comes; a second login screen is pending instead.
		Absent( "onLoginResult(2022, 6, " );
		Answer( LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra( "error", "network" ) );
		// An error extra on the repeated screen ends the login with 2022 and every other field
		// empty.
		Expect( "onLoginResult(2022, 6, , , , , , )" );
	}

	@Test
	public void InviteAndShareReportTheirScreensOutcome()
	{
		Launch();
		// The recipient list goes in as JSON bytes and comes back in the report as 12,34.
		m_Activity.PVFacebookInvite( C( "9" ), C( "Play with me" ), C( "[\"12\",\"34\"]" ) );
		Answer( GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra( "request", "r1" ) );
		Expect( "onInviteResult(1, 9, r1, 12,34, )" );
		// The engine's empty list, a single 0 byte, sets no recipient.
		m_Activity.PVFacebookInvite( C( "77" ), C( "Join my guild" ), C( "" ) );
		Intent screen = Answer( GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra( "request", "r2" ) );
		// The screen for an invite with the empty list has no to extra.
		assertNull( screen.getStringExtra( "to" ) );
		Expect( "onInviteResult(1, 77, r2, , )" );
		m_Activity.PVFacebookInvite( C( "10" ), C( "Play with me" ), C( "" ) );
		Answer( GameRequestDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null );
		// A canceled invite screen reports 8002 with empty request and recipients.
		Expect( "onInviteResult(8002, 10, , , )" );

		m_Activity.PVFacebookShare( C( "http://localhost/" ), C( "quote" ), C( "caption" ), 11 );
		Answer( ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra( "post_id", "p1" ) );
		// Share reports the post id from the screen's result with the text share success; a cancel
		// gives 8005 and user cancel.
		Expect( "onShareResult(1, 11, p1, share success)" );
		m_Activity.PVFacebookShare( C( "http://localhost/" ), C( "quote" ), C( "caption" ), 12 );
		Answer( ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null );
		Expect( "onShareResult(8005, 12, , user cancel)" );
	}

	private static boolean Logged( String tag, String line )
	{
		// This is an exact match, so a tracking call checked here must log exactly that text under
		// that tag.
		return ShadowLog.getLogsForTag( tag ).stream().anyMatch( item -> item.msg.equals( line ) );
	}

	@Test
	public void TrackingReportsEventsPaymentsAndConversions()
	{
		Launch();
		// Pausing after launch puts a deactivateApp line in the log beside launch's activateApp;
		// both are checked below.
		m_Controller.pause();
		// The strings here are ASCII, whose bytes are the same in EUC-KR and UTF-8.
		Charset euckr = Charset.forName( "EUC-KR" );

		m_Activity.SendFacebookTrackingData( "level_up".getBytes( euckr ) );
		// Fields are split on a double slash: gem//1.99//USD is logged as logPurchase 1.99 USD,
		// and 123//abc//1.0 as reportWithConversionId 123 abc 1.0 true.
		m_Activity.SendFacebookPayment( "gem//1.99//USD".getBytes( euckr ) );
		m_Activity.SendAdwordsTrackingData( "123//abc//1.0".getBytes( euckr ) );

		assertTrue( Logged( "AppEventsLogger", "activateApp com.jaltara.btba" ) );
		assertTrue( Logged( "AppEventsLogger", "deactivateApp com.jaltara.btba" ) );
		assertTrue( Logged( "AppEventsLogger", "logEvent level_up" ) );
		assertTrue( Logged( "AppEventsLogger", "logPurchase 1.99 USD" ) );
		assertTrue( Logged( "AdWordsConversionReporter", "reportWithConversionId 123 abc 1.0 true" ) );
	}
}
