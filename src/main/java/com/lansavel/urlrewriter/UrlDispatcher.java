/*
 * UrlDispatcher holds a rewritten URI and sends the request there, by forward or by redirect.
 */
package com.lansavel.urlrewriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Title: UrlDispatcher.java
 * @Package com.lansavel.urlrewriter
 */
public class UrlDispatcher {
	
	private String uri = null;  //to url
	private int dispatcherType = 0;
	
	/**
	 * 构造器 to uri
	 */
	public UrlDispatcher(String uri,int dispatcherType){
		this.uri = uri;
		this.dispatcherType = dispatcherType;
	}
	
	//转发
	public void doDispatcher(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// A forward stays inside the container and keeps the same request; a redirect makes the
		// client issue a new request.
		if(this.dispatcherType == Rule.FORWARD){
			RequestDispatcher dis =  request.getRequestDispatcher(this.uri);
			dis.forward(request, response);
		}else if(this.dispatcherType == Rule.REDIRECT){
			response.sendRedirect(this.uri);
		}
	}
	
}
