/*
 * Wraps Facebook login, logout, game-request invites and link sharing in a lazily created
 * singleton, and reports each outcome through static PVSNS callbacks tagged with a caller-supplied
 * ID. Init must run first: it initializes the SDK, registers the login callback on the shared
 * CallbackManager and creates trackers that only log changes. Login goes Login → LoginImpl →
 * either ShowLogin or CheckPermission. CheckPermission queries /me/permissions and either reopens
 * the dialog or calls GetMyInfo, which caches id, name, email and token and reports success. A
 * successful dialog re-enters CheckPermission, so the flow loops until every required permission
 * is granted or the user cancels.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVFacebook 
{
	private final static String TAG = "RANN";
	private static PVFacebook s_Instance = null;

	private Activity m_Activity = null;

	private CallbackManager m_CallbackManager = null;
	private AccessTokenTracker m_AccessTokenTracker = null;
	private ProfileTracker m_ProfileTracker = null;
	
	/**
	 * Each Login, Logout, Invite and Share overwrites this ID, and async callbacks read it when
	 * they fire, so overlapping requests all report the latest ID.
	 */
	private int m_iCallbackID = 0;
	private String m_sID = "";
	private String m_sName = "";
	private String m_sEmail = "";
	private String m_sAccessToken = "";
	/**
	 * Selects the permission set that ShowLogin requests and CheckPermission verifies: the read
	 * set when true, publish_actions when false.
	 */
	private boolean m_bNeedReadPermission = true;
	
	public static PVFacebook GetInstance()
	{
		if( null == s_Instance )
		{
			s_Instance = new PVFacebook();
		}
		
		return s_Instance;
	}

	/**
	 * Stops both trackers but keeps the instance; called before Init, the trackers are null and
	 * nothing is stopped.
	 */
	public static void Destroy()
	{
		GetInstance().StopAccessTokenTracking();
		GetInstance().StopProfileTracking();
	}
	
	public void StopAccessTokenTracking()
	{
		if(m_AccessTokenTracker != null)
		{
			m_AccessTokenTracker.stopTracking();	
		}
	}
	
	public void StopProfileTracking()
	{
		if(m_ProfileTracker != null)
		{
			m_ProfileTracker.stopTracking();	
		}
	}
	
	/**
	 * Stores the activity that is used for the login and dialog calls, and the CallbackManager
	 * through which the SDK delivers login, invite and share results.
	 */
	public void Init( Activity MainActivity, CallbackManager FBCallbackMgr )
	{
		m_Activity = MainActivity;
		m_CallbackManager = FBCallbackMgr;
		
		FacebookSdk.sdkInitialize( m_Activity );
		
		LoginManager.getInstance().registerCallback( FBCallbackMgr, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult) 
			{
				// The grant set is checked again rather than trusted, so a user who declines email
				// is sent back to ShowLogin.
				CheckPermission();

			}

			@Override
			public void onCancel()
			{
				// Cancel reports whatever id, name, email and token are cached from an earlier
				// login, or empty strings if there was none.
				PVSNS.onLoginResult( PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "" );
			}

			@Override
			public void onError(FacebookException exception)
			{
				// Errors log out and clear the cached fields first, so the cancel report carries
				// empty strings.
				Log.d( TAG, "Facebook Login Error : " + exception.toString() );
				LoginManager.getInstance().logOut();
				m_sID = "";
				m_sName = "";
				m_sEmail = "";
				m_sAccessToken = "";
				PVSNS.onLoginResult( PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", "" );
			}
		} );

		m_AccessTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken )
			{
				Log.d( TAG, "Facebook AccessToken Changed" );
				Log.d( TAG, "Facebook AccessToken Tracker old : " + oldAccessToken );
				Log.d( TAG, "Facebook AccessToken Tracker cur : " + currentAccessToken );
			}
		};

		m_ProfileTracker = new ProfileTracker()
		{
			@Override
			protected void onCurrentProfileChanged( Profile oldProfile, Profile currentProfile )
			{
				Log.d( TAG, "Facebook Profile Changed" );
				Log.d( TAG, "Facebook Profile Tracker old : " + oldProfile );
				Log.d( TAG, "Facebook Profile Tracker cur : " + currentProfile );
			}
		};
	}

	private void ShowLogin()
	{
		if( true == m_bNeedReadPermission )
		{
			LoginManager.getInstance().logInWithReadPermissions( m_Activity, Arrays.asList( "public_profile", "email", "user_friends" ) );
		}
		else
		{
			LoginManager.getInstance().logInWithPublishPermissions( m_Activity, Arrays.asList( "publish_actions" ) );
		}
	}
	
	private void CheckPermission()
	{
		// 1. check read permission
		// 2. if not granted, show request dialog
		GraphRequest PermissionRequest =
				new GraphRequest( AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.GET, new GraphRequest.Callback()
				{
					@Override
					public void onCompleted( GraphResponse response )
					{
						// Only a response with a JSON body and no error is parsed; anything else
						// reopens the login dialog.
						if( response.getJSONObject() != null && response.getError() == null )
						{
							boolean bProfile = false;
							boolean bFriends = false;
							boolean bEmail = false;
							boolean bPublish = false;

							try
							{
								JSONArray Data = response.getJSONObject().getJSONArray( "data" );
								int l = Data.length();
								for( int i = 0; i < l; i++ )
								{
									JSONObject CurPermission = Data.getJSONObject( i );
									String Permission = CurPermission.get( "permission" ).toString();
									String Status = CurPermission.get( "status" ).toString();
									boolean bGranted = "granted".equalsIgnoreCase( Status );

									if( "public_profile".equalsIgnoreCase( Permission ) ) bProfile = bGranted;
									else if( "user_friends".equalsIgnoreCase( Permission ) ) bFriends = bGranted;
									else if( "email".equalsIgnoreCase( Permission ) ) bEmail = bGranted;
									else if( "publish_actions".equalsIgnoreCase( Permission ) ) bPublish = bGranted;
								}

								// A permission missing from the list stays false; for example, in
								// read mode with public_profile and user_friends granted but email
								// declined, bEmail is false and login is shown again.
								if( (m_bNeedReadPermission && (!bProfile || !bFriends || !bEmail)) || (!m_bNeedReadPermission && !bPublish) )
								{
									ShowLogin();
								}
								else
								{
									GetMyInfo();
								}
							}
							catch( JSONException e )
							{
								// A malformed permissions body is reported as a cancel, with the
								// exception text as the final argument.
								PVSNS.onLoginResult( PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", e.toString() );
								e.printStackTrace();
							}
						}
						// on error, show the login again
						else
						{
							Log.d( TAG, "permission error code : " + response.getError().getErrorCode() );
							ShowLogin();
						}
					}
				} );

		PermissionRequest.executeAsync();
	}

	private void GetMyInfo()
	{
		// 1. request userinfo
		// 2. if error, show request dialog
		GraphRequest MyInfoRequest =
				GraphRequest.newMeRequest( AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback()
				{
					@Override
					public void onCompleted( JSONObject object, GraphResponse response )
					{
						Log.d( TAG, "graph request response : " + response.toString() );

						// A missing body or any error sends the user back to the login dialog
						// instead of reporting failure.
						if( object == null || response.getError() != null )
						{
							Log.d( TAG, "my info error code : " + response.getError().getErrorCode() );
							ShowLogin();
						}
						else
						{
							try
							{
								// Only keys present in the response overwrite the cache; absent
								// ones keep earlier values.
								if( !object.isNull( "email" ) ) m_sEmail = object.getString( "email" );
								if( !object.isNull( "id" ) ) m_sID = object.getString( "id" );
								if( !object.isNull( "name" ) ) m_sName = object.getString( "name" );

								m_sAccessToken = AccessToken.getCurrentAccessToken().getToken();
								// Success passes the full profile JSON as a string along with the
								// cached fields.
								PVSNS.onLoginResult( PVSNS.SUCCESS, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, object.toString(), "" );
							}
							catch( JSONException e )
							{
								e.printStackTrace();
								PVSNS.onLoginResult( PVSNS.LOGIN_SNS_CANCEL, m_iCallbackID, m_sID, m_sName, m_sEmail, m_sAccessToken, "", e.toString() );
							}
						}
					}
				} );

		Bundle MyInfoParam = new Bundle();
		
		// Selects the profile fields the me request returns; the object holds only those the
		// user's permissions allow.
		MyInfoParam.putString( "fields",
		                       "id, email, name, picture.type(large), quotes, first_name, last_name, birthday, gender, link, location, locale" );
		MyInfoRequest.setParameters( MyInfoParam );
		MyInfoRequest.executeAsync();
	}

	public static void Login( final int iCallbackID, final boolean bNeedReadPermission )
	{
		// On the main thread LoginImpl runs at once; from another thread it is posted, so Login
		// returns before any login work starts.
		if( Looper.getMainLooper().equals( Looper.myLooper() ) )
		{
			GetInstance().LoginImpl( iCallbackID, bNeedReadPermission );
		}
		else
		{
			new Handler( Looper.getMainLooper() ).post( new Runnable()
			{
				@Override
				public void run()
				{
					GetInstance().LoginImpl( iCallbackID, bNeedReadPermission );
				}
			} );
		}
	}

	private void LoginImpl( int iCallbackID, boolean bNeedReadPermission )
	{
		m_iCallbackID = iCallbackID;
		m_bNeedReadPermission = bNeedReadPermission;

		AccessToken CurAccessToken = AccessToken.getCurrentAccessToken();

		// A missing or expired token needs the dialog; a live token goes straight to the
		// permission check.
		if( null == CurAccessToken || true == CurAccessToken.isExpired() )
		{
			ShowLogin();
		}
		else
		{
			CheckPermission();
		}
	}

	public static void Logout( final int iCallbackID )
	{
		if( Looper.getMainLooper().equals( Looper.myLooper() ) )
		{
			GetInstance().LogoutImpl( iCallbackID );
		}
		else
		{
			new Handler( Looper.getMainLooper() ).post( new Runnable()
			{
				@Override
				public void run()
				{
					GetInstance().LogoutImpl( iCallbackID );
				}
			} );
		}
	}

	private void LogoutImpl( int iCallbackID )
	{
		Log.d( TAG, "Facebook Logout. callbackID " + iCallbackID );
		m_iCallbackID = iCallbackID;

		// SUCCESS is reported in both branches; with no token there is nothing to log out or
		// clear.
		if( null == AccessToken.getCurrentAccessToken() )
		{
			PVSNS.onLogoutResult( PVSNS.SUCCESS, m_iCallbackID );
		}
		else
		{
			Log.d( TAG, "Facebook Logout complete" );

			LoginManager.getInstance().logOut();
			m_sID = "";
			m_sName = "";
			m_sEmail = "";
			m_sAccessToken = "";
			PVSNS.onLogoutResult( PVSNS.SUCCESS, m_iCallbackID );
		}
	}

	public void Invite( int iCallbackID, String message, final String to )
	{
		m_iCallbackID = iCallbackID;

		GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage( message );
		// to must be non-null; an empty string leaves recipients unset, so the dialog lets the
		// user choose.
		if( to.length() > 0 )
		{
			builder.setTo( to );
		}
		GameRequestContent content = builder.build();
		GameRequestDialog requestDialog = new GameRequestDialog( m_Activity );
		requestDialog.registerCallback( m_CallbackManager, new FacebookCallback<GameRequestDialog.Result>()
		{
			@Override
			public void onSuccess( GameRequestDialog.Result result )
			{
				String id = result.getRequestId();
				// Strips brackets and quotes from the recipient list, turning ["123","456"] into
				// 123,456.
				String resultTo = to.replaceAll( "\\[", "" ).replaceAll( "\\]", "" ).replaceAll( "\"", "" );

				PVSNS.onInviteResult( PVSNS.SUCCESS, m_iCallbackID, id, resultTo, "" );
			}

			@Override
			public void onCancel()
			{
				PVSNS.onInviteResult( PVSNS.SNS_INVITE_CANCEL, m_iCallbackID, "", "", "" );
			}

			@Override
			public void onError( FacebookException error )
			{
				PVSNS.onInviteResult( PVSNS.SNS_INVITE_FAIL, m_iCallbackID, "", "", error.toString() );
			}
		} );
		requestDialog.show( content );
	}

	public void Share( int iCallbackID, String uri, String quote )
	{
		m_iCallbackID = iCallbackID;

		// When the share dialog cannot be shown, SNS_SHARE_FAIL is reported immediately; dialog
		// errors instead report SNS_SHARE_CANCEL with the error text.
		boolean bCanShare = ShareDialog.canShow( ShareLinkContent.class );
		if( bCanShare )
		{
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl( Uri.parse( uri ) ).build();
			ShareDialog shareDialog = new ShareDialog( m_Activity );

			shareDialog.registerCallback( m_CallbackManager, new FacebookCallback<Sharer.Result>()
			{
				@Override
				public void onSuccess( Sharer.Result result )
				{
					String postId = result.getPostId();
					// A null post ID becomes an empty string, so the success report never passes
					// null.
					if( postId == null )
					{
						postId = "";
					}

					PVSNS.onShareResult( PVSNS.SUCCESS, m_iCallbackID, postId, "share success" );
				}

				@Override
				public void onError( FacebookException error )
				{
					PVSNS.onShareResult( PVSNS.SNS_SHARE_CANCEL, m_iCallbackID, "", error.toString() );
				}

				@Override
				public void onCancel()
				{
					PVSNS.onShareResult( PVSNS.SNS_SHARE_CANCEL, m_iCallbackID, "", "user cancel" );
				}
			} );

			shareDialog.show( linkContent );
		}
		else
		{
			PVSNS.onShareResult( PVSNS.SNS_SHARE_FAIL, iCallbackID, "", "cannot show share dialog" );
		}
	}
}
