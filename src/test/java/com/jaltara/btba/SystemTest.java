/*
 * Checks the activity's device, system and engine-facing calls against values set on Robolectric's
 * shadows. Each test launches the app and sets up telephony, memory, network, sensors, window,
 * audio or cookies through shadowOf. It then calls the activity or its static methods and compares
 * the returned value or the engine line. The static sensor getters keep the last readings across
 * calls, so the sensor test depends on the order of events, pauses and resumes.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.jaltara.rann.RMFrameworkActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

public class SystemTest extends AppTestBase
{
	@Test
	public void DeviceAndSystemInfo()
	{
		Launch();
		// Grants phone-state access and sets the id that GetDeviceID must return.
		shadowOf( m_App ).grantPermissions( Manifest.permission.READ_PHONE_STATE );
		shadowOf( m_App.getSystemService( TelephonyManager.class ) ).setDeviceId( "356938035643809" );
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3221225472 bytes is above Integer.MAX_VALUE (2147483647), and the expected free size is
		// capped at Integer.MAX_VALUE.
		memory.availMem = 3221225472L;
		shadowOf( m_App.getSystemService( ActivityManager.class ) ).setMemoryInfo( memory );
		ConnectivityManager connectivity = m_App.getSystemService( ConnectivityManager.class );

		assertEquals( "356938035643809", m_Activity.GetDeviceID() );
		assertEquals( Build.MODEL, m_Activity.GetModelName() );
		assertEquals( "com.jaltara.btba", m_Activity.GetAppID() );
		assertEquals( "BTBA", m_Activity.GetAppName() );
		// The test checks only that some address text is returned.
		assertTrue( m_Activity.GetIPAddress().length() > 0 );
		assertEquals( Integer.MAX_VALUE, m_Activity.GetFreeMemSize() );
		assertEquals( Build.VERSION.RELEASE, m_Activity.GetOSVersion() );
		assertEquals( 35, m_Activity.GetOSCodeNumber() );
		assertEquals( "en", m_Activity.GetLangCode() );
		assertEquals( "en_US", m_Activity.GetLocaleCode() );
		// Width and height must match the app's display metrics.
		assertEquals( m_App.getResources().getDisplayMetrics().widthPixels, RMFrameworkActivity.GetScreenWidth() );
		assertEquals( m_App.getResources().getDisplayMetrics().heightPixels, RMFrameworkActivity.GetScreenHeight() );

		// Wi-Fi maps to 1, mobile to 2, WiMAX to 3 and Ethernet to 0; the expected codes are
		// indexed alongside these types.
		int[] types = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_ETHERNET };
		for( int i = 0; i < types.length; i++ )
		{
			shadowOf( connectivity ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED ) );
			assertEquals( new int[] { 1, 2, 3, 0 }[i], m_Activity.GetActiveNetType() );
		}
		// With no active network the type is 0.
		shadowOf( connectivity ).setActiveNetworkInfo( null );
		assertEquals( 0, m_Activity.GetActiveNetType() );

		// With no external_path saved, the disk state is this fixed message.
		assertEquals( "ExternalPath is not designated", m_Activity.GetDiskState() );
		String path = m_App.getFilesDir().getPath();
		// commit() writes the path at once, so the next GetDiskState reports it followed by an
		// available size.
		m_App.getSharedPreferences( "com.jaltara.rann", Context.MODE_PRIVATE ).edit().putString( "external_path", path ).commit();
		assertTrue( m_Activity.GetDiskState().startsWith( "ExternalPath:" + path + ",AvailableSize:" ) );
	}

	@Test
	public void AssetsAreReadBySizeThenData()
	{
		Launch();
		// Sizes the buffer with GetResSize first, because GetResData fills a buffer that the
		// caller provides.
		byte[] data = new byte[m_Activity.GetResSize( "sample.txt".getBytes() )];

		assertTrue( m_Activity.GetResData( "sample.txt".getBytes(), data ) );
		assertEquals( "sample asset\n", new String( data, StandardCharsets.UTF_8 ) );
		// A missing asset has size 0, and GetResData returns false for it.
		assertEquals( 0, m_Activity.GetResSize( "missing.txt".getBytes() ) );
		assertFalse( m_Activity.GetResData( "missing.txt".getBytes(), data ) );
	}

	@Test
	public void SensorsReportNegatedReadingsWhileOn()
	{
		Launch();
		SensorManager sensors = m_App.getSystemService( SensorManager.class );
		// Adds a sensor of each type sent below, so getDefaultSensor finds one for every event.
		for( int type : new int[] { Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD } )
			shadowOf( sensors ).addSensor( ShadowSensor.newInstance( type ) );

		assertTrue( RMFrameworkActivity.Sensor_SetSensorOn( true ) );
		Send( sensors, Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 3 );
		Send( sensors, Sensor.TYPE_GRAVITY, 0, 0, 9.8f );
		Send( sensors, Sensor.TYPE_GYROSCOPE, 0.5f, 0, 0 );
		Send( sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f );
		Send( sensors, Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40 );

		// Linear acceleration (1, 2, 3) reads back 2 at index 1 as sent, while gravity (0, 0, 9.8)
		// gives -9.8 at index 2 and a gyroscope x of 0.5 gives a rotation rate of -0.5.
		assertEquals( 2, RMFrameworkActivity.Sensor_GetAcceleration( 1 ), 0 );
		assertEquals( -9.8f, RMFrameworkActivity.Sensor_GetGravity( 2 ), 0 );
		assertEquals( -0.5f, RMFrameworkActivity.Sensor_GetRotationRate( 0 ), 0 );
		// After the accelerometer and magnetic field events, Sensor_GetGyroscope(0) must be within
		// 0.001 of zero.
		assertEquals( -0f, RMFrameworkActivity.Sensor_GetGyroscope( 0 ), 0.001f );

		// A reading sent before the pause is replaced: after resume the listeners receive again,
		// and (-0.5, 0.5, 1.5) reads back exactly as sent.
		Send( sensors, Sensor.TYPE_LINEAR_ACCELERATION, 9, 8, -7 );
		m_Controller.pause().resume();
		Send( sensors, Sensor.TYPE_LINEAR_ACCELERATION, -0.5f, 0.5f, 1.5f );
		assertEquals( -0.5f, RMFrameworkActivity.Sensor_GetAcceleration( 0 ), 0 );
		assertEquals( 0.5f, RMFrameworkActivity.Sensor_GetAcceleration( 1 ), 0 );
		assertEquals( 1.5f, RMFrameworkActivity.Sensor_GetAcceleration( 2 ), 0 );

		// Switching sensors off and cycling pause and resume leaves no listeners, so the later
		// event of 7s leaves the stored 0.5 unchanged.
		assertTrue( RMFrameworkActivity.Sensor_SetSensorOn( false ) );
		m_Controller.pause().resume();
		assertTrue( shadowOf( sensors ).getListeners().isEmpty() );
		Send( sensors, Sensor.TYPE_LINEAR_ACCELERATION, 7, 7, 7 );
		assertEquals( 0.5f, RMFrameworkActivity.Sensor_GetAcceleration( 1 ), 0 );
	}

	private static void Send( SensorManager sensors, int type, float... values )
	{
		// Builds the event for the default sensor of the given type, so that type must have been
		// added first.
		shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder().setSensor( sensors.getDefaultSensor( type ) ).setValues( values ).build() );
	}

	@Test
	public void AnnunciatorAndBackLight()
	{
		Launch();
		m_Activity.SetBackLight( true );
		// SetBackLight(true) sets FLAG_KEEP_SCREEN_ON on the window.
		assertTrue( ( m_Activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ) != 0 );

		// Hiding sets FLAG_FULLSCREEN and sends a height of 0; showing clears the flag and sends a
		// second height line.
		m_Activity.ShowAnnunciator( false );
		assertTrue( ( m_Activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );
		Expect( "SetAnnunciatorHeight(0)" );
		m_Activity.ShowAnnunciator( true );
		assertEquals( 0, m_Activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN );
		assertEquals( 2, Engine().stream().filter( line -> line.startsWith( "SetAnnunciatorHeight(" ) ).count() );
	}

	@Test
	public void PhoneCallsAndUrlsOpenOutsideApps()
	{
		Launch();

		assertTrue( m_Activity.CallPhone( "0101234".getBytes() ) );
		Intent call = shadowOf( m_Activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CALL, call.getAction() );
		assertEquals( "tel://0101234", call.getDataString() );

		m_Activity.OpenURL( "http://localhost/news".getBytes() );
		Intent view = shadowOf( m_Activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, view.getAction() );
		// The flags must equal FLAG_ACTIVITY_NO_HISTORY alone.
		assertEquals( Intent.FLAG_ACTIVITY_NO_HISTORY, view.getFlags() );
	}

	@Test
	public void EngineHandshakesReturnTheirValues()
	{
		Launch();

		// The two conversions form a round trip: the bytes expected from the first call are the
		// input of the second, whose expected result is the UTF-8 encoding of the same character.
		m_Activity.ConvertStrUTF8toEUCKR( "한".getBytes( StandardCharsets.UTF_8 ), 7 );
		m_Activity.ConvertStrEUCKRtoUTF8( new byte[] { (byte)0xc7, (byte)0xd1 }, 8 );
		// The last argument of each call comes back in its engine line, and GetActivity also
		// returns the activity itself.
		m_Activity.GetENV( 5 );
		m_Activity.GetActivity( 1, 2, 0 );

		Expect( "ReturnStr8(\\xc7\\xd1, 7)" );
		Expect( "ReturnStr8(\\xed\\x95\\x9c, 8)" );
		Expect( "ReturnENV(5)" );
		Expect( "ReturnActivity(1, 2, " + m_Activity + ")" );
	}

	@Test
	public void PermanentAudioFocusLossGivesFocusBack()
	{
		Launch();
		AudioManager audio = m_App.getSystemService( AudioManager.class );

		// NIResumeAudioFocus requests focus, and its listener is taken from that request.
		m_Activity.NIResumeAudioFocus();
		AudioManager.OnAudioFocusChangeListener listener = shadowOf( audio ).getLastAudioFocusRequest().listener;
		// A transient loss keeps focus, so nothing has been abandoned yet.
		listener.onAudioFocusChange( AudioManager.AUDIOFOCUS_LOSS_TRANSIENT );
		assertNull( shadowOf( audio ).getLastAbandonedAudioFocusListener() );

		// A permanent loss abandons focus with the same listener.
		listener.onAudioFocusChange( AudioManager.AUDIOFOCUS_LOSS );
		assertSame( listener, shadowOf( audio ).getLastAbandonedAudioFocusListener() );
	}

	@Test
	public void DeviceIdIsKeptAcrossLaunches()
	{
		Launch().LoadDeviceID();
		String first = Expect( "onLoadDeviceID(" );

		// A second activity in the same test must report the same device id line as the first.
		Robolectric.buildActivity( BTBAActivity.class ).setup().get().LoadDeviceID();
		assertArrayEquals( new String[] { first, first }, Engine().stream().filter( line -> line.startsWith( "onLoadDeviceID(" ) ).toArray() );
	}

	@Test
	public void WebCookiesAreCleared()
	{
		Launch();
		CookieManager.getInstance().setCookie( "http://localhost/", "session=1" );

		// After clearing, no cookie remains for the page that had one.
		m_Activity.ClearWebCookies();
		assertNull( CookieManager.getInstance().getCookie( "http://localhost/" ) );
	}

	@Test
	public void UncaughtExceptionIsReportedToTheEngine()
	{
		Launch();

		// Calls the default handler directly, as an uncaught exception on this thread would.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException( Thread.currentThread(), new IllegalStateException() );
		Expect( "OnUncaughtException()" );
	}
}
