package com.jaltara.btba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaltara.rann.RMFrameworkActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches the manifest's launcher activity in Robolectric as a phone would, and plays
 * the host's part: the GL thread's calls, pause, resume and destroy. Run it outside surefire:
 * destroy ends the process, with exit code 0.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
	public static void main( String[] args )
	{
		for( Failure failure : JUnitCore.runClasses( Start.class ).getFailures() )
			System.out.println( failure.getTrace() );
		System.exit( 1 );
	}

	@Test
	public void launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Device.Prepare( app );

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		ActivityController<? extends Activity> controller = Robolectric.buildActivity( Class.forName( launcher.getComponent().getClassName() ).asSubclass( Activity.class ), launcher );
		RMFrameworkActivity activity = (RMFrameworkActivity)controller.setup().get();

		Frames( activity );
		controller.pause();
		controller.resume();
		Frames( activity );
		controller.pause().stop().destroy();
	}

	/** What the GL thread does with a new surface. */
	private static void Frames( RMFrameworkActivity activity )
	{
		activity.onSurfaceCreated( null, null );
		activity.onSurfaceChanged( null, 480, 800 );
		for( int i = 0; i < 3; i++ )
			activity.onDrawFrame( null );
		shadowOf( Looper.getMainLooper() ).idle();
	}
}
