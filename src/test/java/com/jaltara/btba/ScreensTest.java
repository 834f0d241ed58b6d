/*
 * Tests the movie and web screens that the main activity opens for a result. Open takes the next
 * activity started for a result, checks its request code and builds it. Answer then hands the
 * finished screen's result code and intent back to the main activity, and each test expects the
 * engine line that result produces. Movie plays an empty file after setting the active screen and
 * the skip flag, and Web opens a local page. Private fields such as m_VideoView and m_WebView are
 * read by reflection so that their views' shadows can be driven.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.VideoView;

import com.jaltara.rann.RMMovieActivity;
import com.jaltara.rann.RMWebActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ScreensTest extends AppTestBase
{
	private <T extends Activity> T Open( Class<T> screen, int requestCode )
	{
		// Fails on a different request code, which ties each screen to its own code: 12342 for the
		// movie and 18762 for the web view.
		ShadowActivity.IntentForResult request = shadowOf( m_Activity ).getNextStartedActivityForResult();
		assertEquals( requestCode, request.requestCode );
		return Robolectric.buildActivity( screen, request.intent ).setup().get();
	}

	private void Answer( Activity screen )
	{
		// The screen must already be finishing, or it has set no result to hand back.
		assertTrue( screen.isFinishing() );
		// Passes the screen's own intent as the request, so the main activity's result handling
		// gets the screen's result code and data.
		shadowOf( m_Activity ).receiveResult( screen.getIntent(), shadowOf( screen ).getResultCode(), shadowOf( screen ).getResultIntent() );
	}

	private RMMovieActivity Movie( boolean bSkippable ) throws Exception
	{
		File movie = new File( m_Activity.getFilesDir(), "intro.mp4" );
		// An empty file is enough, since the test checks only the URI given to the video view.
		movie.createNewFile();
		m_Activity.SetActiveScreen( 0, 0, 400, 720 );
		m_Activity.SetMovieSkippable( bSkippable );
		m_Activity.PlayMovie( movie.getPath().getBytes() );

		RMMovieActivity screen = Open( RMMovieActivity.class, 12342 );
		VideoView video = ReflectionHelpers.getField( screen, "m_VideoView" );
		// The video view must have been given the file's URI, built with Uri.fromFile.
		assertEquals( Uri.fromFile( movie ).toString(), shadowOf( video ).getVideoURIString() );
		return screen;
	}

	@Test
	public void MovieSkipPromptOrEndReturnsToTheEngine() throws Exception
	{
		Launch();
		RMMovieActivity screen = Movie( true );
		// A touch-up on a skippable movie shows a prompt, and its positive button finishes the
		// screen.
		screen.onTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 0, 0, 0 ) );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		Answer( screen );
		Expect( "SetMovieResult()" );

		// Keeps the latest dialog so the next step can show that touching an unskippable movie
		// opens no new one.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		screen = Movie( false );
		screen.onTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_UP, 0, 0, 0 ) );
		assertEquals( prompt, ShadowAlertDialog.getLatestAlertDialog() );
		VideoView video = ReflectionHelpers.getField( screen, "m_VideoView" );
		// The end of playback finishes the screen even when it cannot be skipped.
		shadowOf( video ).getOnCompletionListener().onCompletion( null );
		assertTrue( screen.isFinishing() );
	}

	private RMWebActivity Web()
	{
		m_Activity.OpenWebView( "http://localhost/".getBytes(), "0 0 480 800 420 0 480 60 255 255 255 1".getBytes() );
		return Open( RMWebActivity.class, 18762 );
	}

	@Test
	public void WebViewToolbarAndBridgeReturnThePageData()
	{
		Launch();
		RMWebActivity screen = Web();
		WebView view = ReflectionHelpers.getField( screen, "m_WebView" );
		// The screen loads the URL it was opened with.
		assertEquals( "http://localhost/", shadowOf( view ).getLastLoadedUrl() );

		// With history available, the back button calls goBack exactly once.
		shadowOf( view ).setCanGoBack( true );
		( (View)ReflectionHelpers.getField( screen, "m_BackButton" ) ).performClick();
		assertEquals( 1, shadowOf( view ).getGoBackInvocations() );

		// A page from another host may not use the bridge, and an alert does not hold up the page.
		Object bridge = shadowOf( view ).getJavascriptInterface( "VSWebViewBridge" );
		// Clears earlier starts, so the null check below sees only what the bridge did.
		shadowOf( screen ).clearNextStartedActivities();
		// Reporting a page start on another host is what makes the bridge refuse OpenBrowser here.
		shadowOf( view ).getWebViewClient().onPageStarted( view, "http://ads.example/", null );
		ReflectionHelpers.callInstanceMethod( bridge, "OpenBrowser", ClassParameter.from( String.class, "http://ads.example/win" ) );
		assertNull( shadowOf( screen ).getNextStartedActivity() );
		AtomicBoolean answered = new AtomicBoolean();
		// The JsResult's callback has already run when onJsAlert returns, so the flag is set at
		// once.
		shadowOf( view ).getWebChromeClient().onJsAlert( view, "http://ads.example/", "Hi", new JsResult( result -> answered.set( true ) ) );
		assertTrue( answered.get() );

		// Back on localhost, the same bridge call starts an ACTION_VIEW intent.
		shadowOf( view ).getWebViewClient().onPageStarted( view, "http://localhost/", null );
		ReflectionHelpers.callInstanceMethod( bridge, "OpenBrowser", ClassParameter.from( String.class, "http://localhost/more" ) );
		assertEquals( Intent.ACTION_VIEW, shadowOf( screen ).getNextStartedActivity().getAction() );
		// Data set through the bridge is returned with the close button's result, as
		// SetWebResult(score=10).
		ReflectionHelpers.callInstanceMethod( bridge, "SetData", ClassParameter.from( String.class, "score=10" ) );
		( (View)ReflectionHelpers.getField( screen, "m_CloseButton" ) ).performClick();
		Answer( screen );
		Expect( "SetWebResult(score=10)" );

		// A fresh screen has no data set, so closing it from the page through CloseView returns an
		// empty result.
		screen = Web();
		view = ReflectionHelpers.getField( screen, "m_WebView" );
		shadowOf( view ).getWebViewClient().onPageStarted( view, "http://localhost/", null );
		ReflectionHelpers.callInstanceMethod( shadowOf( view ).getJavascriptInterface( "VSWebViewBridge" ), "CloseView" );
		Answer( screen );
		Expect( "SetWebResult()" );
	}

	@Test
	public void WebViewLoadTimeoutOffersClose()
	{
		Launch();
		RMWebActivity screen = Web();
		WebView view = ReflectionHelpers.getField( screen, "m_WebView" );

		// Progress keeps the timeout running; the wait is cut short here.
		shadowOf( view ).getWebViewClient().onPageStarted( view, "http://localhost/", null );
		shadowOf( view ).getWebChromeClient().onProgressChanged( view, 10 );
		// Setting the remaining count to 0 makes the timeout fire on its next check, and Until
		// waits for the dialog it shows.
		Object timeout = ReflectionHelpers.getField( screen, "m_Timeout" );
		( (AtomicInteger)ReflectionHelpers.getField( timeout, "m_iTimeoutRemain" ) ).set( 0 );
		Until( () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "no timeout dialog" );

		// The negative button closes the screen with an empty web result.
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		Answer( screen );
		Expect( "SetWebResult()" );
	}

	@Test
	public void WebViewFileChooserAndImageUploadsReachThePage()
	{
		Launch();
		RMWebActivity screen = Web();
		WebView view = ReflectionHelpers.getField( screen, "m_WebView" );
		Uri image = Uri.parse( "content://images/1" );

		AtomicReference<Uri[]> chosen = new AtomicReference<>();
		ValueCallback<Uri[]> callback = chosen::set;
		// The file chooser starts an activity for a result, and its answer reaches the page's
		// callback as a one-element array.
		shadowOf( view ).getWebChromeClient().onShowFileChooser( view, callback, null );
		ShadowActivity.IntentForResult chooser = shadowOf( screen ).getNextStartedActivityForResult();
		shadowOf( screen ).receiveResult( chooser.intent, Activity.RESULT_OK, new Intent().setData( image ) );
		assertNotNull( chosen.get() );
		assertEquals( image, chosen.get()[0] );

		ActivityResult( screen, 3001, Activity.RESULT_OK, new Intent().setData( image ) );
		assertEquals( "javascript:updateContent(\"content:\\/\\/images\\/1\")", shadowOf( view ).getLastLoadedUrl() );
		// Request code 4001 with no data calls updateContent with no argument.
		ActivityResult( screen, 4001, Activity.RESULT_OK, null );
		assertEquals( "javascript:updateContent()", shadowOf( view ).getLastLoadedUrl() );
	}
}
