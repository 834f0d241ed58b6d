/*
 * Runs the game activity whose public methods are called from the native library loaded in its
 * static block. onCreate wires up Facebook, Google Play, push and device-account helpers, and
 * activity and permission results are routed back to them. The activity also offers native code
 * audio focus, string re-encoding, purchases, sign-in, cloud saves and tracking events. Results
 * reach native code through NativeInterface statics or helper callbacks, not through return
 * values. Before the framework's onCreate runs, files are moved from an older internal and
 * external layout into the directories SetDefaultDirectories returns. Purchase calls for any
 * market other than 1 are only logged.
 */
package com.jaltara.btba;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.jaltara.Define;
import com.jaltara.NativeInterface;
import com.jaltara.rann.PVAccount;
import com.jaltara.rann.PVFacebook;
import com.jaltara.rann.PVGooglePlay;
import com.jaltara.rann.PVPurchase;
import com.jaltara.rann.PVPurchaseActivity;
import com.jaltara.rann.PVPurchaseFinisherGP;
import com.jaltara.rann.PVPurchaseListener;
import com.jaltara.rann.PushMgr;
import com.jaltara.rann.RMFrameworkActivity;
import com.jaltara.rann.RMPushInfo;
import com.jaltara.rann.RMPushService;
import com.jaltara.rann.RMUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Currency;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class BTBAActivity extends RMFrameworkActivity implements NativeInterface.NativeInterfaceWrapper
{
	private static final String															TAG = "RANN";
	
	/**
	 * Static, so onActivityResult uses the manager made by the most recent onCreate.
	 */
	private static CallbackManager														m_FacebookCallbackMgr;
	private BTBAActivity																m_Activity;
	private PushMgr																		m_PushMgr = null;
	private PVAccount																	m_PVAccount = null;
	private PVGooglePlay																m_PVGooglePlay = new PVGooglePlay();
	private ArrayList<String>															m_aProductCode = null;
	private NativeInterface																m_NativeInterface = null;

    /**
     * MigrateDirectories runs before super.onCreate, so files are moved before the framework's own
     * creation steps.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{	
		MigrateDirectories();
		
		super.onCreate(savedInstanceState);
        
		m_NativeInterface = new NativeInterface( this );

		Context context = getApplicationContext();
		
		// Facebook
		m_FacebookCallbackMgr = CallbackManager.Factory.create();

		PVFacebook.GetInstance().Init( this, m_FacebookCallbackMgr );
		
		// GooglePlay
		m_PVGooglePlay.Init( this );
		
		// Preferences file named after the package, handed to PushMgr.
		SharedPreferences Preference = getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
		
		// gcm register
		m_PushMgr = new PushMgr( context, context.getString(R.string.gcm_sender_id), Preference );
		
		// device id create
		m_PVAccount = new PVAccount();
		// LoadDeviceID builds another helper only if this field is still null.
		m_PVAccount.Initialize( context );
		
		m_PushMgr = new PushMgr( context, context.getString( R.string.gcm_sender_id ), Preference );
	}

	/**
	 * Moves each entry of the source directory by renaming it to strDstDir plus its name, so
	 * strDstDir must end with a separator: "/a/" and x.dat give "/a/x.dat". A failed rename is
	 * ignored and leaves the file where it was.
	 */
	private void MoveFiles(String strSrcDir, String strDstDir)
	{
		File	fSrcDir = new File(strSrcDir);
		File[]	aSrcFiles = fSrcDir.listFiles();

		for( int i = 0; i < aSrcFiles.length; i++ ) {
			File NewFile = new File( strDstDir + aSrcFiles[i].getName() );
			aSrcFiles[i].renameTo(NewFile);
		}
	}
	
	/**
	 * Returns the first usable directory from a list of candidates:
	 * SECONDARY_STORAGE/Android/data/<package>/files/local/, then the same under EXTERNAL_STORAGE,
	 * then <files dir>/local/. A candidate is usable if it already exists or mkdirs creates it. If
	 * none qualifies, <files dir>/ is returned unchecked. Every result ends with "/". Example:
	 * with only EXTERNAL_STORAGE set to /sdcard and the folder creatable, the result is
	 * /sdcard/Android/data/<package>/files/local/. The getExternalFilesDirs list is only logged.
	 */
	protected String FindExternalDirOld()
	{
		// 외부 스토리지 설정 ( external path )
		// First, Check that external storage is secondary storage
		// Second, Check that external storage is primary storage
		// Third, Check the "local" directory in internal storage
		// Final, Using internal storage root path
		File[] extDirs = ContextCompat.getExternalFilesDirs( getApplicationContext(), null );
        
		if( extDirs != null )
		{
			Log.d( "RANN", "[FW] ext dirs cnt : " + extDirs.length );

			int idx = 0;

			// A null entry stands for storage that is not available right now.
			for( File f : extDirs )
				Log.d( "RANN", "[FW] ext dir(" + idx++ + ") : " + ( f != null ? f.getAbsolutePath() : "not available" ) );
		}

		// Starts empty, so each later step runs only while no earlier one has produced a path.
		String sExternalPath = "";
		String sSecondStorage = System.getenv( "SECONDARY_STORAGE" );
		String sExternalStorage = System.getenv( "EXTERNAL_STORAGE" );

		// Priority 1. 2nd storage
		if( sExternalPath.isEmpty() && sSecondStorage != null )
		{
			String sPath = sSecondStorage + "/Android/data/" + getPackageName() + "/files/local/";
			File f = new File( sPath );

			if( f.exists() && f.isDirectory() )
				sExternalPath = sPath;
			else
			{
				if( f.mkdirs() )
					sExternalPath = sPath;
			}
		}

		// Priority 2. primary storage
		if( sExternalPath.isEmpty() && sExternalStorage != null )
		{
			String sPath = sExternalStorage + "/Android/data/" + getPackageName() + "/files/local/";
			File f = new File( sPath );

			if( f.exists() && f.isDirectory() )
				sExternalPath = sPath;
			else
			{
				if( f.mkdirs() )
					sExternalPath = sPath;
			}
		}

		// Final.
		if( sExternalPath.isEmpty() )
		{
			String sPath = getFilesDir().getPath() + "/local/";
			File f = new File( sPath );

			if( f.exists() && f.isDirectory() )
				sExternalPath = sPath;
			else
			{	
				if( f.mkdirs() )
					sExternalPath = sPath;
				else
				{
					// using root path.
					sExternalPath = getFilesDir().getPath() + "/";
					Log.d( "RANN", "[FW] ExtPath.mkdirs() failure, using internal disk" );
				}
			}
		}
		
		return sExternalPath;
	}
	
	/**
	 * aDirs[0] receives the files from the internal files root, and aDirs[1] those from the old
	 * external directory. The old external directory is the path saved under external_path if it
	 * is still a directory, otherwise what FindExternalDirOld finds, which may create it. The
	 * source directory is deleted last, and File.delete removes a directory only when it is empty.
	 */
	private void MigrateDirectories()
	{
		String[] aDirs = null;

		// 파일경로 설정
		try {
			aDirs = SetDefaultDirectories();
		} catch(Exception e) {
			Log.d( TAG, "[FW] [ERR] Prepareing directory Failed: " + e );
			// Nothing to move into; the framework's setup then hands empty paths to InitApp.
			return;
		}
		
		// Move Files From Internal to Internal
		MoveFiles( getFilesDir().getPath() + "/", aDirs[0] );
		
		// Move Files From External to External
		SharedPreferences pref = getSharedPreferences( "com.jaltara.rann", Context.MODE_PRIVATE );
		
		String sExternalPath = pref.getString( "external_path", "" );
		
		// If it is not exist, find external path
		if( !sExternalPath.isEmpty() )
		{
			File file = new File( sExternalPath );
			if( !file.exists() || !file.isDirectory() )
				sExternalPath = "";
		}
		
		if( sExternalPath.isEmpty() )
			sExternalPath = FindExternalDirOld();
		
		File fOldExternalDir = new File( sExternalPath );
		// Without an old external directory there is nothing to move, and the deletion below is
		// skipped too.
		if( !fOldExternalDir.exists() )
			return;
		
		MoveFiles( sExternalPath, aDirs[1] );
		
		// 기존의 외부 저장 경로 제거
		fOldExternalDir.delete();
	}
	
	/**
	 * The Facebook and Google Play helpers are released after the framework's own teardown.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		PVFacebook.Destroy();
		
		if( m_PVGooglePlay != null )
			m_PVGooglePlay.onStop();
	}

    /**
     * Only the sign-in, snapshot and achievements request codes are passed to Google Play. All
     * others go only to Facebook.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Facebook
		m_FacebookCallbackMgr.onActivityResult(requestCode, resultCode, intent);

		// Google Play
		if( requestCode == PVGooglePlay.RC_SIGN_IN || requestCode == PVGooglePlay.RC_SELECT_SNAPSHOT || requestCode == PVGooglePlay.REQUEST_ACHIEVEMENTS )
			m_PVGooglePlay.onResult( requestCode, resultCode, intent );
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Google Play sign-in waits for the GET_ACCOUNTS outcome.
		if( requestCode == PVGooglePlay.REQUEST_PERMISSION_CODE )
			m_PVGooglePlay.CheckPermissionResult( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
    	// The new intent replaces the launching one, so onResume forwards its push id and not
    	// the launching intent's.
    	setIntent(intent);
    	String strPushID = intent.getStringExtra("push_id");
    	    	
    	if(strPushID != null)
    	{
    		SetPushMetaID(strPushID);
    	}        	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
    	// 푸시 아이디를 넘겨받은 아이디를 확인후 게임 코어에 전달 ( activity 가 이미 생성되었을때 )
    	String strPushID = getIntent().getStringExtra("push_id");
    	// The push id of the latest intent is forwarded again on every resume.
    	if (strPushID != null)
    	{
    		SetPushMetaID(strPushID);
    	}
    	
    	// 등록된 푸시 알림 삭제        
        NotificationManager notifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, on each resume.
        notifyMgr.cancelAll();
        
        // push token upload
        m_PushMgr.registerPushToken();
        
        // Pairs with deactivateApp in onPause, so each foreground period is reported.
        AppEventsLogger.activateApp(this);
        
        // Reports the data URI of the current intent, which after onNewIntent is the new intent.
        AdWordsConversionReporter.registerReferrer(this.getApplicationContext(), this.getIntent().getData());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Counterpart of activateApp in onResume.
		AppEventsLogger.deactivateApp(this);
	}
	
	// 네이티브 함수 구현
	
	/////////////////
	// NotNull
	/////////////////

	// OS 버전 코드 ( SDK_INT ) 반환
	public int	GetOSCodeNumber()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	// 아래 두 함수는 문자열을 UTF8 과 EUCKR 사이에서 변환하여 네이티브에 반환한다.

	public void	ConvertStrUTF8toEUCKR( byte[] abStr, int bufferAddr )
	{
		// Stays null when KSC5601 is unsupported or decoding throws, and native code then receives
		// that null through ReturnStr8 at bufferAddr.
		byte[] Converted = null;

		try
		{
			String strText = new String( abStr, "UTF-8" );

			if( Charset.isSupported( "KSC5601" ) )
			{
				Converted = strText.getBytes( "KSC5601" );
				Log.d( "RANN", "ConvertStrUTF8toEUCKR - converted" );
			}
			else
				Log.d( "RANN", "ConvertStrUTF8toEUCKR - KSC5601 is not supported" );
		}
		catch( java.io.UnsupportedEncodingException e )
		{
			Log.d( "RANN", "ConvertStrUTF8toEUCKR - UnsupportedEncodingException:" + e );
		}

		NativeInterface.ReturnStr8( Converted, bufferAddr );
	}

	/**
	 * The reverse of the method above: it decodes as KSC5601, re-encodes as UTF-8 and hands null
	 * to ReturnStr8 on any failure.
	 */
	public void ConvertStrEUCKRtoUTF8( byte[] abStr, int bufferAddr )
	{
		byte[] Converted = null;

		try
		{
			String strText = new String( abStr, "KSC5601" );

			if( Charset.isSupported( "UTF-8" ) )
			{
				Converted = strText.getBytes( "UTF-8" );
				Log.d( "RANN", "ConvertStrEUCKRtoUTF8 - converted" );
			}
			else
				Log.d( "RANN", "ConvertStrEUCKRtoUTF8 - UTF-8 is not supported" );
		}
		catch( java.io.UnsupportedEncodingException e )
		{
			Log.d( "RANN", "ConvertStrEUCKRtoUTF8 - UnsupportedEncodingException:" + e );
		}

		NativeInterface.ReturnStr8( Converted, bufferAddr );
	}
	
	// Audio focus, asked for by native code.
	public void NIResumeAudioFocus()
	{
		// Both NI methods use the NativeInterface made in onCreate, which keeps the held-focus
		// flag between calls.
		m_NativeInterface.ResumeAudioFocus();
	}

	public void NIDestroyAudioFocus()
	{
		m_NativeInterface.DestroyAudioFocus();
	}

	// ENV 를 네이티브에 반환함
	public void GetENV(int dwENV)
    {
		NativeInterface.ReturnENV( dwENV );
    }
	
	/**
	 * Hands this activity to native code together with the two values native code passed in.
	 */
	public void GetActivity(int dwENV, int dwActivity, int nMode)
    {
		NativeInterface.ReturnActivity(dwENV, dwActivity, this);
    }
 
	// Push Notice test
	public void TestPush()
	{
		RMPushInfo PushInfo = new RMPushInfo();
		
		PushInfo.m_ActivityClass = BTBAActivity.class;
		// Due three seconds from now, since currentTimeMillis counts milliseconds.
		PushInfo.m_uiOccurT = System.currentTimeMillis() + 3000;	// 현재 시간에 1000 * second
		PushInfo.m_sTitle = "title";
		PushInfo.m_sText = "msg";
		PushInfo.m_sIconName = "push_notice";						//	drawable 의 리소스명 입력
		PushInfo.m_sSmallIconName = "push_game";
		PushInfo.m_sSoundName = null;
		PushInfo.m_sPushID = "meta_id";								// 클릭시 metaid 전달용
		
		Intent ServiceIntent = new Intent(this, RMPushService.class);
		
		// Passed as an intent extra, which needs RMPushInfo to be Serializable or Parcelable.
		ServiceIntent.putExtra( "PushInfo", PushInfo );
		
		startService( ServiceIntent );
	}
	
	/////////////////
	// Google Play
	/////////////////
	public void GooglePlaySignIn( int iCallbackID )
	{
		m_PVGooglePlay.GooglePlaySignIn( iCallbackID );
	}

	public void GooglePlaySignOut( int iCallbackID )
	{
		m_PVGooglePlay.GooglePlaySignOut( iCallbackID );
	}

	public void OpenAchievement()
	{
		m_PVGooglePlay.OpenAchievement();
	}

	public void UnlockAchievement( byte[] pszAchievementID )
	{
		m_PVGooglePlay.UnlockAchievement( pszAchievementID );
	}

	public void SaveToCloud( byte[] data )
	{
		m_PVGooglePlay.SaveToCloud( data );
	}

	public void LoadCloudData()
	{
		m_PVGooglePlay.LoadCloudData();
	}

	public void ViewCloudData()
	{
		m_PVGooglePlay.ViewCloudData();
	}
	
	/////////////////
	// Account
	/////////////////

	public void LoadDeviceID()
	{
		// Builds the helper on demand if onCreate has not set it yet.
		if( m_PVAccount == null )
		{
			m_PVAccount = new PVAccount();
			m_PVAccount.Initialize( getApplicationContext() );
		}
		
		m_PVAccount.LoadDeviceID(); 
	}

	/////////////////
	// Purchase Listener
	/////////////////

	public void PVPCheckNotConsumedPurchase( int iMarket )
	{
		// Any other market value is logged and nothing is reported to native code.
		if( iMarket != 1 )
		{
			Log.d( "[PVPGetProductInfo]", "this market is not supported. market:" + iMarket );
			return;
		}

		// The purchase object is captured by its own listener: completing initialization starts
		// the check, and the check's result finalizes the object.
		final PVPurchase purchase = PVPurchase.CreatePurchase( iMarket );
		purchase.Initialize( this,
			new PVPurchaseListener()
			{
				@Override
				public void onInitCompletion()
				{
					purchase.CheckNotCompletedPurchases();
				}

				@Override
				public void onPurchaseCompletion( int iResultCode, String sTransactionInfo )
				{
				}

				@Override
				public void onNotCompletedPurchases( boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aTransactionInfo )
				{
					if( bExistNotCompletedPurchases )
					{
						if( aProductCode != null && aTransactionInfo != null )
						{
							// Pairs codes and transactions by index and stops at the shorter list:
							// 3 codes and 2 transactions report only the first two.
							for( int i = 0; i < aProductCode.size() && i < aTransactionInfo.size(); i++ )
								PVPurchase.onPurchaseResult( 1, aProductCode.get( i ), aTransactionInfo.get( i ) );
						}
					}

					// Runs whether or not anything was pending.
					purchase.Finalize();
				}

				@Override
				public void onError( int iErrorCode )
				{

				}

				@Override
				public void onGetProductInfo( JSONArray jsonResult )
				{

				}
			} );
	}

	public void PVPGetProductInfo( byte[] pszProductCodeList, int iMarket )
	{
		Log.d( "RANN", "PVPGetProductInfo Start" );

		if( iMarket != 1 )
		{
			Log.d( "[PVPGetProductInfo]", "this market is not supported. market:" + iMarket );
			return;
		}

		// The worker thread's listener reads the activity through this field.
		m_Activity = this;

		try
		{
			String sProductCodeList = new String( pszProductCodeList, "UTF-8" );
			// Splits on commas and keeps non-empty tokens only: "a,,b" gives [a, b].
			StringTokenizer tokenizer = new StringTokenizer( sProductCodeList, "," );

			if( m_aProductCode != null )
				m_aProductCode.clear();

			// A fresh list is assigned on every call, and the listener below reads this field when
			// initialization completes.
			m_aProductCode = new ArrayList<>();

			while( tokenizer.hasMoreTokens() )
			{
				String sCode = tokenizer.nextToken();
				if( sCode.length() > 0 )
					m_aProductCode.add( sCode );
			}
		}
		catch( UnsupportedEncodingException e )
		{
			// Fail, core에 등록된 콜백함수 호출
			PVPurchase.onGetProductInfoResult( 0, null );
		}

		// 구글플레이 서버에 Sku목록에 대한 정보를 서버에 요청.
		Thread PurchaseThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The purchase is created and initialized on the new thread. Success reports
					// code 1 with JSON text, onError reports its error code with null, and an
					// exception here reports 0 with null.
					final PVPurchase purchase = PVPurchase.CreatePurchase( 1 );

					purchase.Initialize( m_Activity,
						new PVPurchaseListener()
						{
							@Override
							public void onInitCompletion()
							{
								purchase.GetProductInfo( m_aProductCode );
							}

							@Override
							public void onPurchaseCompletion( int iResultCode, String sTransactionInfo )
							{

							}

							@Override
							public void onNotCompletedPurchases( boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aTransactionInfo )
							{

							}

							@Override
							public void onError( int iErrorCode )
							{
								// Fail, core에 등록된 콜백함수 호출
								PVPurchase.onGetProductInfoResult( iErrorCode, null );
								purchase.Finalize();
							}

							@Override
							public void onGetProductInfo( JSONArray jsonResult )
							{
								// success, core에 등록된 콜백함수 호출
								PVPurchase.onGetProductInfoResult( 1, jsonResult.toString() );
								purchase.Finalize();
							}
						} );
				}
				catch( Exception e )
				{
					// Fail, core에 등록된 콜백함수 호출
					PVPurchase.onGetProductInfoResult( 0, null );
				}
			}
		} );

		// Returns right after the thread starts, so native code learns the outcome only through
		// onGetProductInfoResult.
		PurchaseThread.start();

		Log.d( "RANN", "PVPGetProductInfo End" );
	}

	public void PVPPurchase( byte[] pszProductCode, int iMarket )
	{
		if( iMarket != 1 )
		{
			Log.d( "[PVPPurchase]", "this market is not supported. market:" + iMarket );
			return;
		}
		
		// Started with the market type and product code as extras.
		final Intent intent = new Intent( this, PVPurchaseActivity.class );

		// Decoded with the platform default charset, not the explicit UTF-8 used for product
		// lists.
		String sProductCode = new String( pszProductCode );
		intent.putExtra( "market_type", iMarket );
		intent.putExtra( "product_code", sProductCode );

		// Posted to the main looper with a 1 ms delay, so startActivity runs on the UI thread even
		// when native code calls from another thread.
		Handler handler = new Handler( Looper.getMainLooper() );
		handler.postDelayed( new Runnable()
		{
			public void run()
			{
				startActivity(intent);
			}
		}, 1 );
	}
	
	public void PVPFinishPurchase( byte[] pszTransactionInfo, int iMarket )
	{
		if( iMarket == 1 )
		{
			String sTransactionInfo = new String( pszTransactionInfo );

			final PVPurchaseFinisherGP PurchaseFinisher = new PVPurchaseFinisherGP();
			// The finisher releases itself in its completion callback whatever bSuccess is.
			PurchaseFinisher.FinishPurchase( sTransactionInfo, this,
				new PVPurchaseFinisherGP.FinishPurchaseListener()
				{
					public void onFinishComplete( PVPurchaseFinisherGP finisher, boolean bSuccess )
					{
						finisher.Finalize();
					}
				} );
		}
		else
			Log.d( "[PVPPurchase]", "this market is not supported. market:" + iMarket );
	}
	
	/////////////////
	// Facebook
	/////////////////
	public void PVFacebookLogin( int iCallbackID, int iNeedReadPermission, int iReserved )
	{
		boolean bNeedReadPermission = true;
		PVFacebook.Login( iCallbackID, bNeedReadPermission );

	}

	public void PVFacebookLogout( int iCallbackID )
	{
		PVFacebook.Logout( iCallbackID );
	}

	public boolean PVFacebookInvite( byte[] pszCallbackID, byte[] pszMessage, byte[] pszRecipientList )
	{
		String strCallbackID				= RMUtil.ConvertByteToUTF8String( pszCallbackID );
		String strMessage					= RMUtil.ConvertByteToUTF8String( pszMessage );
		String strRecipientList				= RMUtil.ConvertByteToUTF8String( pszRecipientList );

		Log.d( "RANN", "Facebook Invite. message: " + strMessage );	

		// The callback id arrives as text, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		int iCallbackID = Integer.parseInt( strCallbackID );
		PVFacebook.GetInstance().Invite( iCallbackID, strMessage, strRecipientList );

		return true;

	}

	public boolean PVFacebookShare( byte[] pszURL, byte[] pszQuote, byte[] pszCaption, int iCallbackID )
	{
		PVFacebook.GetInstance().Share( iCallbackID, RMUtil.ConvertByteToUTF8String( pszURL ), RMUtil.ConvertByteToUTF8String( pszQuote ) );

		// Returns true once the share is handed to PVFacebook; its outcome is not reflected here.
		return true;
    }

	/////////////////
	// Facebook Tracking
	/////////////////
	public void SendFacebookTrackingData( byte[] aucEvent )
	{
		// Tracking payloads here are all decoded as EUC-KR.
		String strEvent = new String( aucEvent, Charset.forName( "EUC-KR" ) );
		AppEventsLogger Logger = AppEventsLogger.newLogger(this);
		Logger.logEvent( strEvent );
	}

	public void SendFacebookPayment( byte[] aucParam )
	{
		String strParam = new String( aucParam, Charset.forName( "EUC-KR" ) );
		// Fields are separated by "//": index 1 is the price and index 2 a currency code for
		// Currency.getInstance, as in "gem//1.99//USD".
		String[] aParams = strParam.split( "//" );

		double dItemPrice = Double.parseDouble( aParams[1] );
		String strCurrency = aParams[2];

		AppEventsLogger Logger = AppEventsLogger.newLogger(this);
		// Parsed as a double, so "1.99" is logged as 1.99.
		Logger.logPurchase( BigDecimal.valueOf( dItemPrice ), Currency.getInstance( strCurrency ) );
	}

	/////////////////
	// Adwords Tracking
	/////////////////
	public void SendAdwordsTrackingData( byte[] aucParam )
	{
		String strParam = new String( aucParam, Charset.forName( "EUC-KR" ) );
		// Expects three "//"-separated fields in order: conversion id, label and value, as in
		// "123//abc//1.00".
		String[] aParams = strParam.split( "//" );

		String strAppID = aParams[0];
		String strCode = aParams[1];
		String strValue = aParams[2];

		AdWordsConversionReporter.reportWithConversionId( this.getApplicationContext(), strAppID, strCode, strValue, true );
	}

	/////////////////
	// Adbrix Tracking
	/////////////////
	public void SendAdbrixTrackingDataRetention( byte[] aucParam )
	{
	}

	public void SendAdbrixTrackingDataFunnel( byte[] aucParam )
	{
	}

	public void SendAdbrixTrackingDataBuy( byte[] aucParam )
	{
	}

	/////////////////////////////
	// Additional Native Interface
	/////////////////////////////
	public void ClearWebCookies()
	{
		// API 21 and up go to ClearCookies21. Older versions remove cookies inside a
		// CookieSyncManager start/stop, then sync so the removal is written out.
		if( Build.VERSION.SDK_INT >= 21 )
		{
			ClearCookies21();
		}
		else
		{
			Log.d( "RANN", "Using ClearCookies code for API <21" );

			CookieSyncManager cookieSyncMngr;

			cookieSyncMngr=CookieSyncManager.createInstance( this );
			cookieSyncMngr.startSync();

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();

			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	@SuppressLint("NewApi")
	private void ClearCookies21()
	{
		// Repeats the version check, so the calls covered by the NewApi suppression only run on
		// API 21 and up.
		if( Build.VERSION.SDK_INT >= 21 )
		{
			Log.d( "RANN", "Using ClearCookies code for API >=21" );

			// A null callback means completion is not awaited, and flush then writes the cookie
			// store to storage.
			CookieManager.getInstance().removeAllCookies( null );
			CookieManager.getInstance().flush();
		}
	}

	///////////////
	// 아래는 필수 함수들이므로 건들지 말것
	///////////////
	static final native void OnUncaughtException();

	/////////////////
	// 푸시 Meta ID 설정
	/////////////////
	private native void	SetPushMetaID( String pushId );

	/**
	 * Loads the library when the class is initialized, before any native method here can be
	 * called. From then on an uncaught exception is reported to native code, then handed to the
	 * handler that was there before.
	 */
	static
	{
		System.loadLibrary(Define.NATIVE_LIB_NAME);

		final Thread.UncaughtExceptionHandler PrevHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException( Thread thread, Throwable ex )
			{
				// Native code is told first, before the earlier handler, which can end the
				// process.
				OnUncaughtException();

				if( PrevHandler != null )
					PrevHandler.uncaughtException( thread, ex );
			}
		} );
	}
}
