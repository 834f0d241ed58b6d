/* Stand-in for the Facebook SDK's AccessToken (stubs/): the signed-in user's token, user id, email, permissions and expiry. */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken
{
	private static AccessToken s_Current = null;

	private final String m_sToken;
	private final String m_sUserId;
	private final String m_sEmail;
	private final Set<String> m_Permissions;
	private final Set<String> m_DeclinedPermissions;
	private final long m_lExpires;

	/**
	 * expires is in epoch milliseconds. A null permission collection counts as empty.
	 */
	public AccessToken( String token, String userId, String email, Collection<String> permissions,
	                    Collection<String> declinedPermissions, long expires )
	{
		m_sToken = token;
		m_sUserId = userId;
		m_sEmail = email;
		m_Permissions = toSet( permissions );
		m_DeclinedPermissions = toSet( declinedPermissions );
		m_lExpires = expires;
	}

	private static Set<String> toSet( Collection<String> values )
	{
		Set<String> set = new LinkedHashSet<String>();
		if( values != null )
		{
			set.addAll( values );
		}
		return Collections.unmodifiableSet( set );
	}

	public static AccessToken getCurrentAccessToken()
	{
		return s_Current;
	}

	/**
	 * The live AccessTokenTrackers hear of the change, unless the same token is set again.
	 */
	public static void setCurrentAccessToken( AccessToken accessToken )
	{
		AccessToken old = s_Current;
		s_Current = accessToken;

		if( old != accessToken )
		{
			AccessTokenTracker.currentAccessTokenChanged( old, accessToken );
		}
	}

	public boolean isExpired()
	{
		return System.currentTimeMillis() >= m_lExpires;
	}

	public String getToken()
	{
		return m_sToken;
	}

	public String getUserId()
	{
		return m_sUserId;
	}

	public String getEmail()
	{
		return m_sEmail;
	}

	public Set<String> getPermissions()
	{
		return m_Permissions;
	}

	public Set<String> getDeclinedPermissions()
	{
		return m_DeclinedPermissions;
	}

	@Override
	public String toString()
	{
		return "{AccessToken token: " + m_sToken + ", user: " + m_sUserId + ", permissions: " + m_Permissions
		       + ", declined: " + m_DeclinedPermissions + "}";
	}
}
