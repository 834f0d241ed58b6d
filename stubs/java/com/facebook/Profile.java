/* Stand-in for the Facebook SDK's Profile (stubs/): the signed-in user's id and name. */
package com.facebook;

public final class Profile
{
	private static Profile s_Current = null;

	private final String m_sId;
	private final String m_sName;

	public Profile( String id, String name )
	{
		m_sId = id;
		m_sName = name;
	}

	public static Profile getCurrentProfile()
	{
		return s_Current;
	}

	/**
	 * The live ProfileTrackers hear of the change, unless the same profile is set again.
	 */
	public static void setCurrentProfile( Profile profile )
	{
		Profile old = s_Current;
		s_Current = profile;

		if( old != profile )
		{
			ProfileTracker.currentProfileChanged( old, profile );
		}
	}

	public String getId()
	{
		return m_sId;
	}

	public String getName()
	{
		return m_sName;
	}

	@Override
	public String toString()
	{
		return "{Profile id: " + m_sId + ", name: " + m_sName + "}";
	}
}
