package com.lansavel.jws;

	/**
	 * <p>Description: Jws执行监听机</p>
	 *
	 */
	public interface JwsClientHandle {
		/**
		 * 接口调用前
		 * @param context 接口调用上下文
		 * @throws Exception
		 */
		public void onBeforeInvoke(JwsContext context) throws Exception;
		/**
		 * 接口调用完毕
		 * @param context 接口调用上下文
		 * @param message Jws执行跟踪消息
		 * @throws Exception
		 */
		public void onAfterInvoke(JwsContext context, TracertMessage message) throws Exception;
	}
