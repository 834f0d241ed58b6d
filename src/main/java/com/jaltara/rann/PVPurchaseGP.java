/*
 * Connects to the Google Play in-app billing service (API version 3, item type "inapp") and
 * reports every outcome through the inherited m_Listener, not through return values. Initialize
 * binds the service, and onServiceConnected stores the binder and calls onInitCompletion, so
 * Purchase, CheckNotCompletedPurchases and GetProductInfo reach the store only after that
 * callback; onServiceDisconnected clears the binder again. Purchases are passed on as purchase
 * data and signature joined with "|", the same shape GenerateTransactionInfo builds from a
 * purchase result Intent. GetPVErrorCode turns store response codes into this program's codes.
 */
package com.jaltara.rann;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PVPurchaseGP extends PVPurchase implements ServiceConnection
{
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. Purchase checks it,
	 * while CheckNotCompletedPurchases and GetProductInfo rely on their catch-all handlers when it
	 * is null.
	 */
	private IInAppBillingService m_MarketService = null;
	/**
	 * Kept in a field so the worker thread in GetProductInfo can read it; the thread reads it only
	 * when it runs, so a second call can replace the list first.
	 */
	private ArrayList<String> m_aProductCode;
	
	@Override
	public boolean Initialize(Activity parent, PVPurchaseListener listener) 
	{		
		if(super.Initialize(parent, listener)==false)
			return false;
		
		// Binding is asynchronous: Initialize returns true at once, and readiness is signalled
		// later through onServiceConnected.
		BindMarket();
		
		return true;
	}

	@Override
	public void CheckNotCompletedPurchases() 
	{
		try
		{
			// Lists the owned items that have not been consumed. A null m_MarketService throws
			// NullPointerException here, which the Exception handler catches, so the listener gets
			// the failure call.
			Bundle Items = m_MarketService.getPurchases(3, m_Activity.getPackageName(), "inapp", null);
			int response = Items.getInt("RESPONSE_CODE");
			
			if(response == 0)
			{
				Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNonConsumedPurchases] there are not-consumed purchases.");
				
				ArrayList<String> Products = Items.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> PurchaseDatas = Items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> Signitures = Items.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				
				ArrayList<String> TransactionInfoList = null;

				// With no owned items the list stays null, and the listener receives true, an
				// empty product list and null.
				if( Products.isEmpty() == false )
				{
					TransactionInfoList = new ArrayList<String>();
				}
				
				// The three store lists are read at the same index, so entry i of each belongs to
				// the same purchase.
				for(int iIndex = 0; iIndex < Products.size(); ++iIndex)
				{
					String sProductCode = Products.get(iIndex);
					String sPurchaseData = PurchaseDatas.get(iIndex);
					String sSignature = Signitures.get(iIndex);
					
					String sTransactionInfo = sPurchaseData + "|" + sSignature;
					TransactionInfoList.add(sTransactionInfo);
										
					Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNotConsumedPurchases] " + (iIndex + 1) + ". productCode:" + sProductCode);
				} 
				 
				m_Listener.onNotCompletedPurchases(true, Products, TransactionInfoList);
				
				return;
			}

		}
		catch(RemoteException e) 
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNotConsumedPurchases] " + e.getMessage());
			e.printStackTrace();
		} 
		catch(Exception e)
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase][CheckNotConsumedPurchases] " + e.getMessage());
			e.printStackTrace();
		}

		// Reached on a non-zero response code or on any exception.
		m_Listener.onNotCompletedPurchases(false, null, null);
	}
	
	@Override
	public void Finalize() 
	{
		UnBindMarket();
		
		super.Finalize();
	}
	
	@Override
	public void Purchase(int requestInfo, String productCode) 
	{
		// Not connected yet, or disconnected: the method reports 3021 without contacting the
		// store.
		if(m_MarketService == null)
		{
			Log.d("[PVPURCHASE_JV]", "[Purchase] Invalid market service");
			m_Listener.onError(3021);
		}
		else
		{
			try
			{
				String packageName = m_Activity.getPackageName();
				Log.d("[PVPURCHASE_JV]", "package name : " + packageName + ", product code : " + productCode);
				
				boolean bConsumedBefore = false; 
				
				// An owned, unconsumed copy of the product is looked for before any new purchase
				// is started.
				Bundle items = m_MarketService.getPurchases(3, packageName, "inapp", null);
				int response = items.getInt("RESPONSE_CODE");
				
				if(response == 0)
				{
					Log.d("[PVPURCHASE_JV]", "[Purchase] Must handling consume");
					ArrayList<String> Products = items.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> PurchaseDatas = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> Signitures = items.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					
					int iIndex = Products.indexOf(productCode);
					Log.d("[PVPURCHASE_JV]", "iIndex:"+ iIndex);
					
					if(iIndex != -1)
					{
						String sPurchaseData = PurchaseDatas.get(iIndex);
						String sSignature = Signitures.get(iIndex);
						
						String sTransactionInfo = sPurchaseData + "|" + sSignature;
						
						Log.d("[PVPURCHASE_JV]", "not consumed purchase detected, toss and progress receipt verification.");
						
						// Result 1 is the value GetPVErrorCode gives for response 0, so the caller
						// sees the owned item as a completed purchase, and no buy flow is started.
						m_Listener.onPurchaseCompletion(1, sTransactionInfo);
						
						bConsumedBefore = true;
					}
				}
				
				if(bConsumedBefore == false)
				{
					Bundle buyIntentBundle = m_MarketService.getBuyIntent(3, packageName, productCode, "inapp", "this_string_has_no_meaning");
					
					PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
					
					if(pendingIntent != null)
					{
						Log.d("[PVPURCHASE_JV]", "[Purchase] purchase success");
						// Opens the store's purchase screen; requestInfo comes back as the request
						// code of the activity result, whose data GenerateTransactionInfo turns
						// into the transaction string.
						m_Activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestInfo, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
					}
					else
					{
						Log.d("[PVPURCHASE_JV]", "[Purchase] pendingIntent null");
						m_Listener.onError(3021);
					}
				}
			}
			catch(IntentSender.SendIntentException e)
			{
				Log.d("[PVPURCHASE_JV]", "[Purchase] " + e.getMessage());
				e.printStackTrace();
				
				m_Listener.onError(3021);
			}
			catch(RemoteException e)
			{
				Log.d("[PVPURCHASE_JV]", "[Purchase] " + e.getMessage());
				e.printStackTrace();
				
				m_Listener.onError(3021);
			}
		}	
	}

	@Override
	public String GenerateTransactionInfo(Intent data) 
	{
		// Joins the two extras with "|"; a missing extra appears as the text "null".
		String sPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String sSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
		return (sPurchaseData + "|" + sSignature);
	}

	@Override
	public int GetPVErrorCode(int errorCode) 
	{
		// Response codes 0 to 8 map to fixed values, e.g. 6 gives 3021 and 0 gives 1, the success
		// value GetProductInfo tests for; any other code leaves 0.
		int result = 0;
		
		switch(errorCode)
		{
			case 0:
				result = 1;
				break;
			case 1:
				result = 3010;
				break;
			case 2:
				result = 7;
				break;
			case 3:
				result = 3009;
				break;
			case 4:
				result = 3011;
				break;
			case 5:
				result = 3020;
				break;
			case 6:
				result = 3021;
				break;
			case 7:
				result = 3001;
				break;
			case 8:
				result = 3019;
				break;

		}
	
		return result;
	}

	private void BindMarket()
	{
		Intent iService = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		iService.setPackage("com.android.vending");
		
		m_Activity.bindService(iService, this, android.content.Context.BIND_AUTO_CREATE);
	}
	
	private void UnBindMarket()
	{
		m_Activity.unbindService(this);
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) 
	{
		// Connections from any other package are logged and ignored, and the service stays unset.
		if( name.getPackageName().equals("com.android.vending") == false )
		{
			Log.d("[PVPURCHASE_JV]", "[onServiceConnected] service's connection signal received - PackageName : " + name.getPackageName());
			
			return;
		}
				
		m_MarketService = IInAppBillingService.Stub.asInterface(service);
			
		// Runs on each connection from the store package, so a reconnect after a disconnect
		// signals the listener again.
		m_Listener.onInitCompletion();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) 
	{
		if( name.getPackageName().equals("com.android.vending") == false )
		{
			return;
		}
		
		m_MarketService = null;
	}
	
	@Override
	public void GetProductInfo(ArrayList<String> aProdCode) 
	{
		m_aProductCode = aProdCode;
		
		// The query runs on a new thread, so onGetProductInfo and onError are called off the UI
		// thread.
		new Thread(new Runnable() 
		{
		    public void run()
		    {
		    	try
		    	{
		    		Bundle querySkus = new Bundle();
		    		querySkus.putStringArrayList("ITEM_ID_LIST", m_aProductCode);
		    			
		    		Bundle skuDetails = m_MarketService.getSkuDetails(3, m_Activity.getPackageName(), "inapp", querySkus);
		    		
		    		int response = skuDetails.getInt("RESPONSE_CODE");
		    		// E.g. response 0 maps to 1 and takes the success path, response 6 reaches
		    		// onError as 3021, and an unmapped code reaches onError as 0.
		    		int iErrorCode = GetPVErrorCode(response);
		    		
		    		if(iErrorCode == 1)
		    		{	   			
		    			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		    			
		    			JSONArray jsonResult = new JSONArray();
		    		
		    			for (String thisResponse : responseList) 
		    			{
		    				JSONObject object = new JSONObject(thisResponse);
		    				jsonResult.put(object);
		    			}
		    			
		    			m_Listener.onGetProductInfo(jsonResult);
		    		}
		    		else
		    		{
		    			Log.d("[PVPURCHASE_JV]", "[PVPurchaseGP] GetProductInfo response code error:" + response); 
		    			m_Listener.onError(iErrorCode);
					} 
		    	}
		    	catch( Exception e)
		    	{
		    		Log.d("[PVPURCHASE_JV]", "[PVPurchaseGP] GetProductInfo exception:" + e); 
		    		// Any exception, including a null service or a DETAILS_LIST entry that is not
		    		// valid JSON, is reported as 3007.
		    		m_Listener.onError(3007);
		    	}
		    }
		  }).start();
		
	}
}
