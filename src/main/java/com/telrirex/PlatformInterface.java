/*
 * A named handler: takes a data string and callback name, returns a string.
 */
package com.telrirex;

public interface PlatformInterface {
	
	public String PlatformFunc(String strdata, String strcallback);

}
