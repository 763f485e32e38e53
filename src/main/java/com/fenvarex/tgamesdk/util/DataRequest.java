/*
 * Declares an empty class whose only member is a no-argument constructor, with no state or
 * behaviour.
 */
package com.fenvarex.tgamesdk.util;

public class DataRequest {
	
	public DataRequest(){
		
	}
	
}
