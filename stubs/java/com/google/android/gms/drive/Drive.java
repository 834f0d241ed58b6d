/* Stand-in for Google Play services' Drive (stubs/): only its API name and app-folder scope. */
package com.google.android.gms.drive;

public class Drive
{
	public static final String API = "Drive.API";
	public static final String SCOPE_APPFOLDER = "https://www.googleapis.com/auth/drive.appfolder";
}
