package com.jaltara;

/**
 * Same value BTBAActivity passes to System.loadLibrary as a literal.
 */
public class Define
{
	// Native lib name.
	public static final String NATIVE_LIB_NAME = "BTBA"; 
}
