/*
 * Holds one registered action: the path it answers to, its @Action annotation, and an Invoker that
 * calls the bound method by reflection. The Invoker's method must be set before invoke; target
 * supplies the instance that method runs on.
 */
package com.lansavel.action;

import java.lang.reflect.Method;

// 已注册的服务: 路径, @Action 注解和调用者
public class ActionService
{

	private String path = null;
	private Action action = null;
	private Invoker invoker = null;

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public Action getAction()
	{
		return action;
	}

	public void setAction(Action action)
	{
		this.action = action;
	}

	public Invoker getInvoker()
	{
		return invoker;
	}

	public void setInvoker(Invoker invoker)
	{
		this.invoker = invoker;
	}

	public static class Invoker
	{

		private Object target = null;
		private Method method = null;

		public void setTarget(Object target)
		{
			this.target = target;
		}

		public void setMethod(Method method)
		{
			this.method = method;
		}

		/**
		 * <p>
		 * 在目标对象上调用方法, 异常向上抛出
		 * </p>
		 */
		public void invoke() throws Exception
		{
			// The method must take no parameters; an exception it throws reaches the caller
			// wrapped in InvocationTargetException.
			method.invoke(target);
		}
	}
}
