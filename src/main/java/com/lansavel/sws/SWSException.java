/*
 * Unchecked SWS failure carrying an error code, -1 when none is given, and key/value details that
 * getMessage appends after the base message in insertion order.
 */
package com.lansavel.sws;

import java.util.LinkedHashMap;
import java.util.Map;

public class SWSException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	private int errorCode = -1;
	private Map<String,Object> values = new LinkedHashMap<String,Object>();
	
	public SWSException(String message){
		this(-1,message);
	}
	
	public SWSException(int code,String message){
		super(message);
		this.errorCode = code;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
	
	//附加错误信息，返回异常本身以便链式调用
	public SWSException set(String key,Object value){
		values.put(key,value);
		return this;
	}
	
	@Override
	public String getMessage(){
		// A null base message becomes the text "null"; message "bad" with set("id", 1) reads "bad
		// [id=1]".
		StringBuilder sb = new StringBuilder(String.valueOf(super.getMessage()));
		for(Map.Entry<String,Object> e:values.entrySet()){
			sb.append(" [").append(e.getKey()).append("=").append(e.getValue()).append("]");
		}
		return sb.toString();
	}
	
	public static SWSException wrap(Throwable t){
		// An SWSException is returned unchanged; any other throwable becomes code -1 with the same
		// message and the original kept as the cause.
		if(t instanceof SWSException) return (SWSException)t;
		SWSException e = new SWSException(-1,t.getMessage());
		e.initCause(t);
		return e;
	}
}
