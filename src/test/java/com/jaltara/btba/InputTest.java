/*
 * Checks that touches, keys and the edit box reach the engine as the expected lines. Touch builds
 * multi-pointer events. EditBox builds the input activity from the request that the main activity
 * starts, and Answer hands the finished activity's result back under that request's intent.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltara.rann.RMInputActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InputTest extends AppTestBase
{
	/** A touch event; the pointers' ids are their indexes, their positions given as x, y pairs. */
	private static MotionEvent Touch( int action, float... xy )
	{
		// Coordinates come in x, y pairs, so 4 values make 2 pointers; integer division drops an
		// odd last value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for( int i = 0; i < n; i++ )
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// After the pointer arrays, metaState and buttonState are 0, x and y precision 1, and
		// device id, edge flags, source and flags 0.
		return MotionEvent.obtain( 0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0 );
	}

	@Test
	public void TouchesReachTheEngineWithPointerIdPlusOne()
	{
		Launch();
		// Shifting 1 into the pointer-index bits makes index 1, the second pointer, the one going
		// down or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		m_Activity.onTouchEvent( Touch( MotionEvent.ACTION_DOWN, 10, 20 ) );
		m_Activity.onTouchEvent( Touch( MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40 ) );
		m_Activity.onTouchEvent( Touch( MotionEvent.ACTION_MOVE, 11, 21, 31, 41 ) );
		m_Activity.onTouchEvent( Touch( MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41 ) );
		m_Activity.onTouchEvent( Touch( MotionEvent.ACTION_UP, 12, 22 ) );

		// Each pointer is reported with its id plus one, so pointer 0 is 1 and pointer 1 is 2. A
		// move reports every pointer.
		assertTrue( Engine().containsAll( Arrays.asList( "touchesBegan(1, 10, 20)", "touchesBegan(2, 30, 40)", "touchesMoved(1, 11, 21)",
			"touchesMoved(2, 31, 41)", "touchesEnded(2, 31, 41)", "touchesEnded(1, 12, 22)" ) ) );
		// A move must not be reported as a new begin for pointer 1.
		assertFalse( Engine().contains( "touchesBegan(1, 11, 21)" ) );
		// There are exactly two begins and two ends, so the pointer-down and pointer-up events
		// report only the pointer at their index.
		assertEquals( 4, Engine().stream().filter( line -> line.startsWith( "touchesBegan(" ) || line.startsWith( "touchesEnded(" ) ).count() );
	}

	@Test
	public void KeysGoToTheEngineAndBackDoesNotFinish()
	{
		Launch();

		m_Activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		m_Activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		m_Activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) );

		// Back reaches the engine as key code 4, on both down and up, just as A arrives as 29. The
		// activity is not finished by it.
		assertTrue( Engine().containsAll( Arrays.asList( "EnqueKeyInput(4, true)", "EnqueKeyInput(4, false)", "EnqueKeyInput(29, true)" ) ) );
		assertFalse( m_Activity.isFinishing() );
	}

	/** Opens the edit box as the engine does and gives the input activity's result back. */
	private RMInputActivity EditBox( int length )
	{
		m_Activity.PopEditBox( length );
		ShadowActivity.IntentForResult request = shadowOf( m_Activity ).getNextStartedActivityForResult();
		// The edit box is started with request code 1235. Its intent is reused to build the input
		// activity, so that activity sees the extras the main activity set.
		assertEquals( 1235, request.requestCode );
		return Robolectric.buildActivity( RMInputActivity.class, request.intent ).setup().get();
	}

	private void Answer( RMInputActivity input )
	{
		// The input activity must have finished itself before its result code and intent are
		// passed back.
		assertTrue( input.isFinishing() );
		shadowOf( m_Activity ).receiveResult( input.getIntent(), shadowOf( input ).getResultCode(), shadowOf( input ).getResultIntent() );
	}

	@Test
	public void EditBoxReturnsItsTextUpToTheLimit()
	{
		Launch();
		RMInputActivity input = EditBox( 16 );
		// The content's first child is the layout; its first child is the text field and its
		// second the confirming button, as the cast and click below require.
		ViewGroup layout = (ViewGroup)( (ViewGroup)input.findViewById( android.R.id.content ) ).getChildAt( 0 );

		( (EditText)layout.getChildAt( 0 ) ).setText( "abcdefgh" );
		layout.getChildAt( 1 ).performClick();
		Answer( input );

		// Eight characters typed with a limit of 16 come back as four, abcd, flagged true.
		Expect( "SetInputResult(abcd, true)" );
	}

	@Test
	public void KeyboardClosingEndsInputWithEmptyInvalidText()
	{
		Launch();
		RMInputActivity input = EditBox( 16 );

		Configuration hidden = new Configuration( input.getResources().getConfiguration() );
		hidden.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
		// A configuration with the keyboard hidden makes the input activity finish, so Answer can
		// pass its result on.
		input.onConfigurationChanged( hidden );
		Answer( input );

		Expect( "SetInputResult(, false)" );
	}
}
