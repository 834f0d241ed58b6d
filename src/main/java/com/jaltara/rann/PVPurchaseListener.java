package com.jaltara.rann;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Results of a PVPurchase. Codes are PV codes: 1 is success.
 */
public interface PVPurchaseListener
{
	public void onInitCompletion();
	public void onPurchaseCompletion( int iResultCode, String sTransactionInfo );
	public void onNotCompletedPurchases( boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aTransactionInfo );
	public void onError( int iErrorCode );
	public void onGetProductInfo( JSONArray jsonResult );
}
