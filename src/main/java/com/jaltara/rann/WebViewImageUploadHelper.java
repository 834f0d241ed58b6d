package com.jaltara.rann;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Hands image-upload results to the page in a WebView through the page's JavaScript
 * updateContent function.
 */
public class WebViewImageUploadHelper
{
	private static WebViewImageUploadHelper s_Instance = null;

	private WebView m_WebView = null;

	/**
	 * Gives the helper of that WebView; a new WebView gets a new helper.
	 */
	public static WebViewImageUploadHelper getInstance( Activity activity, WebView webView )
	{
		if( s_Instance == null || s_Instance.m_WebView != webView )
		{
			s_Instance = new WebViewImageUploadHelper();
			s_Instance.m_WebView = webView;
		}

		return s_Instance;
	}

	/**
	 * Hands the picked image's uri to the page; a null uri is passed as null.
	 */
	public void updateContent( Uri uri )
	{
		m_WebView.loadUrl( "javascript:updateContent(" + ( uri == null ? "null" : JSONObject.quote( uri.toString() ) ) + ")" );
	}

	/**
	 * Tells the page that its content changed.
	 */
	public void updateContent()
	{
		m_WebView.loadUrl( "javascript:updateContent()" );
	}
}
