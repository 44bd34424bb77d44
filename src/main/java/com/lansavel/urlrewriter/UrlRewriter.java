/*
 * UrlRewriter tries its rules in list order. The first rule that matches dispatches the request,
 * and no later rule is tried.
 */
package com.lansavel.urlrewriter;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlRewriter {
	
	private List<Rule> rules = null;
	
	public UrlRewriter(){}
	
	/**
	 * The list is stored as given and must be set before handle is called.
	 */
	public void setRules(List<Rule> rules){
		this.rules = rules;
	}
	
	/**
	 * boolean  true已经转发过了
	 */
	public boolean handle(HttpServletRequest request,HttpServletResponse response) throws Exception{
		String requestUri = request.getRequestURI();
		// The query string may be null; the rule then leaves the target unchanged.
		String queryString = request.getQueryString();
		
		for(Rule r : rules){
			UrlDispatcher dis =  r.matcherDispatcher(requestUri,queryString);
			
			if(dis != null) {
				dis.doDispatcher(request, response);
				return true;
			}
		}
		return false;
	}
	
}
