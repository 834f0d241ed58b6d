/* Stand-in for the Facebook SDK's GraphResponse (stubs/): a JSON object or an error, never both. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject m_Object;
	private final FacebookRequestError m_Error;

	GraphResponse( JSONObject object, FacebookRequestError error )
	{
		m_Object = object;
		m_Error = error;
	}

	public JSONObject getJSONObject()
	{
		return m_Object;
	}

	public FacebookRequestError getError()
	{
		return m_Error;
	}

	@Override
	public String toString()
	{
		return "{GraphResponse object: " + m_Object + ", error: " + m_Error + "}";
	}
}
