/*
 * Re-indents JSON text by copying it character by character into a StringBuilder, adding a newline
 * and tabs after each opening bracket and comma and before each closing bracket; text inside a
 * quoted string is copied as it is, a backslash together with the character after it, and only the
 * quote character that opened the string closes it. format loads the text into the shared chars
 * array from its start, and the recursive formatLevel reads it through next, which advances the
 * shared charindex. Each nested level is one deeper formatLevel call that returns at its closing
 * bracket, and any exception makes format return the input unchanged.
 */
package com.lansavel.json.parser;

public class JSONFormat {
	
	private char[] chars = null;
	private int charindex = 0;
	
	private char next(){
		if(chars.length > charindex){
			return chars[charindex ++];
		}
		return '\0';
	}
	
	private char charat(int i){
		if(i < 0){
			return '\0';
		}
		if(chars.length > i){
			return chars[i];
		}
		return '\0';
	}
	
	private char nextchar(){
		return charat(charindex);
	}
	
	private void skipwhite(){
		char ch = nextchar();
		while(ch == ' '){
			next();
			ch = nextchar();
		}
	}
	
	public String format(String json){
		try{
			StringBuilder fmt = new StringBuilder();
			chars = json.toCharArray();
			charindex = 0;
			formatLevel(fmt, 0);
			return fmt.toString();
		}catch(Exception e){}
		return json;
	}
	
	private void formatLevel(StringBuilder out, int depth){
		char stringopenquote = '\0';
		while(true){
			char ch = next();
			if(ch == '\0'){
				break;
			}else if(stringopenquote != '\0'){
				out.append(ch);
				if(ch == '\\'){
					out.append(next());
				}else if(ch == stringopenquote){
					stringopenquote = '\0';
				}
			}else if(ch == '\'' || ch == '"'){
				out.append(ch);
				stringopenquote = ch;
			}else if(ch == ':'){
				skipwhite();
				out.append(ch);
			}else if(ch == '{' || ch == '['){
				
				if(nextchar() == '}' || nextchar() == ']'){
					out.append(ch);
					ch = next();
					out.append(ch);
				}else{
					out.append(ch);
					out.append("\n");
					appendTabChar(out, depth + 1);
					formatLevel(out, depth + 1);
				}
				
			}else if(ch == '}' || ch == ']'){
				// Puts the closing bracket on a new line one tab shallower, then returns control
				// to the enclosing level.
				out.append("\n");
				appendTabChar(out, -- depth);
				out.append(ch);
				return;
			}else if(ch == ','){
				out.append(ch);
				out.append("\n");
				appendTabChar(out, depth);
			}else{
				out.append(ch);
			}
		}
	}
	
	private void appendTabChar(StringBuilder out,int len){
		for(int i = 0;i < len;i ++){
			out.append('\t');
		}
	}
	
}
