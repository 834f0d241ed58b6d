/*
 * Obtains a GCM push token and hands it to native code through onGetPushToken. registerPushToken
 * first checks Google Play services, then reuses the token cached in the supplied
 * SharedPreferences if it was saved under the current app versionCode. Otherwise it registers on a
 * background AsyncTask, passes the new token on and caches it together with the version. The cache
 * lets later launches skip network registration.
 */
package com.jaltara.rann;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushMgr {

	private Context m_MainContext = null;
	private GoogleCloudMessaging m_GCM = null;
	
	private static final String TAG = "PushMgr";
	private static final String PROPERTY_REG_ID = "device_token";
	private static final String EXTRA_MESSAGE = "message";
	private static final String PROPERTY_APP_VERSION = "app_ver";
	
	private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final int NOTIFICATION_ID = 1;

    private SharedPreferences m_SharedStoreSpace = null;
        
    private String m_strDeviceToken = null;
    private String m_strSenderID = null;
    
    public PushMgr(Context ParentContext, String strSenderID, SharedPreferences SharedStoreSpace)
    {
    	m_MainContext = ParentContext;
        // The background task creates the GCM instance again only if this one is null.
        m_GCM = GoogleCloudMessaging.getInstance( m_MainContext );
        m_SharedStoreSpace = SharedStoreSpace;
        m_strSenderID = strSenderID;
    }

    
    
    
    //이 함수 실행시키면 기존에 있던항목을 가져오던가
    // 새로 받아와서 등록하던가 둘중 하나를 함
    public void registerPushToken()
    {
    	if( checkPlayServices() )
    	{
    		
    		String strDeviceToken = getRegistrationId(m_MainContext);
    		
    		Log.d(TAG, "If exist Token? : "+strDeviceToken);  

    		// An empty string means there is no usable cache: the token was never stored, or it
    		// was saved under a different app version.
    		if( strDeviceToken.isEmpty() )
    		{
    			registerInBackground();
    		}
    		else
    		{
    			// The cached token reaches native code on the calling thread here, whereas a
    			// freshly registered one reaches it from the background thread.
    			sendRegistrationIdToClient(strDeviceToken);
    		}
        }
        else
        {
        	Log.d(TAG, "No valid Google Play Services APK found.");
        }
    }
	
    private boolean checkPlayServices() 
    {
        // Any result other than SUCCESS, for example a missing services APK, makes
        // registerPushToken only log.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_MainContext);
        if (resultCode == ConnectionResult.SUCCESS) 
        {
           return true;
        } 
        return false;
    }
    
    
	
    private void storeRegistrationId(Context context, String strDeviceToken) 
    {

        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        // commit writes synchronously; this runs on the AsyncTask's worker thread, not the UI
        // thread.
        SharedPreferences.Editor editor = m_SharedStoreSpace.edit();
        editor.putString(PROPERTY_REG_ID, strDeviceToken);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
	
	
    

    private String getRegistrationId(Context context) 
    {

    	
        String registrationId = m_SharedStoreSpace.getString(PROPERTY_REG_ID, "");
        
        if (registrationId.isEmpty()) 
        {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // MIN_VALUE as the default makes a token that was stored without a version count as stale.
        int registeredVersion = m_SharedStoreSpace.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        
        int currentVersion = getAppVersion(context);
       
        // E.g. a token saved under versionCode 5 is discarded after an update to 6, so
        // registerInBackground fetches a new one.
        if (registeredVersion != currentVersion) 
        {
            Log.i(TAG, "App version changed.");
            return "";
        }
        
        return registrationId;
    }

    
    
    
    //AsyncTask로 비동기식으로 토큰을 구해오는 부분
    private void registerInBackground() 
    {
        new AsyncTask<Void, Void, String>() 
        {
            @Override
            protected String doInBackground(Void... params) 
            {
                String msg = "";
                try 
                {
                    if (m_GCM == null) 
                    {
                        m_GCM = GoogleCloudMessaging.getInstance(m_MainContext);
                    }
                    // register blocks on the network, which is why it runs in doInBackground.
                    m_strDeviceToken = m_GCM.register(m_strSenderID);
                    Log.d(TAG, "Get Token in register: "+m_strDeviceToken);  
                    msg = "Device registered, registration ID=" + m_strDeviceToken;

                    // The token is passed on before it is stored; on IOException neither happens
                    // and the message is only returned.
                    sendRegistrationIdToClient(m_strDeviceToken);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(m_MainContext, m_strDeviceToken);
                    
                } 
                catch (IOException ex) 
                {
                    msg = "Error :" + ex.getMessage();

                }
                return msg;
            }

        }.execute(null, null, null);
    }


    private static int getAppVersion(Context context) 
    {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        
            // Only reached if the app's own package cannot be found; none of the callers here
            // catch the unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    
  //Token 값을 JNI로 네이티브 쪽에 넘겨줌
    private void sendRegistrationIdToClient(String strDeviceToken) 
    {
        onGetPushToken(strDeviceToken);
    }

    public static native void onGetPushToken(String sDeviceToken);
}
