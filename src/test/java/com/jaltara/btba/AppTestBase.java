package com.jaltara.btba;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.AccessToken;
import com.jaltara.rann.RMFrameworkActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each test starts as a new launch would: the framework's statics cleared (a new process clears
 * them, the sandbox does not), the device prepared. The engine's lines are read from the log.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class AppTestBase
{
	protected Application m_App;
	protected BillingServiceStandIn m_Billing;
	protected ActivityController<BTBAActivity> m_Controller;
	protected BTBAActivity m_Activity;

	@Before
	public void Prepare()
	{
		for( String field : new String[] { "m_bIsInitialized", "m_bIsRunning", "m_bSensorOnStatus" } )
			ReflectionHelpers.setStaticField( RMFrameworkActivity.class, field, false );
		AccessToken.setCurrentAccessToken( null );

		m_App = RuntimeEnvironment.getApplication();
		m_Billing = Device.Prepare( m_App );
	}

	/** Launches the activity and plays the GL thread's first surface. */
	protected BTBAActivity Launch()
	{
		m_Controller = Robolectric.buildActivity( BTBAActivity.class ).setup();
		m_Activity = m_Controller.get();
		m_Activity.onSurfaceCreated( null, null );
		return m_Activity;
	}

	protected static List<String> Engine()
	{
		List<String> lines = new ArrayList<>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "BTBA" ) )
			lines.add( item.msg );
		return lines;
	}

	/** Runs the main looper, and waits for background work, until the engine reports a line that starts so. */
	protected static String Expect( String start )
	{
		Until( () -> Engine().stream().anyMatch( line -> line.startsWith( start ) ), "no " + start );
		return Engine().stream().filter( line -> line.startsWith( start ) ).findFirst().get();
	}

	/** Runs the main looper, and waits for background work, until the condition holds; 10 s at most. */
	protected static void Until( BooleanSupplier condition, String failure )
	{
		long end = System.currentTimeMillis() + 10000;
		while( true )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			if( condition.getAsBoolean() )
				return;
			if( System.currentTimeMillis() > end )
				fail( failure + " in " + Engine() );
			try
			{
				Thread.sleep( 10 );
			}
			catch( InterruptedException e )
			{
				throw new AssertionError( e );
			}
		}
	}

	/** Runs the main looper, then fails if the engine reported a line that starts so. */
	protected static void Absent( String start )
	{
		shadowOf( Looper.getMainLooper() ).idle();
		for( String line : Engine() )
		{
			if( line.startsWith( start ) )
				fail( line + " in " + Engine() );
		}
	}

	/** A result for a request that the activity did not start itself, as the system delivers it. */
	protected static void ActivityResult( Activity activity, int requestCode, int resultCode, Intent data )
	{
		ReflectionHelpers.callInstanceMethod( activity, "onActivityResult", ClassParameter.from( int.class, requestCode ),
			ClassParameter.from( int.class, resultCode ), ClassParameter.from( Intent.class, data ) );
	}

	/** Text as the engine hands it over: its bytes, or a single 0 for none. */
	protected static byte[] C( String text )
	{
		return text.isEmpty() ? new byte[] { 0 } : text.getBytes( StandardCharsets.UTF_8 );
	}
}
