/* Stand-in for the Facebook SDK's CallbackManager (stubs/): the activity hands every activity result to it. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
	boolean onActivityResult( int requestCode, int resultCode, Intent data );

	class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManagerImpl();
		}
	}
}
