/*
 * Rule pairs a case-insensitive source pattern with a target template and a dispatch type.
 * matcherDispatcher searches the request URI, substitutes captured groups into the target, and
 * appends the incoming query string, returning null when nothing matches.
 */
package com.lansavel.urlrewriter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Title: Rule.java
 * @Package com.lansavel.urlrewriter
 */
public class Rule {

	public final static int FORWARD = 1;
	public final static int REDIRECT = 2;

	private Pattern fromPattern = null;   //from url
	private Pattern toPattern = null;
	private String to = null;			//to url
	private int dispatcherType = 0;		//转发类型

	public Rule(){}

	public static Rule newInstance(String from,String to,int dispatcherType) throws Exception{
		Rule r = new Rule();
		r.fromPattern = Pattern.compile(from, Pattern.CASE_INSENSITIVE);
		// Finds $ followed by exactly one digit, unless a backslash precedes it, so only $0 to $9
		// are placeholders.
		r.toPattern = Pattern.compile("(?<!\\\\)\\$([0-9])",Pattern.CASE_INSENSITIVE);
		r.to = to;
		r.dispatcherType = dispatcherType;
		return r;
	}
		  
	public UrlDispatcher matcherDispatcher(String requestUri,String queryString) throws Exception{
		Matcher fromMatcher = this.fromPattern.matcher(requestUri);
		// find() matches anywhere in the URI unless the pattern is anchored.
		if(!fromMatcher.find()) return null;
		
		//匹配
		StringBuffer dispatcherBuffer = new StringBuffer();
		Matcher toMatcher = this.toPattern.matcher(to);
		while(toMatcher.find()){
			// With from "^/wop/item-([0-9]+).jsp$" and URI "/wop/item-42.jsp", group 1 is "42", so
			// "...&id=$1" becomes "...&id=42".
			int groupNo = Integer.parseInt(toMatcher.group(1));
			// A placeholder for a group the pattern lacks expands to an empty string.
			if(groupNo>fromMatcher.groupCount()) {
				toMatcher.appendReplacement(dispatcherBuffer,"");
			}else{
				String group = fromMatcher.group(groupNo);
				toMatcher.appendReplacement(dispatcherBuffer,group);
			}
		}
		toMatcher.appendTail(dispatcherBuffer);
		
		// If everything expanded to nothing (e.g. to is "$5" with one group), the raw target text
		// is used.
		if(dispatcherBuffer.length()==0)  dispatcherBuffer.append(to);
		
		String uri = this.appendQueryString(dispatcherBuffer,queryString);
		
		return new UrlDispatcher(uri,this.dispatcherType);
	}
	
	private String appendQueryString(StringBuffer uriBuffer,String queryString){
		if(queryString == null || queryString.length() == 0) return uriBuffer.toString();
		// A '?' after position 0 means the target has its own query, so "x=1" becomes
		// "...&id=42&x=1".
		if(uriBuffer.indexOf("?") > 0) uriBuffer.append("&").append(queryString);
		else uriBuffer.append("?").append(queryString);
		
		return uriBuffer.toString();
	}

}
