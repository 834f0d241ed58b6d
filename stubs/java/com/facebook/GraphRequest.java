/* Stand-in for the Facebook SDK's GraphRequest (stubs/): answers "me" and "me/permissions" from the signed-in user, later on the main looper. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted( GraphResponse response );
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted( JSONObject object, GraphResponse response );
	}

	private final AccessToken m_AccessToken;
	private final String m_sGraphPath;
	private Bundle m_Parameters;
	private final Callback m_Callback;

	/**
	 * Only GET exists, so httpMethod is not kept.
	 */
	public GraphRequest( AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback )
	{
		m_AccessToken = accessToken;
		m_sGraphPath = graphPath;
		m_Parameters = parameters;
		m_Callback = callback;
	}

	public static GraphRequest newMeRequest( AccessToken accessToken, final GraphJSONObjectCallback callback )
	{
		return new GraphRequest( accessToken, "me", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted( GraphResponse response )
			{
				callback.onCompleted( response.getJSONObject(), response );
			}
		} );
	}

	public void setParameters( Bundle parameters )
	{
		m_Parameters = parameters;
	}

	/**
	 * The answer is worked out when the posted task runs, not when this is called.
	 */
	public void executeAsync()
	{
		// Unlike the Facebook SDK, whose executeAsync returns a GraphRequestAsyncTask and sends
		// the request over the network, this stub returns nothing and builds the answer locally
		// when the posted task runs on the main thread.
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				GraphResponse response = execute();
				if( m_Callback != null )
				{
					m_Callback.onCompleted( response );
				}
			}
		} );
	}

	private GraphResponse execute()
	{
		if( m_AccessToken == null )
		{
			return error( 190, "An active access token must be used to query information about the current user." );
		}
		if( m_AccessToken.isExpired() )
		{
			return error( 190, "Error validating access token: Session has expired." );
		}
		if( m_AccessToken != AccessToken.getCurrentAccessToken() )
		{
			return error( 190, "Error validating access token: The session is invalid." );
		}

		// "/me/permissions/" and "me/permissions" name the same thing.
		String path = m_sGraphPath == null ? "" : m_sGraphPath.replaceAll( "^/+", "" ).replaceAll( "/+$", "" );

		try
		{
			if( path.equals( "me" ) )
			{
				return new GraphResponse( me(), null );
			}
			if( path.equals( "me/permissions" ) )
			{
				return new GraphResponse( permissions(), null );
			}
		}
		catch( JSONException e )
		{
			return error( 100, e.toString() );
		}

		// Any path other than the two above gets error 100 from this stub, where the Facebook SDK
		// sends the path to the Graph API.
		return error( 100, "Unknown path components: /" + path );
	}

	private static GraphResponse error( int errorCode, String errorMessage )
	{
		return new GraphResponse( null, new FacebookRequestError( errorCode, errorMessage ) );
	}

	private JSONObject permissions() throws JSONException
	{
		JSONArray data = new JSONArray();
		for( String permission : m_AccessToken.getPermissions() )
		{
			data.put( new JSONObject().put( "permission", permission ).put( "status", "granted" ) );
		}
		for( String permission : m_AccessToken.getDeclinedPermissions() )
		{
			data.put( new JSONObject().put( "permission", permission ).put( "status", "declined" ) );
		}

		return new JSONObject().put( "data", data );
	}

	/**
	 * Without a "fields" parameter the answer has id, name and email. A field with no known value
	 * is left out, and so is email unless the "email" permission was granted.
	 */
	private JSONObject me() throws JSONException
	{
		Set<String> fields = new HashSet<String>();
		String fieldList = m_Parameters == null ? null : m_Parameters.getString( "fields" );
		if( fieldList == null )
		{
			fields.add( "id" );
			fields.add( "name" );
			fields.add( "email" );
		}
		else
		{
			for( String field : fieldList.split( "," ) )
			{
				fields.add( field.trim() );
			}
		}

		Profile profile = Profile.getCurrentProfile();
		JSONObject object = new JSONObject();

		if( fields.contains( "id" ) && m_AccessToken.getUserId() != null )
		{
			object.put( "id", m_AccessToken.getUserId() );
		}
		if( fields.contains( "name" ) && profile != null && profile.getName() != null )
		{
			object.put( "name", profile.getName() );
		}
		if( fields.contains( "email" ) && m_AccessToken.getPermissions().contains( "email" ) && m_AccessToken.getEmail() != null )
		{
			object.put( "email", m_AccessToken.getEmail() );
		}

		return object;
	}
}
