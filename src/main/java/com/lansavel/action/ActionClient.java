/*
 * Wraps one servlet request/response pair so actions can read typed parameters, set attributes,
 * forward, and write output or errors. Each typed getter reads the raw parameter string and parses
 * it. The one-argument forms throw a RuntimeException when the parameter is absent. The default
 * forms fall back only when it is absent, so a present but malformed value still throws from the
 * parse. ActionExecute builds one client per request and stores it in ActionContext, where
 * ActionResult finds it to write or forward.
 */
package com.lansavel.action;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ActionClient
{

	/**
	 * Both fields are set once in the constructor and every helper delegates to them, so a client
	 * is tied to a single request.
	 */
	private HttpServletRequest httpServletRequest = null;
	private HttpServletResponse httpServletResponse = null;

	/**
	 * <p>
	 * servlet client, 作为此次远程请求的连续标识
	 * </p>
	 * 
	 * @param httpServletRequest
	 * @param httpServletResponse
	 */
	public ActionClient(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	{
		this.httpServletRequest = httpServletRequest;
		this.httpServletResponse = httpServletResponse;
	}

	public HttpServletRequest getHttpServletRequest()
	{
		return httpServletRequest;
	}

	public HttpServletResponse getHttpServletResponse()
	{
		return httpServletResponse;
	}

	public HttpSession getSession()
	{
		// The no-argument getSession creates a session if none exists yet.
		return httpServletRequest.getSession();
	}

	/**
	 * <p>
	 * 设置ServletRequest属性
	 * </p>
	 * 
	 * @param key
	 * @param obj
	 */
	public void setAttribute(String key, Object obj)
	{
		httpServletRequest.setAttribute(key, obj);
	}

	public Object getAttribute(String key)
	{
		return httpServletRequest.getAttribute(key);
	}

	public String getParamString(String paramName)
	{
		return httpServletRequest.getParameter(paramName);
	}

	public String getParamString(String paramName, String defaultVal)
	{
		String paramVal = getParamString(paramName);
		// Only null counts as missing: an empty parameter such as "?name=" returns "" rather than
		// the default.
		return paramVal == null ? defaultVal : paramVal;
	}

	public long getParamLong(String paramName)
	{
		String paramVal = httpServletRequest.getParameter(paramName);
		if (paramVal != null)
			return Long.parseLong(paramVal);

		throw new RuntimeException(paramName + " param formatLong error! ");
	}

	public long getParamLong(String paramName, long defaultVal)
	{
		String paramVal = httpServletRequest.getParameter(paramName);
		// Example: "?n=abc" throws NumberFormatException from parseLong; the default is used only
		// when n is absent.
		if (paramVal != null)
			return Long.parseLong(paramVal);

		return defaultVal;
	}

	public int getParamInt(String paramName)
	{
		String paramVal = httpServletRequest.getParameter(paramName);
		if (paramVal != null)
			return Integer.parseInt(paramVal);

		throw new RuntimeException(paramName + " param formatInt error! ");
	}

	public int getParamInt(String paramName, int defaultVal)
	{
		String paramVal = httpServletRequest.getParameter(paramName);
		if (paramVal != null)
			return Integer.parseInt(paramVal);

		return defaultVal;
	}

	public Date getParamDate(String paramName)
	{
		return getParamDate(paramName, "yyyy-MM-dd HH:mm:ss");
	}

	public Date getParamDate(String paramName, String format)
	{
		try
		{
			String paramVal = httpServletRequest.getParameter(paramName);
			if (paramVal != null)
			{
				// A new SimpleDateFormat is built on each call, since that class keeps mutable
				// parse state and cannot be shared across threads.
				return new SimpleDateFormat(format).parse(paramVal);
			}
		} catch (Exception e)
		{

		}
		// Reached both when the parameter is absent and when parsing fails, because the catch
		// discards the parse exception, so callers see one message for both cases.
		throw new RuntimeException(paramName + " param formatDate error! ");
	}

	public double getParamDouble(String paramName)
	{
		String paramVal = httpServletRequest.getParameter(paramName);
		if (paramVal != null)
			return Double.parseDouble(paramVal);

		throw new RuntimeException(paramName + " param formatDouble error! ");
	}

	public double getParamDouble(String paramName, double defaultVal)
	{
		String paramVal = httpServletRequest.getParameter(paramName);
		if (paramVal != null)
			return Double.parseDouble(paramVal);

		return defaultVal;
	}

	/**
	 * <p>
	 * 转发, 实现到各种页面
	 * </p>
	 * 
	 * @param path
	 */
	public void forward(String path) throws ServletException, IOException
	{
		// A servlet forward requires that the response is not yet committed, so call this before
		// write or flush.
		httpServletRequest.getRequestDispatcher(path).forward(httpServletRequest, httpServletResponse);
	}

	/**
	 * <p>
	 * 错误输出, 程序级别的错误, statusCode:500
	 * </p>
	 * 
	 * @param msg
	 */
	public void sendError(String msg) throws IOException
	{
		// Sends status 500 with msg; ActionExecute uses this to report every failed action.
		httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
	}

	public void sendError(int statusCode, String msg) throws IOException
	{
		httpServletResponse.sendError(statusCode, msg);
	}

	/**
	 * <p>
	 * 输出内容
	 * </p>
	 * 
	 * @param msg
	 */
	public void write(String msg) throws IOException
	{
		// Uses the character writer. A servlet response allows getWriter or getOutputStream but
		// not both, so do not mix this with write(byte[]) on one request.
		httpServletResponse.getWriter().write(msg);
	}

	public void write(byte[] byt) throws IOException
	{
		httpServletResponse.getOutputStream().write(byt);
	}

	public void flush() throws IOException
	{
		// Flushes only the writer; after write(byte[]) has used the output stream, this getWriter
		// call throws IllegalStateException.
		httpServletResponse.getWriter().flush();
	}

	public void setContentType(String type)
	{
		httpServletResponse.setContentType(type);
	}

	public void setCacheControlMaxAge(long maxAge)
	{
		httpServletResponse.setHeader("Expires", "Never expire");
		// max-age is in seconds, so 3600 lets clients cache the response for one hour.
		httpServletResponse.setHeader("Cache-Control", "max-age=" + maxAge);
	}

	public void setCacheControlNoCache()
	{
		// These combined directives make browsers and intermediate caches refetch on every
		// request.
		httpServletResponse.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
	}
}
