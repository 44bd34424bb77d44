/*
 * Carries an action's outcome (code, message, hint and a value map) and delivers it through the
 * current thread's ActionContext. Code 0 means success, and handleException sets -1. write sends
 * text directly. forward copies the values and error fields into request attributes for a view.
 * toJSONString serializes the same fields. Both write and forward first record this result in the
 * context, which ActionExecute later passes to its tracert.
 */
package com.lansavel.action;

import com.lansavel.json.JSON;
import com.lansavel.sws.SWSResult;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ActionResult
{

	private int code = 0;
	private String message = "";
	private String hintMessage = "";
	/**
	 * setValue(Map) replaces this map wholesale; forward skips a null map.
	 */
	private Map<String, Object> value = null;

	public ActionResult()
	{
		this.code = 0;
		this.message = "";
		this.hintMessage = "";
		this.value = new HashMap<String, Object>();
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getHintMessage()
	{
		return hintMessage;
	}

	public void setHintMessage(String hintMessage)
	{
		this.hintMessage = hintMessage;
	}

	public final Map<String, Object> getValue()
	{
		return value;
	}

	public final void setValue(Map<String, Object> value)
	{
		this.value = value;
	}

	public final void setValue(String name, Object value)
	{
		this.value.put(name, value);
	}

	public final void setValue(SWSResult sws)
	{
		this.code = sws.getCode();
		this.message = sws.getMessage();
		this.hintMessage = sws.getHintMessage();
		// Replaces the whole value map with the SWS result's map, discarding entries set earlier.
		this.value = sws.toMap();
	}

	public final void setError(int errorCode, String message)
	{
		this.setError(errorCode, message, "");
	}

	public final void setError(int errorCode, String message, String hintMessage)
	{
		this.code = errorCode;
		this.message = message;
		this.hintMessage = hintMessage;
	}

	public void handleException(Exception e)
	{
		this.code = -1;
		this.message = e.getMessage();
		// When a cause exists, its message wins: a wrapper whose cause says "bad id" reports "bad
		// id".
		if (e.getCause() != null)
		{
			this.message = e.getCause().getMessage();
		}
	}

	public static ActionResult wrap(Exception e)
	{
		ActionResult result = new ActionResult();
		result.handleException(e);
		return result;
	}

	public final void write(SWSResult sws)
	{
		this.code = sws.getCode();
		this.message = sws.getMessage();
		this.hintMessage = sws.getHintMessage();
		// The status fields are copied first so the context and tracert see them; the SWS string
		// is then written as text/html.
		write(sws.toSWSString());
	}

	public final void write(String str)
	{
		try
		{
			// Works only inside ActionExecute.execute; elsewhere getContext returns null and the
			// call ends in a RuntimeException.
			ActionContext ctx = ActionContext.getContext();
			ctx.setResult(this);
			ctx.client().setContentType("text/html");
			ctx.client().write(str);

		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * <p>
	 * 转发ServletAPI
	 * </p>
	 * 
	 * @param servletPath
	 */
	public void forward(String servletPath)
	{
		try
		{
			ActionContext ctx = ActionContext.getContext();
			ctx.setResult(this);

			ActionClient client = ctx.client();
			client.setContentType("text/html");

			HttpServletRequest request = client.getHttpServletRequest();
			if (value != null)
			{
				for (Map.Entry<String, Object> entry : value.entrySet())
				{
					// Null values are skipped, because setAttribute with null removes the
					// attribute instead of storing it.
					if (entry.getValue() != null)
						request.setAttribute(entry.getKey(), entry.getValue());
				}
			}

			// 错误
			if (code != 0)
			{
				// Error attributes are set only for nonzero codes, so a view can test errorCode to
				// detect failure.
				request.setAttribute("errorCode", code);
				request.setAttribute("errorMessage", message != null ? message : "");
				request.setAttribute("hintMessage", hintMessage != null ? hintMessage : "");
			}

			client.forward(servletPath);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}

	}

	/**
	 * <p>
	 * 返回JSON数据
	 * </p>
	 * 
	 * @return
	 */
	public String toJSONString()
	{
		// error
		Map<String, Object> errM = new HashMap<String, Object>(3);
		errM.put("code", code);
		errM.put("message", message != null ? message : "");
		errM.put("hint", hintMessage != null ? hintMessage : "");
		Map<String, Object> resultM = new HashMap<String, Object>(2);
		resultM.put("error", errM);
		// Produces {"error":{"code":0,"message":"","hint":""},"value":{...}}, and value may be
		// null.
		resultM.put("value", value);
		return JSON.toJSONString(resultM);
	}

	public String getFriendMessage()
	{
		// Prefers the hint, then the message. Message "timeout" with code -1 gives "timeout(-1)";
		// with both empty, code 0 gives "success".
		if (hintMessage != null && hintMessage.length() > 0)
			return hintMessage + "(" + code + ")";

		if (message != null && message.length() > 0)
			return message + "(" + code + ")";

		return code == 0 ? "success" : "failure";
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ActionResult-");
		sb.append("[code=").append(code).append("] ");
		sb.append("[message=").append(message != null ? message : "").append("] ");
		sb.append("[hint=").append(hintMessage != null ? hintMessage : "").append("]");
		return sb.toString();
	}

}
