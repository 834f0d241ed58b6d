package com.jaltara.rann;

import java.nio.charset.Charset;

public class RMUtil
{
	/**
	 * The bytes read as UTF-8 text.
	 */
	public static String ConvertByteToUTF8String( byte[] abStr )
	{
		return new String( abStr, Charset.forName( "UTF-8" ) );
	}
}
