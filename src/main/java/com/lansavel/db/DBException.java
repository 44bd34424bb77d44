/*
 * Unchecked exception for the db layer; when it wraps a cause it keeps the cause's message and
 * stack trace.
 */
package com.lansavel.db;

public class DBException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String message = null;

	public DBException(String message) {
		super(message);
		this.message = message;
	}

	public DBException(Throwable throwable) {
		super(throwable);
		message = throwable.getMessage();
		this.setStackTrace(throwable.getStackTrace());
	}

	public String getMessage() {
		return message;
	}

}
