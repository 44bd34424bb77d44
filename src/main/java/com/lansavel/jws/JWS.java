/*
 * Shared configuration for all JWS calls, held in one instance: registered applications keyed by
 * name, a default application, a global HTTP timeout and an optional listener. JwsClient reads all
 * of these when it is built and when it calls, so they must be set up before calls are made.
 */
package com.lansavel.jws;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p>Description: JWS操作工厂</p>
 *
 */
public class JWS {

	public static final JWS instance = new JWS();

	private JwsClientHandle clientHandle = null;

	private JwsTimeout httpTimeout = null;

	private JwsApplicationInfo defaultApplicationInfo = null;

	/**
	 * Keyed by the application's name as it is when registered. Registering the same name again
	 * replaces the map entry but leaves the default unchanged.
	 */
	private Map<String, JwsApplicationInfo> applications = new HashMap<String, JwsApplicationInfo>();

	private JWS(){
	}

	/**
	 * 获取默认的应用信息配置
	 * @return 应用信息
	 */
	public JwsApplicationInfo getApplication(){
		return defaultApplicationInfo;
	}

	/**
	 * 获取指定应用信息配置
	 * @param applicationName 应用名称
	 * @return 应用信息
	 */
	public JwsApplicationInfo getApplication(String applicationName){
		return applications.get(applicationName);
	}

	/**
	 * 注册应用
	 * @param application 应用信息
	 */
	public void setApplication(JwsApplicationInfo application){
		// The first registered application becomes the default, which clients with no service type
		// name use. Later registrations never replace it.
		if(defaultApplicationInfo==null){
			defaultApplicationInfo = application;
		}
		applications.put(application.getApplicationName(), application);
	}

	/**
	 * 全局Http连接超时配置
	 * @return 超时配置
	 */
	public JwsTimeout getHttpTimeout() {
		return httpTimeout;
	}

	public void setHttpTimeout(JwsTimeout httpTimeout) {
		this.httpTimeout = httpTimeout;
	}

	public JwsClientHandle getClientHandle() {
		return clientHandle;
	}

	public void setClientHandle(JwsClientHandle clientHandle) {
		this.clientHandle = clientHandle;
	}
}
