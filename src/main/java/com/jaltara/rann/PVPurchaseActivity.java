package com.jaltara.rann;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Runs one purchase for the product that the extras market_type and product_code name. The
 * outcome goes to native code through PVPurchase.onPurchaseResult, then the activity finishes.
 */
public class PVPurchaseActivity extends Activity
{
	static final int REQUESTCODE = 1001;

	private PVPurchase m_Purchase = null;
	private String m_sProductCode = null;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		m_sProductCode = getIntent().getStringExtra( "product_code" );
		m_Purchase = PVPurchase.CreatePurchase( getIntent().getIntExtra( "market_type", 0 ) );

		if( m_Purchase == null )
		{
			FinishPurchase( 0, "" );
			return;
		}

		m_Purchase.Initialize( this,
			new PVPurchaseListener()
			{
				@Override
				public void onInitCompletion()
				{
					m_Purchase.Purchase( REQUESTCODE, m_sProductCode );
				}

				@Override
				public void onPurchaseCompletion( int iResultCode, String sTransactionInfo )
				{
					// A product already owned arrives here instead of through the buy screen.
					FinishPurchase( iResultCode, sTransactionInfo );
				}

				@Override
				public void onNotCompletedPurchases( boolean bExistNotCompletedPurchases, ArrayList<String> aProductCode, ArrayList<String> aTransactionInfo )
				{
				}

				@Override
				public void onError( int iErrorCode )
				{
					FinishPurchase( iErrorCode, "" );
				}

				@Override
				public void onGetProductInfo( JSONArray jsonResult )
				{
				}
			} );
	}

	/**
	 * The buy screen's result. Without a result intent the user left it, which billing reports as
	 * response 1, user canceled.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		if( requestCode != REQUESTCODE )
			return;

		if( data == null )
			FinishPurchase( m_Purchase.GetPVErrorCode( 1 ), "" );
		else
			FinishPurchase( m_Purchase.GetPVErrorCode( data.getIntExtra( "RESPONSE_CODE", 0 ) ), m_Purchase.GenerateTransactionInfo( data ) );
	}

	private void FinishPurchase( int iResultCode, String sTransactionInfo )
	{
		PVPurchase.onPurchaseResult( iResultCode, m_sProductCode, sTransactionInfo );

		if( m_Purchase != null )
			m_Purchase.Finalize();

		finish();
	}
}
