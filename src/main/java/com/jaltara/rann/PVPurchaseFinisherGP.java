package com.jaltara.rann;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

/**
 * Consumes a delivered Google Play purchase through the billing service (API version 3), so the
 * product can be bought again. The transaction info is "purchaseData|signature", as PVPurchaseGP
 * builds it; the purchase data is Play's JSON with its purchaseToken.
 */
public class PVPurchaseFinisherGP implements ServiceConnection
{
	public interface FinishPurchaseListener
	{
		public void onFinishComplete( PVPurchaseFinisherGP finisher, boolean bSuccess );
	}

	private Activity m_Activity = null;
	private FinishPurchaseListener m_Listener = null;
	private String m_sTransactionInfo = null;
	private boolean m_bBound = false;

	public void FinishPurchase( String sTransactionInfo, Activity activity, FinishPurchaseListener listener )
	{
		m_sTransactionInfo = sTransactionInfo;
		m_Activity = activity;
		m_Listener = listener;

		Intent iService = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		iService.setPackage( "com.android.vending" );

		m_bBound = m_Activity.bindService( iService, this, Context.BIND_AUTO_CREATE );

		if( m_bBound == false )
			m_Listener.onFinishComplete( this, false );
	}

	public void Finalize()
	{
		if( m_bBound )
		{
			m_Activity.unbindService( this );
			m_bBound = false;
		}
	}

	@Override
	public void onServiceConnected( ComponentName name, IBinder service )
	{
		boolean bSuccess = false;

		try
		{
			// The signature follows the last '|'. Without one the info is invalid and nothing is
			// consumed.
			String sPurchaseData = m_sTransactionInfo.substring( 0, m_sTransactionInfo.lastIndexOf( '|' ) );
			String sToken = new JSONObject( sPurchaseData ).getString( "purchaseToken" );

			int response = IInAppBillingService.Stub.asInterface( service ).consumePurchase( 3, m_Activity.getPackageName(), sToken );
			Log.d( "[PVPURCHASE_JV]", "[PVPurchaseFinisherGP] consume response:" + response );

			bSuccess = ( response == 0 );
		}
		catch( Exception e )
		{
			Log.d( "[PVPURCHASE_JV]", "[PVPurchaseFinisherGP] FinishPurchase exception:" + e );
		}

		m_Listener.onFinishComplete( this, bSuccess );
	}

	@Override
	public void onServiceDisconnected( ComponentName name )
	{
	}
}
