// Stand-in for the DMP platform's SDK: the exception of its calls.
package com.ellelin.dmp.core;

public class DMPException extends Exception {

	public DMPException(String message, Throwable cause) {
		super(message, cause);
	}
}
