/*
 * Stand-in for the Play Store's billing service (stubs/), served for the intent
 * "com.android.vending.billing.InAppBillingService.BIND" of the package com.android.vending, as the device
 * would bind it. It answers unpaid: nothing is owned and no product is listed unless a test's own call adds
 * it (AddProduct, AddPurchase). Its buy screen is an Intent with BUY_ACTION for the host to answer, and
 * nothing here ever charges. consumePurchase removes an owned purchase by its token and refuses others.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
	public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

	// Play's billing response codes.
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context m_Context;
	private final Map<String, JSONObject> m_Products = new LinkedHashMap<>();
	private final Map<String, JSONObject> m_Owned = new LinkedHashMap<>();

	public BillingServiceStandIn( Context context )
	{
		m_Context = context;
	}

	/** A test's own call: lists a product for sale. */
	public synchronized void AddProduct( String sku, String price ) throws JSONException
	{
		m_Products.put( sku, new JSONObject().put( "productId", sku ).put( "type", "inapp" ).put( "price", price ).put( "title", sku ) );
	}

	/** A test's own call: makes a product owned, as a finished purchase; gives its purchase data. */
	public synchronized String AddPurchase( String packageName, String sku ) throws JSONException
	{
		JSONObject purchase = new JSONObject().put( "orderId", "order." + ( m_Owned.size() + 1 ) ).put( "packageName", packageName )
			.put( "productId", sku ).put( "purchaseTime", System.currentTimeMillis() ).put( "purchaseState", 0 )
			.put( "purchaseToken", UUID.randomUUID().toString() );
		m_Owned.put( sku, purchase );
		return purchase.toString();
	}

	private static Bundle Response( int code )
	{
		Bundle result = new Bundle();
		result.putInt( "RESPONSE_CODE", code );
		return result;
	}

	@Override
	public synchronized Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle )
	{
		if( apiVersion != 3 )
			return Response( RESULT_BILLING_UNAVAILABLE );

		ArrayList<String> skus = skusBundle.getStringArrayList( "ITEM_ID_LIST" );
		if( skus == null )
			return Response( RESULT_DEVELOPER_ERROR );

		ArrayList<String> details = new ArrayList<>();
		for( String sku : skus )
		{
			if( m_Products.containsKey( sku ) )
				details.add( m_Products.get( sku ).toString() );
		}

		Bundle result = Response( RESULT_OK );
		result.putStringArrayList( "DETAILS_LIST", details );
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
	{
		if( apiVersion != 3 )
			return Response( RESULT_BILLING_UNAVAILABLE );
		if( !m_Products.containsKey( sku ) )
			return Response( RESULT_ITEM_UNAVAILABLE );
		if( m_Owned.containsKey( sku ) )
			return Response( RESULT_ITEM_ALREADY_OWNED );

		Intent buy = new Intent( BUY_ACTION ).putExtra( "ITEM_ID", sku ).putExtra( "DEVELOPER_PAYLOAD", developerPayload );
		Bundle result = Response( RESULT_OK );
		result.putParcelable( "BUY_INTENT", PendingIntent.getActivity( m_Context, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT ) );
		return result;
	}

	@Override
	public synchronized Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
	{
		if( apiVersion != 3 )
			return Response( RESULT_BILLING_UNAVAILABLE );

		ArrayList<String> items = new ArrayList<>();
		ArrayList<String> datas = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for( Map.Entry<String, JSONObject> owned : m_Owned.entrySet() )
		{
			items.add( owned.getKey() );
			datas.add( owned.getValue().toString() );
			// Nothing here holds Play's signing key: purchases are unsigned.
			signatures.add( "" );
		}

		Bundle result = Response( RESULT_OK );
		result.putStringArrayList( "INAPP_PURCHASE_ITEM_LIST", items );
		result.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", datas );
		result.putStringArrayList( "INAPP_DATA_SIGNATURE_LIST", signatures );
		return result;
	}

	@Override
	public synchronized int consumePurchase( int apiVersion, String packageName, String purchaseToken )
	{
		for( Map.Entry<String, JSONObject> owned : m_Owned.entrySet() )
		{
			if( owned.getValue().optString( "purchaseToken" ).equals( purchaseToken ) )
			{
				m_Owned.remove( owned.getKey() );
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
