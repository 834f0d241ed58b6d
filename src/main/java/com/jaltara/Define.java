package com.jaltara;

/**
 * The name BTBAActivity passes to System.loadLibrary.
 */
public class Define
{
	// Native lib name.
	public static final String NATIVE_LIB_NAME = "BTBA"; 
}
