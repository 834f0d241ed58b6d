/* Stand-in for the Facebook SDK's GameRequestDialog (stubs/): starts the game request screen for a result and reports its answer. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog
{
	public static final int REQUEST_CODE = 64101;

	private static final String ACTION = "com.facebook.standin.GAME_REQUEST";

	private final Activity m_Activity;

	public GameRequestDialog( Activity activity )
	{
		m_Activity = activity;
	}

	/**
	 * The callback manager must be the one from CallbackManager.Factory.create. It keeps only the
	 * latest dialog's callback.
	 */
	public void registerCallback( CallbackManager callbackManager, final FacebookCallback<Result> callback )
	{
		( (CallbackManagerImpl) callbackManager ).registerCallback( REQUEST_CODE, new CallbackManagerImpl.Callback()
		{
			@Override
			public void onActivityResult( int resultCode, Intent data )
			{
				String error = data == null ? null : data.getStringExtra( "error" );
				String requestId = data == null ? null : data.getStringExtra( "request" );

				if( resultCode == Activity.RESULT_OK && error != null )
				{
					callback.onError( new FacebookException( error ) );
				}
				else if( resultCode == Activity.RESULT_OK && requestId != null )
				{
					callback.onSuccess( new Result( requestId ) );
				}
				else
				{
					callback.onCancel();
				}
			}
		} );
	}

	public void show( GameRequestContent content )
	{
		Intent intent = new Intent( ACTION );
		intent.putExtra( "message", content.getMessage() );
		intent.putExtra( "to", content.getTo() );
		// Unlike the Facebook SDK, which shows its own request dialog, this starts whatever
		// activity handles the custom action, and throws ActivityNotFoundException when none does.
		m_Activity.startActivityForResult( intent, REQUEST_CODE );
	}

	public static final class Result
	{
		private final String m_sRequestId;

		private Result( String requestId )
		{
			m_sRequestId = requestId;
		}

		public String getRequestId()
		{
			return m_sRequestId;
		}
	}
}
