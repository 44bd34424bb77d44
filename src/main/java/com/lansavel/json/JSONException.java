/*
 * Unchecked failure of serializing or parsing JSON text.
 */
package com.lansavel.json;

public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message, Throwable cause){
		super(message, cause);
	}

}
