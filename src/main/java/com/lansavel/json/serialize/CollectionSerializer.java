/*
 * Writes any Collection as a JSON array in iteration order, writing Integer and Long elements
 * directly, null elements as null, and sending the rest through JSONSerializer.write.
 */
package com.lansavel.json.serialize;

import java.util.Collection;

public class CollectionSerializer implements ObjectSerializer {
	
	public static final CollectionSerializer instance = new CollectionSerializer();
	
	@Override
	public void write(JSONSerializer serializer, Object object)
			throws Exception {
		
		SerializeWriter out = serializer
			.getWriter();
		
		if(object == null){
			return;
		}
		
		@SuppressWarnings("rawtypes")
		Collection collect = (Collection) object;
		
		out.write('[');
		
		boolean first = true;
		
		for(Object obj : collect){
			
			if(first){
				first = false;
			}else{
				out.write(',');
			}
			
			if(obj == null){
				out.write("null");
				continue;
			}
			
			Class<?> clazz = obj.getClass();
			if(clazz.equals(Integer.class)){
				out.writeInt((Integer)obj);
			} else if (clazz.equals(Long.class)) {
				out.writeLong((Long) obj);
			} else {
				serializer.write(obj);
			}
		}
		
		out.write(']');
	}

}
