/*
 * Mutable carrier handed to a Handler, holding a business code, string headers and an HTTP
 * timeout, all null until set.
 */
package com.lansavel.sws;

import java.util.HashMap;
import java.util.Map;

public class HandlerMessageContext {
	private String busicode = null;
	private Map<String,String> headers = null;
	private HttpTimeout timeout = null;
	
	public void setHeader(String key,String value){
		// The header map is created lazily, so getHeaders returns null until a header is set or a
		// map is supplied.
		if(headers == null) headers = new HashMap<String,String>();
		headers.put(key,value);
	}
	
	public void setHeaders(Map<String,String> headers){
		// Replaces the held map, so later setHeader calls write into the caller's map.
		this.headers = headers;
	}
	
	public String getHeader(String key){
		return headers!=null ? headers.get(key):null;
	}
	
	public Map<String,String> getHeaders(){
		return headers;
	}
	
	public String getBusicode() {
		return busicode;
	}
	
	public void setBusicode(String busicode) {
		this.busicode = busicode;
	}

	public HttpTimeout getTimeout() {
		return timeout;
	}

	public void setTimeout(HttpTimeout timeout) {
		this.timeout = timeout;
	}
}
