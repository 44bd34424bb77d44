/*
 * Collects what the listener receives after a call: the context, the result, the request text
 * sent, the reply text and the elapsed milliseconds. The setters are protected, so within this
 * code only JwsClient fills it, and only when a listener is registered.
 */
package com.lansavel.jws;

/**
 * <p>Description: Jws执行跟踪消息</p>
 *
 */
public class TracertMessage {

	private JwsContext messageContext = null;

	private JwsResult result = null;

	/**
	 * The reply text. It stays null when the call failed before a response was read.
	 */
	private String inputString = null;

	private String outputString = null;

	private long timemillis = 0L;

	public TracertMessage() {
	}

	/**
	 * 获取java-jws调用上下文信息
	 * @return jws调用上下文信息
	 */
	public JwsContext getMessageContext() {
		return messageContext;
	}

	protected void setMessageContext(JwsContext messageContext) {
		this.messageContext = messageContext;
	}

	/**
	 * 获取本次调用远程返回的消息文本
	 * @return 消息文本
	 */
	public String getInputString() {
		return inputString;
	}

	protected void setInputString(String inputString) {
		this.inputString = inputString;
	}

	/**
	 * 获取本次调用发送的消息文本
	 * @return 消息文本
	 */
	public String getOutputString() {
		return outputString;
	}

	protected void setOutputString(String outputString) {
		this.outputString = outputString;
	}

	/**
	 * 获取本次调用耗时信息
	 * @return 毫秒数
	 */
	public long getTimemillis() {
		return timemillis;
	}

	protected void setTimemillis(long timemillis) {
		this.timemillis = timemillis;
	}

	/**
	 * 获取本次调用的执行结果信息
	 * @return JwsResult
	 */
	public JwsResult getResult() {
		return result;
	}

	protected void setResult(JwsResult result) {
		this.result = result;
	}
}
