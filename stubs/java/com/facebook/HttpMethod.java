/* Stand-in for the Facebook SDK's HttpMethod (stubs/): only GET is used. */
package com.facebook;

public enum HttpMethod
{
	GET
}
