/*
 * Checks the push path from request to tap: a broadcast message or a local request makes the app
 * start RMPushService, and that service's start command schedules an alarm. Firing the alarm posts
 * a notification only when another app's task is on top, and tapping it hands the push id to the
 * engine through a new intent. Schedule runs the service for the next started service intent, so a
 * request must come before each call. TopTask sets the task that the activity manager reports as
 * running.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jaltara.rann.RMPushInfo;
import com.jaltara.rann.RMPushService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class PushTest extends AppTestBase
{
	/** Runs the push service for the request that the app started. */
	private ShadowAlarmManager Schedule()
	{
		// Takes the next started service intent, so each call handles exactly one request, with
		// start id 1.
		Robolectric.buildService( RMPushService.class, shadowOf( m_App ).getNextStartedService() ).create().startCommand( 0, 1 );
		return shadowOf( m_App.getSystemService( AlarmManager.class ) );
	}

	/** The task on top: this app's own, or another's. */
	private void TopTask( String packageName )
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName( packageName, "Main" );
		shadowOf( m_App.getSystemService( ActivityManager.class ) ).setTasks( Collections.singletonList( task ) );
	}

	@Test
	public void LocalPushFiresInTheBackgroundAndItsTapHandsOnThePushId() throws Exception
	{
		Launch();
		m_Activity.TestPush();
		ShadowAlarmManager.ScheduledAlarm alarm = Schedule().getNextScheduledAlarm();
		// The alarm is set for a later time and is not fired at once.
		assertTrue( alarm.triggerAtTime > System.currentTimeMillis() );
		NotificationManager notifications = m_App.getSystemService( NotificationManager.class );

		TopTask( m_App.getPackageName() );
		// With the app's own task on top the alarm fires, but no notification is posted.
		alarm.operation.send();
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( shadowOf( notifications ).getAllNotifications().isEmpty() );

		// With a launcher task on top, the same alarm now posts a notification titled "title".
		TopTask( "com.android.launcher" );
		alarm.operation.send();
		shadowOf( Looper.getMainLooper() ).idle();
		Notification notice = shadowOf( notifications ).getAllNotifications().get( 0 );
		assertEquals( "title", notice.extras.getString( Notification.EXTRA_TITLE ) );

		// Delivers the tap's saved intent to the running activity as a new intent; TestPush's
		// request used meta_id, so that id reaches the engine.
		m_Controller.newIntent( shadowOf( notice.contentIntent ).getSavedIntent() );
		Expect( "SetPushMetaID(meta_id)" );
	}

	@Test
	public void EachNotificationsTapHandsOnItsOwnPushId() throws Exception
	{
		Launch();
		TopTask( "com.android.launcher" );
		// Each pass broadcasts one message, runs the service for it and fires its alarm, which
		// leaves two notifications.
		for( String push : new String[] { "raid-1", "raid-2" } )
		{
			m_App.sendBroadcast( new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "type", "push_notice" ).putExtra( "title", push ).putExtra( "msg", "Go" ).putExtra( "meta_id", push ) );
			shadowOf( Looper.getMainLooper() ).idle();
			Schedule().getNextScheduledAlarm().operation.send();
			shadowOf( Looper.getMainLooper() ).idle();
		}

		List<Notification> notices = shadowOf( m_App.getSystemService( NotificationManager.class ) ).getAllNotifications();
		assertEquals( 2, notices.size() );
		// Taps in the reverse order, so each tap must carry its own id and not the one posted
		// last.
		for( String push : new String[] { "raid-2", "raid-1" } )
		{
			Notification notice = notices.stream().filter( item -> push.equals( item.extras.getString( Notification.EXTRA_TITLE ) ) ).findFirst().get();
			m_Controller.newIntent( shadowOf( notice.contentIntent ).getSavedIntent() );
			Expect( "SetPushMetaID(" + push + ")" );
		}
	}

	@Test
	public void ANewTapOutlastsTheLaunchingPushId()
	{
		// Starts the activity from a push tap without Launch, with raid-1 in the launching intent.
		m_Controller = Robolectric.buildActivity( BTBAActivity.class, new Intent().putExtra( "push_id", "raid-1" ) ).setup();
		// A second tap arrives while the activity is paused; after resume the last SetPushMetaID
		// line must name raid-2, so the launching id does not overwrite it.
		m_Controller.pause().newIntent( new Intent().putExtra( "push_id", "raid-2" ) ).resume();
		List<String> ids = Engine().stream().filter( line -> line.startsWith( "SetPushMetaID(" ) ).collect( Collectors.toList() );
		assertEquals( "SetPushMetaID(raid-2)", ids.get( ids.size() - 1 ) );
	}

	@Test
	public void DelayOfZeroCancelsTheAlarm()
	{
		Launch();
		// A delay of 60000 leaves exactly one alarm scheduled.
		m_Activity.SetLocalPushNotification( 1, C( "Come back" ), C( "Energy is full" ), 60000, C( "push_notice" ), C( "" ), 2 );
		ShadowAlarmManager alarms = Schedule();
		assertEquals( 1, alarms.getScheduledAlarms().size() );

		// The same id with a delay of 0 starts the service again, and running it leaves no alarm
		// scheduled.
		m_Activity.SetLocalPushNotification( 1, C( "Come back" ), C( "Energy is full" ), 0, C( "" ), C( "" ), 2 );
		assertNull( Schedule().getNextScheduledAlarm() );
	}

	@Test
	public void PushTokenIsRegisteredOnceThenReused()
	{
		Launch();
		// Expect returns the whole matched line, so the token check compares the full line.
		String token = Expect( "onGetPushToken(" );
		assertNotEquals( "onGetPushToken(null)", token );
		// The token is kept just after it is handed over.
		Until( () -> m_App.getSharedPreferences( m_App.getPackageName(), Context.MODE_PRIVATE ).contains( "device_token" ), "no kept token" );

		// After pause and resume the token is handed over again; the same full line appearing
		// twice shows the kept token is reused.
		m_Controller.pause().resume();
		Expect( "onGetPushToken(" );
		assertEquals( 2, Collections.frequency( Engine(), token ) );
	}

	@Test
	public void PushNoticeMessageBecomesANotificationRequest()
	{
		Launch();
		// A message with a type other than push_notice starts no service.
		Intent message = new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "type", "event" ).putExtra( "title", "Event" );
		m_App.sendBroadcast( message );
		shadowOf( Looper.getMainLooper() ).idle();
		assertNull( shadowOf( m_App ).getNextStartedService() );

		// The same intent, now with type push_notice, msg and meta_id, starts the service with an
		// RMPushInfo extra.
		m_App.sendBroadcast( message.putExtra( "type", "push_notice" ).putExtra( "msg", "Open now" ).putExtra( "meta_id", "m7" ) );
		shadowOf( Looper.getMainLooper() ).idle();
		RMPushInfo info = (RMPushInfo)shadowOf( m_App ).getNextStartedService().getSerializableExtra( "PushInfo" );
		// The type becomes the icon name, msg becomes the text and meta_id becomes the push id.
		assertEquals( "push_notice", info.m_sIconName );
		assertEquals( "Open now", info.m_sText );
		assertEquals( "m7", info.m_sPushID );
	}
}
