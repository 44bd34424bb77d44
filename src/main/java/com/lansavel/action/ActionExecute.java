/*
 * Dispatches one HTTP request. It reads the action path from the parameter named by
 * actionParamName (default "act"), looks up the ActionService, records its Action in a fresh
 * ActionContext and invokes it. The action writes or forwards through ActionResult. Any exception
 * becomes a 500 error carrying ActionResult.toString(). The finally block always reports to the
 * optional tracert and clears the context.
 */
package com.lansavel.action;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ActionExecute
{

	private static final Logger logger = Logger.getLogger(ActionExecute.class);
	private ActionTracert tracert = null;
	private String actionParamName = "act";

	public void setTracert(ActionTracert tracert)
	{
		this.tracert = tracert;
	}

	public void setActionParamName(String actionParamName)
	{
		this.actionParamName = actionParamName;
	}

	public void execute(HttpServletRequest request, HttpServletResponse response)
	{
		execute(request, response, new ActionClient(request, response));
	}

	public void execute(HttpServletRequest request, HttpServletResponse response, ActionClient client)
	{
		long startTime = System.currentTimeMillis();
		String path = null;
		ActionContext ctx = ActionContext.newContext(client);
		try
		{
			path = request.getParameter(actionParamName);
			if (path == null)
				throw new Exception("服务未定义");

			ActionService service = ActionManager.getService(path);
			if (service == null)
				throw new Exception("服务未定义");

			ctx.setAction(service.getAction());
			service.getInvoker().invoke();
		} catch (Exception e)
		{
			logger.error(e);
			ctx.setResult(ActionResult.wrap(e));
			try
			{
				client.sendError(ctx.result().toString());
			} catch (IOException e1)
			{
				logger.error(e1);
			}
			// This return still runs the finally block, so failures are traced and the context is
			// cleared as well.
			return;
		} finally
		{
			try
			{
				if (tracert != null)
					tracert.invoke(ctx.action(), ctx.result(), System.currentTimeMillis() - startTime);
			} catch (Exception e)
			{
				logger.error(e);
			}
			ActionContext.clearContext();
		}

	}
}
