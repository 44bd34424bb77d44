/*
 * Holds per-thread state for the running request: the client, the matched Action and the result.
 * ActionExecute creates it with newContext and clears it in a finally block, because a pooled
 * servlet thread would otherwise hand a stale context to its next request.
 */
package com.lansavel.action;

// 请求的上下文
public class ActionContext
{

	/**
	 * One slot per thread; getContext returns null when no request is being executed on this
	 * thread.
	 */
	private static final ThreadLocal<ActionContext> _context = new ThreadLocal<ActionContext>();
	private Action action = null;
	private ActionClient client = null;
	private ActionResult result = null;

	protected static ActionContext newContext(ActionClient client)
	{
		ActionContext context = new ActionContext();
		_context.set(context);

		context.client = client;

		return context;
	}

	/**
	 * <p>
	 * 释放此次请求的线程上下文, 凡经过execute的请求一定要释放上下文对象
	 * </p>
	 */
	protected static void clearContext()
	{
		_context.set(null);
	}

	public static ActionContext getContext()
	{
		ActionContext context = _context.get();

		return context;
	}

	protected void setClient(ActionClient client)
	{
		this.client = client;
	}

	protected void setAction(Action action)
	{
		this.action = action;
	}

	protected void setResult(ActionResult result)
	{
		this.result = result;
	}

	protected Action action()
	{
		return action;
	}

	public ActionClient client()
	{
		return client;
	}

	protected ActionResult result()
	{
		return result;
	}
}
