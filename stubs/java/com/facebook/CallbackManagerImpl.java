/* Stand-in for the Facebook SDK's CallbackManagerImpl (stubs/): keeps the latest handler per request code and routes results to it. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager
{
	public interface Callback
	{
		void onActivityResult( int resultCode, Intent data );
	}

	private final Map<Integer, Callback> m_Callbacks = new HashMap<Integer, Callback>();

	/**
	 * A later registration for the same request code replaces the earlier one.
	 */
	public void registerCallback( int requestCode, Callback callback )
	{
		m_Callbacks.put( requestCode, callback );
	}

	@Override
	public boolean onActivityResult( int requestCode, int resultCode, Intent data )
	{
		Callback callback = m_Callbacks.get( requestCode );
		if( callback == null )
		{
			return false;
		}

		callback.onActivityResult( resultCode, data );
		return true;
	}
}
