/* Stand-in for Google Play services' GoogleCloudMessaging (stubs/): random registration tokens and the message type of a received push. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private final Context m_Context;

	private GoogleCloudMessaging(Context context)
	{
		m_Context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Every registration is new, so every call answers a fresh token.
	 */
	public String register(String... senderIds) throws IOException
	{
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_Context) != ConnectionResult.SUCCESS)
		{
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return UUID.randomUUID().toString();
	}

	/**
	 * A push without a message_type extra is an ordinary message.
	 */
	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
