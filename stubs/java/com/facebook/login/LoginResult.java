/* Stand-in for the Facebook SDK's LoginResult (stubs/): what a successful login hands to onSuccess. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
	private final AccessToken m_AccessToken;

	public LoginResult( AccessToken accessToken )
	{
		m_AccessToken = accessToken;
	}
}
