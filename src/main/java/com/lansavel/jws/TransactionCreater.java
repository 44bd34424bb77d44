/*
 * Produces transaction data for each call: the local host address, a readable timestamp, and an id
 * made of prefix, a timestamp to the second and a counter. Creation is synchronized because the
 * counter is shared.
 */
package com.lansavel.jws;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * <p>Description: 事务信息组件，用于初始化事务相关参数</p>
 *
 */
public class TransactionCreater {

	private static long _seq_transactionid = 100L;

	private static String _ipaddress = null;

	static{
		getIpAddress();
	}

	protected static synchronized TransactionInfo create(String transactionIdPrefix) {
		// The counter starts at 100 and restarts at 1000 once it reaches 9000. For example, prefix
		// JWS, twelve digits of yyMMddHHmmss and counter 1000 are joined directly as JWS, then the
		// digits, then 1000.
		if(_seq_transactionid >= 9000){
			_seq_transactionid = 1000L;
		}

		Date nowDate = new Date();
		SimpleDateFormat uniqueDateFormat = new SimpleDateFormat("yyMMddHHmmss");
		SimpleDateFormat traceDateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
		TransactionInfo trans = new TransactionInfo();

		trans.setClientIp(_ipaddress);
		trans.setTransactionTime(traceDateFormat.format(nowDate));

		if(transactionIdPrefix==null || "".equals(transactionIdPrefix)){
			transactionIdPrefix = "WY";
		}

		//交易流水号：前缀+时间+序号
		trans.setTransactionId(
				new StringBuffer(transactionIdPrefix)
					.append(uniqueDateFormat.format(nowDate))
					.append(_seq_transactionid++)
					.toString());

		return trans;
	}

	private static String getIpAddress(){

		if(_ipaddress==null){
			try{
				String hostAddress = InetAddress.getLocalHost().getHostAddress();
				_ipaddress = hostAddress;
			}catch(Exception e){
				// A host address that cannot be resolved gives an empty client IP instead of
				// failing class loading.
				_ipaddress = "";
			}
		}

		return _ipaddress;
	}
}
