/* Stand-in for the Facebook SDK's LoginManager (stubs/): starts the login screen for a result and signs in the user it answers with. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
	public static final int REQUEST_CODE = 64100;

	private static final String ACTION = "com.facebook.standin.LOGIN";
	private static final long DEFAULT_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static LoginManager s_Instance = null;

	public static LoginManager getInstance()
	{
		if( s_Instance == null )
		{
			s_Instance = new LoginManager();
		}

		return s_Instance;
	}

	/**
	 * The callback manager must be the one from CallbackManager.Factory.create.
	 */
	public void registerCallback( CallbackManager callbackManager, final FacebookCallback<LoginResult> callback )
	{
		( (CallbackManagerImpl) callbackManager ).registerCallback( REQUEST_CODE, new CallbackManagerImpl.Callback()
		{
			@Override
			public void onActivityResult( int resultCode, Intent data )
			{
				onLoginAnswer( resultCode, data, callback );
			}
		} );
	}

	public void logInWithReadPermissions( Activity activity, Collection<String> permissions )
	{
		showLogin( activity, permissions, false );
	}

	public void logInWithPublishPermissions( Activity activity, Collection<String> permissions )
	{
		showLogin( activity, permissions, true );
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken( null );
		Profile.setCurrentProfile( null );
	}

	private void showLogin( Activity activity, Collection<String> permissions, boolean bPublish )
	{
		Intent intent = new Intent( ACTION );
		intent.putStringArrayListExtra( "permissions", new ArrayList<String>( permissions ) );
		intent.putExtra( "publish", bPublish );
		// Unlike the Facebook SDK, which opens its own login screen, this starts whatever activity
		// handles the custom action, and startActivityForResult throws ActivityNotFoundException
		// when none does.
		activity.startActivityForResult( intent, REQUEST_CODE );
	}

	/**
	 * RESULT_OK with "token" signs in; with "error", or without "token", it is an error. Any other
	 * result code is a cancel.
	 */
	private void onLoginAnswer( int resultCode, Intent data, FacebookCallback<LoginResult> callback )
	{
		if( resultCode != Activity.RESULT_OK )
		{
			callback.onCancel();
			return;
		}

		String error = data == null ? null : data.getStringExtra( "error" );
		String token = data == null ? null : data.getStringExtra( "token" );
		if( error != null || token == null )
		{
			callback.onError( new FacebookException( error != null ? error : "The login answer has no token" ) );
			return;
		}

		String userId = data.getStringExtra( "user_id" );
		long expires = data.getLongExtra( "expires", System.currentTimeMillis() + DEFAULT_LIFETIME_MS );
		AccessToken accessToken = new AccessToken( token, userId, data.getStringExtra( "email" ),
		                                           data.getStringArrayListExtra( "granted" ),
		                                           data.getStringArrayListExtra( "declined" ), expires );

		AccessToken.setCurrentAccessToken( accessToken );
		Profile.setCurrentProfile( new Profile( userId, data.getStringExtra( "name" ) ) );
		callback.onSuccess( new LoginResult( accessToken ) );
	}
}
