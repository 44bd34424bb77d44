/*
 * Carries one call's business code, request and response text, error code and message, and a
 * millisecond time value to a Tracert. Setters are protected, so only this package or subclasses
 * fill it, while getters are public. Unset fields stay null or 0.
 */
package com.lansavel.sws;

public class TracertMessage {
	private String busicode = null;
	private String requestString = null;
	private String responseString = null;
	private long errorCode = 0;
	private String errorMessage = null;
	private long timeMillis = 0;

	public String getBusicode() {
		return busicode;
	}

	protected void setBusicode(String busicode) {
		this.busicode = busicode;
	}

	public String getRequestString() {
		return requestString;
	}

	protected void setRequestString(String requestString) {
		this.requestString = requestString;
	}

	public String getResponseString() {
		return responseString;
	}

	protected void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public long getErrorCode() {
		return errorCode;
	}

	protected void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	protected void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

}
