package com.jaltara.rann;

import java.nio.charset.Charset;

public class RMUtil
{
	/**
	 * The bytes read as UTF-8 text, up to the first 0 byte as in a C string.
	 */
	public static String ConvertByteToUTF8String( byte[] abStr )
	{
		int iLength = 0;
		while( iLength < abStr.length && abStr[iLength] != 0 )
		{
			iLength++;
		}
		return new String( abStr, 0, iLength, Charset.forName( "UTF-8" ) );
	}
}
