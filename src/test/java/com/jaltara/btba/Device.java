package com.jaltara.btba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.vending.billing.BillingServiceStandIn;

/**
 * Puts in place what a phone would have: Play services installed, and the Play Store's billing
 * service (its stand-in) bound for the intent that PVPurchaseGP binds.
 */
public final class Device
{
	public static BillingServiceStandIn Prepare( Application app )
	{
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		shadowOf( app.getPackageManager() ).installPackage( gms );

		BillingServiceStandIn billing = new BillingServiceStandIn( app );
		Intent bind = new Intent( "com.android.vending.billing.InAppBillingService.BIND" ).setPackage( "com.android.vending" );
		shadowOf( app ).setComponentNameAndServiceForBindServiceForIntent( bind, new ComponentName( "com.android.vending", "InAppBillingService" ), billing );
		return billing;
	}
}
