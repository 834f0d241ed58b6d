/*
 * Started service that reads an RMPushInfo from the "PushInfo" extra and either schedules or
 * cancels a broadcast alarm for it. It then stops itself at once, so each start command is
 * one-shot.
 */
package com.jaltara.rann;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class RMPushService extends Service
{
	  @Override 
	  public void onDestroy() 
	  {
	    super.onDestroy();
	  }
	  
	  @Override
	  public IBinder onBind(Intent intent) 
	  {
		  return null;
	  }

	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId)
	  {
		  if (intent != null)
		  {
			  RMPushInfo PushInfo = (RMPushInfo) intent.getSerializableExtra("PushInfo");
			  
			  SetPushAlarm(PushInfo); 
		  }
		  
		  this.stopSelf();

		  // Not sticky: a killed service isn't restarted with a null intent, since the alarm is
		  // already handed to AlarmManager.
		  return START_NOT_STICKY;
	  }
	  
	public void SetPushAlarm(RMPushInfo PushInfo)
	{
		Bundle pushinfo = new Bundle();
		pushinfo.putSerializable("PushInfo", PushInfo);
		
		// The action is the package name plus ".LOCALPUSH", with the info nested in a Bundle under
		// "PushInfoBundle".
		Intent PushIntent = new Intent(getPackageName() + ".LOCALPUSH"); 
		PushIntent.putExtra("PushInfoBundle", pushinfo); 
		
		// The request code is the hash of the activity class's name, the same in every process, so
		// each class has one alarm: a later info replaces the earlier extras. m_ActivityClass must
		// be set.
		int iUniqueId = PushInfo.m_ActivityClass.getName().hashCode();
		
	    PendingIntent sender =  PendingIntent.getBroadcast(getApplicationContext(), iUniqueId,
					PushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    AlarmManager PushAlarm = (AlarmManager)getSystemService(ALARM_SERVICE);
	    
	    // Cancelling works because a PendingIntent with the same action and request code matches
	    // the one set earlier; extras don't take part in that match.
	    if (PushInfo.m_uiOccurT > 0)
	    {
	    	Log.d("RANN", "[RMPushService] set alarm - type:" + PushInfo.m_sIconName + ", title:" + PushInfo.m_sTitle + ", time:" + PushInfo.m_uiOccurT);
		    PushAlarm.set(AlarmManager.RTC_WAKEUP, PushInfo.m_uiOccurT, sender);
	    }
	    else
	    {
	    	Log.d("RANN", "[RMPushService] cancel alarm - type:" + PushInfo.m_sIconName + ", title:" + PushInfo.m_sTitle + ", time:" + PushInfo.m_uiOccurT);
		    PushAlarm.cancel(sender);
	    }
	}
}
