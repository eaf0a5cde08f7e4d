/*
 * Unchecked exception for token errors: an empty secret, inconsistent lengths, a failed digest
 * check or a missing property.
 */
package com.duowan.yy.sysop.yctoken.exception;

public class YCTokenException extends RuntimeException {

	private static final long serialVersionUID = 427689987731226066L;
	
	public YCTokenException() {
		super();
	}

	public YCTokenException(String msg) {
		super(msg);
	}
	
	public YCTokenException(String msg, Throwable t) { 
		super(msg, t);
	}
	
	public YCTokenException(Throwable t) { 
		super(t);
	}

}
