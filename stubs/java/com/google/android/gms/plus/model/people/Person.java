/* Stand-in for Google Play services' Person (stubs/): the profile of a Google account, named after the account. */
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Person
{
	private final String m_sAccountName;

	public Person(String accountName)
	{
		m_sAccountName = accountName;
	}

	/**
	 * The account name up to its '@', or the whole name when it has none.
	 */
	public String getDisplayName()
	{
		int at = m_sAccountName.indexOf('@');
		return at < 0 ? m_sAccountName : m_sAccountName.substring(0, at);
	}

	@Override
	public String toString()
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("displayName", getDisplayName());
		fields.put("accountName", m_sAccountName);
		return new JSONObject(fields).toString();
	}
}
