/*
 * Turns JSON-like text into nested HashMaps, ArrayLists and Strings by scanning it with one
 * cursor, stream_index. Each public entry point stores the text and resets the cursor; the private
 * readers pull characters through read and recurse into readMap and readList for nested brackets.
 * Every scalar comes back as a String, and readBufferEndWithCharset leaves each token in the
 * shared readBuffer, which callers copy out before reading the next one. End of text reads as
 * '\0', and each reader then returns what it has built.
 */
package com.lansavel.json.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class JSONParser{
	
	private String stream = null;
	private int stream_len = 0;
	private int stream_index = 0;
	private StringBuffer readBuffer = null;
	
	public void close(){}
	
	private char read(){
		if(stream_index >= stream_len){
			return '\0';
		}
		return stream.charAt(stream_index ++);
	}
	
	/**
	 * Steps the cursor back one character, so that c, the character just read, is read again.
	 */
	private void unread(int c){
		stream_index --;
	}
	
	public Object parser(String streams){
		stream = streams;
		stream_len = stream.length();
		stream_index = 0;
		// The first non-space character only picks map or list; stepping back lets that reader see
		// the bracket again. Any other start returns null.
		char begin = readNextCharset(true);
		if(begin == '{'){
			unread(begin);
			return parserToMap();
		}else if(begin == '['){
			unread(begin);
			return parserToList();
		}
		return null;
	}
	
	public Map<String, Object> parserToMap(String streams){
		stream = streams;
		stream_len = stream.length();
		stream_index = 0;
		return parserToMap();
	}
	
	private Map<String, Object> parserToMap(){
		char begin = readNextCharset(true);
		if(begin == '{'){
			return readMap();
		}
		return null;
	}
	
	public List<Object> parserToList(String streams){
		stream = streams;
		stream_len = stream.length();
		stream_index = 0;
		return parserToList();
	}
	
	private List<Object> parserToList(){
		char begin = readNextCharset(true);
		if(begin == '['){
			return readList();
		}
		return new ArrayList<Object>();
	}
	
	private Map<String, Object> readMap(){
		Map<String, Object> _map = new HashMap<String, Object>();
		String k = null;
		Object o = null;
		while(true){
			k = null;
			o = null;
			char bin = readNextCharset(true);
			if(bin == '\0'){
				break;
			}else if(bin == '}'){
				break;
			}else if(bin == '"'){
				bin = readBufferEndWithCharset(false, true, '"', '\0');
				if(bin == '\0'){
					break;
				}
				k = readBuffer.toString();
				readNextCharset(true);
				
			}else{
				// Unquoted key: step back onto its first character and read up to the colon; with
				// skip true, spaces in the token are kept.
				unread(bin);
				bin = readBufferEndWithCharset(false, true, ':', '\0');
				if(bin == '\0'){
					break;
				}
				k = readBuffer.toString();
			}
			
			bin = readNextCharset(true);
			if(bin == '{'){
				o = readMap();
			}else if(bin == '['){
				o = readList();
			}else if(bin == '"'){
				
				bin = readBufferEndWithCharset(false, true, '"', '\0');
				if(bin == '\0'){
					break;
				}
				o = readBuffer.toString();
				
			}else if(bin == '\''){
				bin = readBufferEndWithCharset(false, true, '\'', '\0');
				if(bin == '\0'){
					break;
				}
				o = readBuffer.toString();
			}else{
				unread(bin);
				// Reads an unquoted value up to ',' or '}' and pushes the terminator back. For
				// {"a":1} it reads 1, steps back, and the next read gets } and ends the loop.
				bin = readBufferEndWithCharset(true, true, ',', '}');
				if(bin == '\0'){
					break;
				}
				o = readBuffer.toString();
			}
			
			// Drops pairs with an empty key or a value equal to the string null, quoted or not;
			// readList keeps such values.
			if(k != null && !"".equals(k) 
					&& o != null && !"null".equals(o)){
				_map.put(k, o);
			}
			bin = readNextCharset(true);
			if(bin != ','){
				break;
			}
		}
		return _map;
	}
	
	private List<Object> readList(){
		List<Object> list = new ArrayList<Object>();
		Object o = null;
		while(true){
			o = null;
			char bin = readNextCharset(true);
			if(bin == '\0'){
				break;
			}else if(bin == ']'){
				break;
			}else if(bin == '{'){
				o = readMap();
			}else if(bin == '['){
				o = readList();
			}else if(bin == '"'){
				bin = readBufferEndWithCharset(false, true, '"', '\0');
				if(bin == '\0'){
					break;
				}
				o = readBuffer.toString();
			}else{
				unread(bin);
				bin = readBufferEndWithCharset(true, true, ',', ']');
				if(bin == '\0'){
					break;
				}
				o = readBuffer.toString();
			}
			if(o != null){
				list.add(o);
			}
			bin = readNextCharset(true);
			if(bin != ','){
				break;
			}
		}
		return list;
	}
	
	/**
	 * Skips spaces, tabs and line breaks.
	 */
	private char readNextCharset(boolean skip){
		while(true){
			char bin = read();
			if(bin == '\0'){
				return '\0';
			}else if((bin == ' ' || bin == '\t' || bin == '\r' || bin == '\n') && skip){
				continue;
			}
			return bin;
		}
	}
	
	/**
	 * Fills a fresh readBuffer until end1 or end2 ('\0' disables one) and returns that terminator,
	 * which is not stored, or '\0' at end of text. Escaped quote, backslash, r, t and n are
	 * decoded; other escapes keep their backslash.
	 */
	private char readBufferEndWithCharset(boolean unread, boolean skip, char end1, char end2){
		readBuffer = new StringBuffer();
		char oldBin = '\0';
		while(true){
			char bin = read();
			if(bin == '\0'){
				return bin;
			}else if(bin == '"' && oldBin == '\\'){
				readBuffer.append(bin);
				continue;
			}else if(bin == '\'' && oldBin == '\\'){
				readBuffer.append(bin);
				continue;
			}else if(bin == '\\'){
				char next = read();
				if(next == '"'){
					readBuffer.append(next);
				}else if(next == '\\'){
					readBuffer.append(next);
				}else if(next == 'r'){
					readBuffer.append('\r');
				}else if(next == 't'){
					readBuffer.append('\t');
				}else if(next == 'n'){
					readBuffer.append('\n');
				}else {
					readBuffer.append(bin);
					readBuffer.append(next);
				}
				continue;
			}
			/* 
			 * 某种字符时，跳出循环
			*/
			if(end1 != '\0' && end1 == bin){
				if(unread){
					unread(bin);
				}
				return bin;
			}else if(end2 != '\0' && end2 == bin){
				if(unread){
					unread(bin);
				}
				return bin;
			}
			
			if(bin == ' ' && !skip){
				continue;
			}
			// an unquoted value (unread) ends before the tabs and line breaks that formatting adds
			if(unread && (bin == '\t' || bin == '\r' || bin == '\n')){
				continue;
			}
			oldBin = bin;
			readBuffer.append(bin);
		}
	}
	
}
