/* Stand-in for the Facebook SDK's ShareDialog (stubs/): starts the share screen for a link and reports its answer. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public static final int REQUEST_CODE = 64102;

	private static final String ACTION = "com.facebook.standin.SHARE";

	private final Activity m_Activity;

	public ShareDialog( Activity activity )
	{
		m_Activity = activity;
	}

	/**
	 * Only links can be shared.
	 */
	public static boolean canShow( Class<?> contentType )
	{
		return ShareLinkContent.class.equals( contentType );
	}

	/**
	 * The callback manager must be the one from CallbackManager.Factory.create. It keeps only the
	 * latest dialog's callback.
	 */
	public void registerCallback( CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback )
	{
		( (CallbackManagerImpl) callbackManager ).registerCallback( REQUEST_CODE, new CallbackManagerImpl.Callback()
		{
			@Override
			public void onActivityResult( int resultCode, Intent data )
			{
				String error = data == null ? null : data.getStringExtra( "error" );

				if( resultCode != Activity.RESULT_OK )
				{
					callback.onCancel();
				}
				else if( error != null )
				{
					callback.onError( new FacebookException( error ) );
				}
				else
				{
					callback.onSuccess( new Sharer.Result( data == null ? null : data.getStringExtra( "post_id" ) ) );
				}
			}
		} );
	}

	public void show( ShareLinkContent content )
	{
		Intent intent = new Intent( ACTION );
		Uri contentUrl = content.getContentUrl();
		intent.putExtra( "url", contentUrl == null ? null : contentUrl.toString() );
		m_Activity.startActivityForResult( intent, REQUEST_CODE );
	}
}
