/*
 * UrlRewriteFilter builds a fixed rule list once in init and hands each request to the rewriter. A
 * request goes on down the filter chain only when no rule matched or an exception was thrown.
 */
package com.lansavel.urlrewriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet Filter implementation class UrlRewriteFilter
 */
public class UrlRewriteFilter implements Filter {

	private UrlRewriter rewriter = null;
	
    public UrlRewriteFilter() {  
        
    }

	public void destroy() {
	   
	}

	public void init(FilterConfig fConfig) throws ServletException {
		try{
			List<Rule> rules = new ArrayList<Rule>();
			// For example, "/wop/item-42.jsp" is forwarded to "/action.do?act=item.query&id=42".
			Rule r1 = Rule.newInstance("^/wop/item-([0-9]+).jsp$", "/action.do?act=item.query&id=$1",Rule.FORWARD);
			
			rules.add(r1);
			
			this.rewriter = new UrlRewriter();
			this.rewriter.setRules(rules);			
		}catch(Exception e){
			// If building fails, rewriter stays null, so later requests fail in doFilter and fall
			// through to the chain.
			e.printStackTrace();
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		try{
			// A non-HTTP request fails this cast and takes the catch path to the chain.
			HttpServletRequest httpRequest = (HttpServletRequest)request;
			HttpServletResponse httpResponse = (HttpServletResponse)response;
			
			boolean rewritten = this.rewriter.handle(httpRequest, httpResponse);
			
			// When a rule already forwarded or redirected, the chain must not run again.
			if(!rewritten) chain.doFilter(request, response);
		}catch(Exception e){
			chain.doFilter(request, response);
		}
	}

}
