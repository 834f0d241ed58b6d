/*
 * Drives the activity's purchase calls through the billing service that m_Billing sets up, and
 * checks the line the engine gets for each outcome. Purchase starts the purchase activity from the
 * intent the main activity launches, and Answer feeds that activity the buy screen's result.
 * Products and owned purchases exist only after m_Billing's AddProduct or AddPurchase, so each
 * test adds them after Launch.
 */
package com.jaltara.btba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaltara.rann.PVPurchaseActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PurchaseTest extends AppTestBase
{
	/** Runs PVPPurchase as the engine does, up to the purchase activity's bound billing service. */
	private PVPurchaseActivity Purchase( String productCode )
	{
		m_Activity.PVPPurchase( productCode.getBytes(), 1 );
		// Runs the queued main-looper work so that the start of the purchase activity is recorded
		// before it is read.
		shadowOf( Looper.getMainLooper() ).runToEndOfTasks();
		Intent started = shadowOf( m_Activity ).getNextStartedActivity();
		assertEquals( productCode, started.getStringExtra( "product_code" ) );
		PVPurchaseActivity purchase = Robolectric.buildActivity( PVPurchaseActivity.class, started ).setup().get();
		// setup() takes the activity through create, start and resume; idling afterwards lets the
		// main-thread work it queued run before the test answers.
		shadowOf( Looper.getMainLooper() ).idle();
		return purchase;
	}

	/** The buy screen's answer, as the Play Store gives it. */
	private static void Answer( PVPurchaseActivity purchase, int resultCode, Intent data )
	{
		// Reuses the request code of the last IntentSender the purchase activity started, so the
		// result matches its pending request.
		ShadowActivity.IntentSenderRequest buy = shadowOf( purchase ).getLastIntentSenderRequest();
		ActivityResult( purchase, buy.requestCode, resultCode, data );
		assertTrue( purchase.isFinishing() );
	}

	@Test
	public void PurchaseReportsTheBuyScreensOutcome() throws Exception
	{
		Launch();
		m_Billing.AddProduct( "gem", "$0.99" );

		// A cancelled buy screen gives 3010 to the engine, with null purchase data and a null
		// signature joined by "|".
		Answer( Purchase( "gem" ), Activity.RESULT_CANCELED, new Intent().putExtra( "RESPONSE_CODE", 1 ) );
		Expect( "onPurchaseResult(3010, gem, null|null)" );

		// The stand-in never charges: this success is the test's own answer.
		String data = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
		Answer( Purchase( "gem" ), Activity.RESULT_OK, new Intent().putExtra( "RESPONSE_CODE", 0 ).putExtra( "INAPP_PURCHASE_DATA", data ).putExtra( "INAPP_DATA_SIGNATURE", "sig" ) );
		// A success reports 1, and the data and signature from the result intent are passed back
		// unchanged as data|sig.
		Expect( "onPurchaseResult(1, gem, " + data + "|sig)" );
	}

	@Test
	public void OwnedOrUnknownProductsSkipTheBuyScreen() throws Exception
	{
		Launch();
		m_Billing.AddProduct( "gem", "$0.99" );
		String data = m_Billing.AddPurchase( m_App.getPackageName(), "gem" );

		// An owned product skips the buy screen: the activity finishes at once and reports 1 with
		// the stored data and an empty signature.
		assertTrue( Purchase( "gem" ).isFinishing() );
		Expect( "onPurchaseResult(1, gem, " + data + "|)" );
		// A product that was never listed finishes with 3021 and no data.
		assertTrue( Purchase( "rock" ).isFinishing() );
		Expect( "onPurchaseResult(3021, rock, )" );
	}

	@Test
	public void NotConsumedPurchasesAreReportedThenFinished() throws Exception
	{
		Launch();
		String gem = m_Billing.AddPurchase( m_App.getPackageName(), "gem" );
		m_Billing.AddPurchase( m_App.getPackageName(), "coin" );

		// With an argument of 2 no purchase result reaches the engine; with 1 both owned purchases
		// are reported, gem before coin.
		m_Activity.PVPCheckNotConsumedPurchase( 2 );
		Absent( "onPurchaseResult(" );
		m_Activity.PVPCheckNotConsumedPurchase( 1 );
		Expect( "onPurchaseResult(1, gem, " + gem + "|)" );
		Expect( "onPurchaseResult(1, coin, " );

		// The unknown token goes first and must not stop the later finish of gem.
		m_Activity.PVPFinishPurchase( "{\"purchaseToken\":\"unknown\"}|".getBytes(), 1 );
		m_Activity.PVPFinishPurchase( ( gem + "|" ).getBytes(), 1 );
		shadowOf( Looper.getMainLooper() ).idle();
		// Only coin is still owned, so finishing gem consumed it by its token while the unknown
		// token changed nothing.
		assertEquals( "[coin]", m_Billing.getPurchases( 3, m_App.getPackageName(), "inapp", null ).getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" ).toString() );
	}

	@Test
	public void ProductInfoListsTheKnownProducts() throws Exception
	{
		Launch();
		m_Billing.AddProduct( "gem", "$0.99" );

		// The empty entry between the commas and the unlisted coin give no details, so the array
		// holds gem alone.
		m_Activity.PVPGetProductInfo( "gem,,coin".getBytes(), 1 );
		String line = Expect( "onGetProductInfoResult(1, " );
		// Cuts off the prefix and the closing parenthesis, leaving only the JSON array text.
		JSONArray products = new JSONArray( line.substring( "onGetProductInfoResult(1, ".length(), line.length() - 1 ) );
		assertEquals( 1, products.length() );
		assertEquals( "$0.99", products.getJSONObject( 0 ).getString( "price" ) );
	}
}
