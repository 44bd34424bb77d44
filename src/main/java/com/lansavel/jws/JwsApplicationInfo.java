/*
 * Per-application settings that JwsClient copies into each request. Operator, organisation,
 * region, interface and transaction data go into the PubInfo block; the client id and operation
 * code go into HTTP headers; the request is posted to the server URL; and the prefix starts each
 * transaction id. Related pairs can be set together through the grouped setters or one field at a
 * time.
 */
package com.lansavel.jws;

import java.net.URL;

/**
 * <p>Description: JWS全局参数定义</p>
 *
 */
public class JwsApplicationInfo {

	/**
	 * JWS uses this name as the registry key when the object is registered. Renaming the object
	 * afterwards does not move its entry.
	 */
	private String applicationName = "";

	private String opId = null;

	private String orgId = null;

	private String countyCode = "021";

	private String regionCode = "021";

	private String interfaceId = null;

	private String interfaceType = null;

	private String clientId = null;

	/**
	 * Sent in the OperationCode header, joined to the business code with a dot.
	 */
	private String operationCode = null;

	/**
	 * Stays null until set. JwsClient opens its connection from this URL, so a call made without
	 * it ends with error code 99.
	 */
	private URL serverUrl = null;

	/**
	 * Passed to TransactionCreater, which uses its own prefix when this is null or empty.
	 */
	private String transactionIdPrefix = "JWS";

	public JwsApplicationInfo(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * 设置操作员信息
	 * @param opId 操作员编码
	 * @param orgId 操作员组织编码
	 */
	public void setOpInfo(String opId, String orgId){
		this.opId = opId;
		this.orgId = orgId;
	}

	/**
	 * 设置区域信息
	 * @param countyCode 区县代码
	 * @param regionCode 地市代码
	 */
	public void setRegionInfo(String countyCode, String regionCode){
		this.countyCode = countyCode;
		this.regionCode = regionCode;
	}

	/**
	 * 设置接口信息
	 * @param interfaceId
	 * @param interfaceType
	 */
	public void setInterfaceInfo(String interfaceId, String interfaceType){
		this.interfaceId = interfaceId;
		this.interfaceType = interfaceType;
	}

	/**
	 * 设置客户端信息
	 * @param clientId 客户端ID
	 * @param operationCode 客户端操作代码
	 */
	public void setClientInfo(String clientId, String operationCode){
		this.clientId = clientId;
		this.operationCode = operationCode;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCountyCode() {
		return countyCode;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getInterfaceId() {
		return interfaceId;
	}

	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public URL getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(URL serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getTransactionIdPrefix() {
		return transactionIdPrefix;
	}

	public void setTransactionIdPrefix(String transactionIdPrefix) {
		this.transactionIdPrefix = transactionIdPrefix;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

}
