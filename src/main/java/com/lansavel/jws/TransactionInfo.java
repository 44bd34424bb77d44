/*
 * Carries a transaction's id, time and client IP as plain strings; each stays null until its
 * setter is called, and no value is checked or formatted here.
 */
package com.lansavel.jws;

/**
 * <p>Description: 交易信息</p>
 *
 */
public class TransactionInfo {

	private String transactionId = null;

	private String transactionTime = null;

	private String clientIp = null;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
}
