/*
 * Entry points: toJSONString writes a value through JSONSerializer with the shared SerializeConfig,
 * and parseMapObject reads an object text with the strict ParserScanner into a MapObject.
 */
package com.lansavel.json;

import com.lansavel.json.parser.ParserScanner;
import com.lansavel.json.serialize.JSONSerializer;
import com.lansavel.json.serialize.SerializeConfig;
import com.lansavel.json.serialize.SerializeWriter;

import java.util.Map;

public class JSON {
	
	private static final SerializeConfig config = new SerializeConfig();
	
	public static String toJSONString(Object object){
		SerializeWriter out = new SerializeWriter();
		try{
			new JSONSerializer(out, config).write(object);
		}catch(JSONException e){
			throw e;
		}catch(Exception e){
			throw new JSONException(e.getMessage(), e);
		}
		return out.toString();
	}
	
	@SuppressWarnings("unchecked")
	public static MapObject parseMapObject(String text){
		try{
			return new MapObject((Map<String, Object>) new ParserScanner(text).scan());
		}catch(Exception e){
			throw new JSONException(e.getMessage(), e);
		}
	}
	
}
