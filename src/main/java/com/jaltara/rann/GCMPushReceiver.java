/*
 * Turns incoming cloud-messaging intents into local notifications. Send-error and deleted events
 * are only logged. A data message goes on only when its "type" extra is "push_notice". Its extras
 * are copied into an RMPushInfo that targets BTBAActivity and is handed to RMPushService through a
 * service intent. The notification sound follows a one-byte setting file that isSoundOn reads,
 * with an hour-of-day window when that byte is zero.
 */
package com.jaltara.rann;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

public class GCMPushReceiver extends WakefulBroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) 
  {
		Bundle b = intent.getExtras();  
		
		if(!b.isEmpty())
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			String messageType = gcm.getMessageType(intent);
			
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
			{
				Log.d("RANN", "[ERR] [FW] GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR" );
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
			{
				Log.d("RANN", "[ERR] [FW] GoogleCloudMessaging.MESSAGE_TYPE_DELETED" );
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
			{
				String type = intent.getStringExtra("type");
					
				// isReceivingAllowedType accepts only "push_notice" in any letter case, so every
				// other type, including a missing one, is dropped without a notification.
				if( true == isReceivingAllowedType(context, type))
				{			
					String send_time_str = intent.getStringExtra("send_time");
					long send_time = 0;
					
					if( null != send_time_str && 0 < send_time_str.length() )
					{
						// The server sends seconds and the code works in milliseconds, so
						// "1500000000" becomes 1500000000000; a missing or empty extra leaves
						// send_time at 0.
						send_time = Long.parseLong( send_time_str ) * 1000;
					}
					
					long now = System.currentTimeMillis();
					
					Log.d("RANN", "[GCMPushReceiver][onReceive] send_time : " + send_time + ", now : " + now + ", diff : " + (now - send_time) );

					RMPushInfo PushInfo = new RMPushInfo();
					PushInfo.m_ActivityClass = com.jaltara.btba.BTBAActivity.class;
					// With no usable send time, the occurrence time falls back to the moment of
					// receipt.
					PushInfo.m_uiOccurT = (0 < send_time) ? send_time : now;	
					PushInfo.m_sTitle = intent.getStringExtra("title");
					PushInfo.m_sText = intent.getStringExtra("msg");
					
					PushInfo.m_sSmallIconName = "push_game";
					// push_bu_server_error or push_game or push_notice
					PushInfo.m_sIconName = intent.getStringExtra("type");
					// default or null
					PushInfo.m_sSoundName = isSoundOn(context) ? "default" : null;
					PushInfo.m_sPushID = intent.getStringExtra("meta_id");
					
					Intent ServiceIntent = new Intent( context, RMPushService.class );
					ServiceIntent.putExtra("PushInfo", PushInfo);	
					context.startService(ServiceIntent);
				}
			}
		}
	}
	

	
	private boolean isReceivingAllowedType(Context context, String typename)
	{
	    if ("push_notice".equalsIgnoreCase(typename) )
	    {
	        
	        return true;
	    }
	    
	    
	    return false;
	}		
	
	
	/**
	 * Reads the first byte of "sndsf" in the app's files directory; a missing or empty file leaves
	 * the byte at 0, the same as a stored 0.
	 */
	private boolean isSoundOn(Context context)
	{
        byte [] val = { 0 };
        File settingFile = new File(context.getFilesDir(), "sndsf");
        if(settingFile != null && settingFile.exists()) {
            try {
                FileInputStream  fis = new FileInputStream(settingFile);
                try {
                    
                    fis.read(val);
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        // With the byte at 0, sound plays only from 10:00 up to 21:59 local time, so hour 21
        // returns true and hour 22 returns false; any nonzero byte always enables sound.
        if( 0 == val[0] ) 
        {
            // 없으면 향상비10시~22시 받음
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return (hour >= 10 && hour < 22);
        }
        
        return true;	
	}
}
