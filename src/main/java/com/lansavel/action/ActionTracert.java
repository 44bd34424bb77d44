package com.lansavel.action;

public interface ActionTracert
{
	/**
	 * <p>
	 * 侦测ActionExecute的运行情况, ActionExecute每次执行结束后(无论是否发生Exception)
	 * 都会调用ActionTracert
	 * </p>
	 * 
	 * @param action
	 * @param actionResult
	 * @param cost
	 *            花费的时间, 毫秒
	 */
	public void invoke(Action action, ActionResult actionResult, long cost);
}
