/*
 * Holds the JWS HTTP connect and read timeouts in milliseconds, fixed at construction; clone
 * returns a new instance with the same two values.
 */
package com.lansavel.jws;

/**
 * <p>Description: JWS Http连接超时配置(毫秒)</p>
 *
 */
public class JwsTimeout {

	private int connectTimeout = 0;

	private int readTimeout = 0;

	public JwsTimeout(int connectTimeout, int readTimeout){
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	@Override
	public JwsTimeout clone(){
		return new JwsTimeout(connectTimeout, readTimeout);
	}
}
