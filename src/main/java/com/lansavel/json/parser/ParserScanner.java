/*
 * Parses JSON text strictly into HashMaps, ArrayLists and String values, walking a char array with
 * cursor cp and current character ch, and throwing Exception("format error!") when a colon or
 * separator is missing. scan dispatches on the first non-whitespace character, and scanMap and
 * scanList recurse for nested brackets. Every scalar, quoted or not, becomes a String, so true or
 * 12 come back as text.
 */
package com.lansavel.json.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParserScanner {
	
	public static final char EOI = '\0';
	
	private int eoilen;
	private char buf[];
	private int cp;
	private char ch;
	private StringBuffer sb;
	
	public ParserScanner(String json){
		buf = json.toCharArray();
		// eoilen is the last valid index; the constructor reads buf[0], so an empty string throws
		// ArrayIndexOutOfBoundsException.
		eoilen = buf.length - 1;
		cp = 0;
		ch = buf[cp];
		sb = new StringBuffer();
	}
	
	public void close(){
		buf = null;
		sb = null;
	}
	
	private boolean isEOI(){
		return cp == eoilen;
	}
	
	private char next(){
		return ch = buf[++cp];
	}
	
	public Object scan() throws Exception{
		skipWhitespace();
		if(ch == '{'){
			return scanMap();
		}else if(ch == '['){
			return scanList();
		}else{
			throw new Exception("format error!");
		}
	}
	
	private Map<String, Object> scanMap() throws Exception{
		Map<String, Object> map = new HashMap<String, Object>();
		next();
		while(true){
			String key = null;
			Object value = null;
			skipWhitespace();
			if(ch == '}'){
				break;
			}
			if(ch == '\'' || ch == '"'){
				key = scanString(ch);
			}else{
				// scanStringWithoutQuote pre-increments cp before reading, so stepping back one
				// makes it start on the current character.
				cp --;
				key = this.scanStringWithoutQuote();
			}
			skipWhitespace();
			if(ch != ':'){
				throw new Exception("format error!");
			}
			next();
			
			skipWhitespace();
			if(ch == '\'' || ch == '"'){
				value = scanString(ch);
			}else if(ch == '{'){
				value = scanMap();
			}else if(ch == '['){
				value = scanList();
			}else{
				cp --;
				value = scanStringWithoutQuote();
			}
			
			map.put(key, value);
			
			skipWhitespace();
			if(ch == '}'){
				break;
			}
			if(ch != ','){
				throw new Exception("format error!");
			}
			if(!isEOI()) next();
		}
		// At the last index next is skipped, so a closing bracket that ends the input does not
		// read past the array; for {} (eoilen 1) the cursor stays at 1.
		if(!isEOI()) next();
		return map;
	}
	
	private List<Object> scanList() throws Exception{
		List<Object> list = new ArrayList<Object>();
		next();
		while(true){
			Object value = null;
			skipWhitespace();
			if(ch == ']'){
				break;
			}
			if(ch == '\'' || ch == '"'){
				value = scanString(ch);
			}else if(ch == '{'){
				value = scanMap();
			}else if(ch == '['){
				value = scanList();
			}else{
				cp --;
				value = scanStringWithoutQuote();
			}
			
			list.add(value);
			skipWhitespace();
			if(ch == ']'){
				break;
			}
			if(ch != ','){
				throw new Exception("format error!");
			}
			if(!isEOI()) next();
		}
		if(!isEOI()) next();
		return list;
	}
	
	private void resetSb(){
		sb = new StringBuffer();
	}
	
	private String scanString(char endch){
		resetSb();
		while(true){
			ch = buf[++cp];
			if(ch == endch){
				next();
				break;
			}
			if(ch == '\\'){
				
				// Decodes quote, backslash, f or F, r, n, slash, b and t escapes; any other
				// escape, including an escaped single quote, is kept with its backslash.
				ch = buf[++cp];
				switch(ch){
					case '"':
						sb.append('"');
					break;
					case '\\':
						sb.append('\\');
					break;
					case 'f':
					case 'F':
						sb.append('\f');
					break;
					case 'r':
						sb.append('\r');
					break;
					case 'n':
						sb.append('\n');
					break;
					case '/':
						sb.append('/');
					break;
					case 'b':
						sb.append('\b');
					break;
					case 't':
						sb.append('\t');
					break;
					default:
						sb.append('\\');
						sb.append(ch);
					break;
				}
			}else{
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private String scanStringWithoutQuote(){
		resetSb();
		while(true){
			ch = buf[++cp];
			// Stops at a space, tab, line break, comma, closing bracket or colon and leaves that
			// character in ch for the caller.
			if(ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n' || ch == ',' || ch == '}' ||
								ch == ']' || ch == ':'){
				break;
			}else{
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private void skipWhitespace(){
		while (ch == ' ' || ch == '\n' 
			 || ch == '\r' || ch == '\t'
			 || ch == '\f' || ch == '\b'){
			ch = buf[++cp];
			continue;
		}
	}
	
}
