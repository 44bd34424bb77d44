/*
 * Holds the output writer and the SerializeConfig; write looks up the ObjectSerializer for an
 * object's runtime class and passes itself along so nested values reuse the same writer.
 */
package com.lansavel.json.serialize;

import com.lansavel.json.JSONException;

import java.io.IOException;

public class JSONSerializer {
	
	private SerializeWriter out = null;
	
	private SerializeConfig config = null;
	
	public JSONSerializer(SerializeWriter out, SerializeConfig config){
		this.out = out;
		this.config = config;
	}
	
	public SerializeWriter getWriter(){
		return out;
	}
	
	public ObjectSerializer getObjectWriter(Class<?> clazz){
		return config.get(clazz);
	}
	
	public void write(Object object) throws Exception{
		try{
			if(object == null){
				return ;
			}
			getObjectWriter(object.getClass()).write(this, object);
		}catch(IOException e){
			throw new JSONException(e.getMessage(), e);
		}
	}
	
	@Override
	public String toString(){
		return out.toString();
	}
	
}
