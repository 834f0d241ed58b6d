/* Stand-in for Google Play services' GoogleApiClient (stubs/): connects to the first Google account on the device and answers on the main looper. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context m_Context;
		private final List<ConnectionCallbacks> m_Callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> m_FailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context)
		{
			m_Context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			m_Callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			m_FailedListeners.add(listener);
			return this;
		}

		/**
		 * The stand-in serves every API and scope alike, so they are only accepted.
		 */
		public Builder addApi(String api)
		{
			return this;
		}

		public Builder addScope(String scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(m_Context, m_Callbacks, m_FailedListeners);
		}
	}

	private final Context m_Context;
	private final List<ConnectionCallbacks> m_Callbacks;
	private final List<OnConnectionFailedListener> m_FailedListeners;

	private boolean m_bConnecting = false;
	private Account m_Account = null;
	// Bumped by every connect() and disconnect(), so a posted answer can tell it is stale.
	private int m_iAttempt = 0;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners)
	{
		m_Context = context;
		m_Callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
		m_FailedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
	}

	/**
	 * Does nothing while connecting or connected. The answer always comes later, from the main
	 * looper.
	 */
	public void connect()
	{
		final int attempt;
		synchronized (this)
		{
			if (m_bConnecting || m_Account != null)
			{
				return;
			}
			m_bConnecting = true;
			attempt = ++m_iAttempt;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				answerConnect(attempt);
			}
		});
	}

	private void answerConnect(int attempt)
	{
		ConnectionResult failure = null;
		synchronized (this)
		{
			if (attempt != m_iAttempt)
			{
				return;
			}
			m_bConnecting = false;
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_Context) != ConnectionResult.SUCCESS)
			{
				failure = new ConnectionResult(ConnectionResult.SERVICE_MISSING, null);
			}
			else
			{
				Account[] accounts = AccountManager.get(m_Context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
				if (accounts.length > 0)
				{
					m_Account = accounts[0];
				}
				else
				{
					Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, null, null, null, null);
					failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser);
				}
			}
		}

		// Listeners run outside the lock, since they usually call back into the client.
		if (failure == null)
		{
			for (ConnectionCallbacks callbacks : m_Callbacks)
			{
				callbacks.onConnected(null);
			}
		}
		else
		{
			for (OnConnectionFailedListener listener : m_FailedListeners)
			{
				listener.onConnectionFailed(failure);
			}
		}
	}

	/**
	 * Ends the connection. A connect still waiting for its answer is cancelled.
	 */
	public synchronized void disconnect()
	{
		m_bConnecting = false;
		m_Account = null;
		m_iAttempt++;
	}

	public synchronized boolean isConnected()
	{
		return m_Account != null;
	}

	public synchronized boolean isConnecting()
	{
		return m_bConnecting;
	}

	/**
	 * The account this client is connected to. Throws IllegalStateException while not connected,
	 * which is how every call taking a client checks it.
	 */
	public synchronized Account getConnectedAccount()
	{
		if (m_Account == null)
		{
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		return m_Account;
	}
}
