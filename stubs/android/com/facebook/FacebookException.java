// Stands in for Facebook's SDK: an error of a sign-in, request or dialog.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
