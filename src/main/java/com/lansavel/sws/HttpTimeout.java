/*
 * Holds the SWS HTTP client's connect and read timeouts, fixed at construction; Example passes
 * 5000 for both.
 */
package com.lansavel.sws;

public class HttpTimeout {
	private int connectTimeout = 0;
	private int readTimeout = 0;
	
	public HttpTimeout(int connectTimeout,int readTimeout){
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}
}
