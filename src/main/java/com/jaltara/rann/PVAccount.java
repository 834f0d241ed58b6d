package com.jaltara.rann;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: a random id created once, kept in SharedPreferences and reused by later
 * launches. LoadDeviceID hands it to native code.
 */
public class PVAccount extends PVSNS
{
	private static final String PROPERTY_DEVICE_ID = "device_id";

	private String m_sDeviceID = null;

	@Override
	public boolean Initialize(Context parent)
	{
		super.Initialize(parent);

		SharedPreferences Preference = m_Context.getSharedPreferences( "com.jaltara.rann", Context.MODE_PRIVATE );

		m_sDeviceID = Preference.getString( PROPERTY_DEVICE_ID, "" );

		if( m_sDeviceID.isEmpty() )
		{
			m_sDeviceID = UUID.randomUUID().toString();
			Preference.edit().putString( PROPERTY_DEVICE_ID, m_sDeviceID ).commit();
		}

		return true;
	}

	public void LoadDeviceID()
	{
		onLoadDeviceID( m_sDeviceID );
	}

	/**
	 * Implemented in native code through JNI.
	 */
	static native public void onLoadDeviceID(String device_id);
}
