package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * A market's purchase flow. Initialize keeps the activity and the listener, which the market
 * classes use; Finalize lets them go.
 */
public abstract class PVPurchase
{
	protected Activity m_Activity = null;
	protected PVPurchaseListener m_Listener = null;

	/**
	 * Market 1 is Google Play. Any other market gives null.
	 */
	public static PVPurchase CreatePurchase( int iMarket )
	{
		if( iMarket == 1 )
			return new PVPurchaseGP();

		return null;
	}

	public boolean Initialize( Activity parent, PVPurchaseListener listener )
	{
		if( parent == null || listener == null )
			return false;

		m_Activity = parent;
		m_Listener = listener;

		return true;
	}

	public void Finalize()
	{
		m_Activity = null;
		m_Listener = null;
	}

	public abstract void CheckNotCompletedPurchases();
	public abstract void Purchase( int requestInfo, String productCode );
	public abstract String GenerateTransactionInfo( Intent data );
	public abstract int GetPVErrorCode( int errorCode );
	public abstract void GetProductInfo( ArrayList<String> aProdCode );

	/**
	 * Implemented in native code through JNI. The result is 1 on success, otherwise a PV error
	 * code.
	 */
	static native public void onPurchaseResult( int result, String product_code, String transaction_info );
	static native public void onGetProductInfoResult( int result, String product_info );
}
