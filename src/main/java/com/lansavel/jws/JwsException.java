/*
 * Unchecked error with a numeric code, a message and an optional hint. JwsClient turns it into
 * failed results and failed results back into it.
 */
package com.lansavel.jws;

/**
 * <p>Description: JWS执行异常</p>
 *
 */
public class JwsException extends RuntimeException {

	private static final long serialVersionUID = 808110904313739436L;

	private int code = 0;

	private String message = "";

	private String hint = "";

	public JwsException(int code, String message){
		this.code = code;
		this.message = message;
	}

	public JwsException(int code, String message, String hint){
		this.code = code;
		this.message = message;
		this.hint = hint;
	}

	public String getLocalMessage(){
		return this.message;
	}

	/**
	 * Appends the code, so code 99 with message timeout reads "timeout [99]". getLocalMessage
	 * returns the bare text.
	 */
	@Override
	public String getMessage(){
		return this.message + " ["+code+"]";
	}

	public int getCode() {
		return code;
	}

	public String getHint() {
		return hint;
	}

	public static JwsException wrap(int code, String message){
		return new JwsException(code, message);
	}

	public static JwsException wrap(int code, String message, String hint){
		return new JwsException(code, message, hint);
	}

	/**
	 * Wrapping a throwable always uses code 98 and that throwable's message.
	 */
	public static JwsException wrap(Throwable t){
		return wrap(98, t.getMessage());
	}
}
