/* Stand-in for Google Play services' Plus (stubs/): the account and profile of the client's connected Google account. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus
{
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";

	public static class AccountApi
	{
		public static String getAccountName(GoogleApiClient client)
		{
			return client.getConnectedAccount().name;
		}

		/**
		 * connect() always takes the first Google account, so there is no default to clear: this
		 * only checks that the client is connected.
		 */
		public static void clearDefaultAccount(GoogleApiClient client)
		{
			client.getConnectedAccount();
		}

		public static void revokeAccessAndDisconnect(GoogleApiClient client)
		{
			client.getConnectedAccount();
			client.disconnect();
		}
	}

	public static class PeopleApi
	{
		public static Person getCurrentPerson(GoogleApiClient client)
		{
			return new Person(client.getConnectedAccount().name);
		}
	}
}
