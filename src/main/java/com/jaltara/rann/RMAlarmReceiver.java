/*
 * Turns a local-push broadcast into a system notification while the app is not in the foreground.
 * onReceive checks the action and the foreground state, then unpacks an RMPushInfo from the
 * "PushInfo" entry of the "PushInfoBundle" extra. MakeNotification builds a notification whose tap
 * opens PushInfo.m_ActivityClass with the push id. A static counter gives each notification its
 * own id.
 */
package com.jaltara.rann;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class RMAlarmReceiver extends BroadcastReceiver
{
    /**
     * Shared by every receiver instance in the process and reset to 12345 when the process starts.
     * Each posted notification takes the current value and then increments it, so notifications
     * stack instead of replacing each other.
     */
    static int id = 12345;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only broadcasts whose action equals the package name plus ".LOCALPUSH", ignoring case,
        // are handled, and nothing is shown while RMFrameworkActivity.isTaskForeground reports
        // true.
        if(intent.getAction().equalsIgnoreCase(context.getPackageName() + ".LOCALPUSH" ) && !RMFrameworkActivity.isTaskForeground(context.getApplicationContext()))
        {
            Bundle PushInfoBundle = intent.getBundleExtra("PushInfoBundle");

            if (PushInfoBundle == null) {
                Log.d("RANN", "[ERR][RMAlarmReceiver] push info bundle dismissed.");
                return;
            } else {
                RMPushInfo PushInfo = (RMPushInfo)PushInfoBundle.getSerializable("PushInfo");
                if (PushInfo == null) {
                    Log.d("RANN", "[ERR][RMAlarmReceiver] push info bundle does not contain serialized push info.");
                    return;
                }

                Notification noti = MakeNotification(context, PushInfo);

                Log.d("RANN", "[RMAlarmReceiver] noti_type:" + PushInfo.m_sIconName + ", noti_id:" + id);
                NotificationManager NotiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Post-increment: e.g. the first notification uses 12345 and the next broadcast
                // uses 12346.
                NotiMgr.notify(id++, noti);
            }
        }
    }

    private static Notification MakeNotification(Context context, RMPushInfo PushInfo)
    {
        String SmallIconName;
        // A null or empty small icon name falls back to the push_notice drawable; getIdentifier
        // returns 0 when the name resolves to no resource.
        if(PushInfo.m_sSmallIconName != null && PushInfo.m_sSmallIconName.length() > 0)
        {
            SmallIconName = "@drawable/" + PushInfo.m_sSmallIconName;
        }
        else
        {
            SmallIconName = "push_notice";
        }

        int iSmallIconID = context.getResources().getIdentifier(SmallIconName, "drawable", context.getPackageName());

        NotificationCompat.Builder NotiBuilder = new NotificationCompat.Builder(context).setContentTitle(PushInfo.m_sTitle)
                .setContentText(PushInfo.m_sText)
                .setSmallIcon(iSmallIconID);

        NotiBuilder.setAutoCancel(true);
        NotiBuilder.setVibrate(new long[]{100, 100, 100, 100, 100, 100});
        NotiBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        NotiBuilder.setPriority(Notification.PRIORITY_HIGH);
        NotiBuilder.setColor(Color.argb(100, 255, 100, 0));

        // The name "default" selects the system sound, and any other name is looked up in the
        // app's res/raw folder; null leaves the notification without sound.
        if(PushInfo.m_sSoundName != null)
        {
            if(PushInfo.m_sSoundName.equals("default"))
            {
                NotiBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }
            else
            {
                NotiBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + PushInfo.m_sSoundName));
            }
        }


        Intent resultIntent = new Intent(context, PushInfo.m_ActivityClass);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("push_id", PushInfo.m_sPushID);
        // FLAG_ONE_SHOT means the intent can be sent only once. Tapping opens m_ActivityClass with
        // "push_id" as an extra. The notification's id as request code keeps each tap's own extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        NotiBuilder.setContentIntent(resultPendingIntent);

        return NotiBuilder.build();
    }
}
