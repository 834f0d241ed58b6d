/*
 * Checks that PopMessageBox, called off the UI thread, blocks until the dialog is answered and
 * returns the choice. Ask runs the call on a new thread and runs the main looper until a new
 * dialog is the latest. The case then clicks a button and reads the thread's answer from the
 * FutureTask.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageBoxTest extends AppTestBase
{
	/** Asks from an engine thread; gives the dialog once it shows, and the thread's answer. */
	private FutureTask<Boolean> Ask( String content, String yes, String no )
	{
		// C turns an empty no text into a single 0 byte, which gives the one-button form tested
		// below.
		FutureTask<Boolean> answer = new FutureTask<>( () -> m_Activity.PopMessageBox( C( content ), C( yes ), C( no ), 2 ) );
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		new Thread( answer ).start();
		// Comparing with the dialog that was latest before the call tells a new dialog apart from
		// one left by an earlier Ask.
		Until( () -> ShadowAlertDialog.getLatestAlertDialog() != before, "no message box" );
		return answer;
	}

	private static void Click( int button )
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton( button ).performClick();
		// Idling runs whatever the click posted to the main looper before the answer is read.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void EngineThreadWaitsForYesOrNo() throws Exception
	{
		Launch();

		FutureTask<Boolean> answer = Ask( "Quit?", "Yes", "No" );
		assertEquals( "Quit?", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage() );
		Click( DialogInterface.BUTTON_POSITIVE );
		assertTrue( answer.get( 5, TimeUnit.SECONDS ) );

		answer = Ask( "Quit?", "Yes", "No" );
		Click( DialogInterface.BUTTON_NEGATIVE );
		assertFalse( answer.get( 5, TimeUnit.SECONDS ) );
	}

	@Test
	public void OneButtonFormAnswersYesToAnyKey() throws Exception
	{
		Launch();
		// Calling run on a task already running in Ask's thread returns at once. The negative
		// click then closes this first dialog, so the next Ask sees a new one.
		Ask( "Quit?", "Yes", "No" ).run();
		Click( DialogInterface.BUTTON_NEGATIVE );

		FutureTask<Boolean> answer = Ask( "Saved.", "OK", "" );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With an empty no text the negative button is not visible, and back on the dialog answers
		// yes.
		assertNotEquals( View.VISIBLE, dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).getVisibility() );
		dialog.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		assertTrue( answer.get( 5, TimeUnit.SECONDS ) );
	}

	@Test
	public void CallOnTheUiThreadIsSkipped()
	{
		Launch();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		// On the UI thread the call returns false, and the latest dialog stays the same object.
		assertFalse( m_Activity.PopMessageBox( C( "Quit?" ), C( "Yes" ), C( "No" ), 2 ) );
		shadowOf( Looper.getMainLooper() ).idle();
		assertSame( before, ShadowAlertDialog.getLatestAlertDialog() );
	}
}
