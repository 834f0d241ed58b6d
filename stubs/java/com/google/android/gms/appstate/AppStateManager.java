/* Stand-in for Google Play services' AppStateManager (stubs/): only its API name and scope. */
package com.google.android.gms.appstate;

public class AppStateManager
{
	public static final String API = "AppStateManager.API";
	public static final String SCOPE_APP_STATE = "https://www.googleapis.com/auth/appstate";
}
