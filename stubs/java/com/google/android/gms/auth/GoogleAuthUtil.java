/* Stand-in for Google Play services' GoogleAuthUtil (stubs/): hands out random tokens for Google accounts on the device. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil
{
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/**
	 * A fresh token on every call, whatever the scope. IOException is declared as in the real
	 * API, for network failures, which the stand-in never has.
	 */
	public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException
	{
		for (Account known : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE))
		{
			if (known.equals(account))
			{
				return UUID.randomUUID().toString();
			}
		}
		throw new GoogleAuthException("Unknown account: " + account);
	}
}
