/*
 * Checks the order of engine calls over launch, pause and resume, the move of saved files into the
 * local directory, and that a failed start finishes the activity. Engine lines are compared by
 * their position in the whole log of the case.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase
{
	@Test
	public void LaunchPauseAndResumeDriveTheEngine()
	{
		Launch();
		// The frame and the surface created again after resume yield the StartApp, RefreshApp,
		// ResumeRenderer and ResumeApp lines checked below.
		m_Activity.onDrawFrame( null );
		m_Controller.pause();
		m_Controller.resume();
		m_Activity.onSurfaceCreated( null, null );

		String files = m_Activity.getFilesDir().getAbsolutePath() + "/";
		// Both root paths are the files directory, the second with local/ appended.
		assertEquals( "SetRootPath(" + files + ", " + files + "local/)", Engine().get( 0 ) );
		int start = Engine().indexOf( "StartApp()" );
		assertEquals( "InitApp()", Engine().get( 1 ) );
		assertEquals( "RefreshApp()", Engine().get( start + 1 ) );
		assertTrue( Engine().indexOf( "PauseApp()" ) > start );
		// ResumeRenderer must come directly before ResumeApp.
		assertEquals( Engine().indexOf( "ResumeRenderer()" ) + 1, Engine().indexOf( "ResumeApp()" ) );
	}

	@Test
	public void SavedFilesMoveFromTheOldExternalDirectory() throws Exception
	{
		File old = new File( m_App.getCacheDir(), "old" );
		old.mkdirs();
		new File( old, "save.dat" ).createNewFile();
		// A stored external_path names the old directory. Launch moves its files into files/local
		// and deletes it.
		m_App.getSharedPreferences( "com.jaltara.rann", Context.MODE_PRIVATE ).edit().putString( "external_path", old.getPath() + "/" ).commit();

		Launch();

		assertTrue( new File( m_Activity.getFilesDir(), "local/save.dat" ).exists() );
		assertFalse( old.exists() );
	}

	@Test
	public void InitAppFailingFinishesTheActivity() throws Exception
	{
		// A files directory that can't hold the local one: the paths handed over are empty.
		File files = m_App.getFilesDir();
		files.delete();
		// A plain file in place of the files directory keeps the local directory from being made.
		files.createNewFile();

		// Only create is run, since the activity is expected to finish during it.
		BTBAActivity activity = Robolectric.buildActivity( BTBAActivity.class ).create().get();

		assertEquals( "SetRootPath(, )", Engine().get( 0 ) );
		assertEquals( "InitApp()", Engine().get( 1 ) );
		assertTrue( activity.isFinishing() );
	}
}
