/*
 * Writes a List as a JSON array by index, writing Integer and Long items directly, other items
 * through JSONSerializer.write, and null items as null.
 */
package com.lansavel.json.serialize;

import java.util.List;

@SuppressWarnings("all")
public final
class ListSerializer implements ObjectSerializer {
	
	public static final ListSerializer instance = new ListSerializer();
	
	@Override
	public final void write(JSONSerializer serializer, Object object)
			throws Exception {
		
		SerializeWriter out = serializer
			.getWriter();
		
		if(object == null){
			return;
		}
		
		List list = (List) object;
		// i is the last index: items before it are each followed by a comma and the last by the
		// bracket, so size 3 gives i=2, loop j=0,1, then item 2 and ].
		int i = list.size() - 1;
		
		if(i == -1){
			out.write("[]");
			return ;
		}
		
		out.write('[');
		
		for(int j = 0; j < i; j ++){
			Object item = list.get(j);
			if(item == null){
				out.write("null,");
			}else{
				
				Class<?> clazz = item.getClass();
				if (clazz == Integer.class) {
					out.writeInt((Integer) item);
				} else if (clazz == Long.class) {
					out.writeLong((Long) item);
				} else {
					serializer.write(item);
				}
				
				out.write(',');
			}
		}
		
		Object item = list.get(i);
		if(item == null){
			out.write("null]");
		}else{
			
			Class<?> clazz = item.getClass();
			if (clazz == Integer.class) {
				out.writeInt((Integer) item);
			} else if (clazz == Long.class) {
				out.writeLong((Long) item);
			} else {
				serializer.write(item);
			}
			
			out.write(']');
		}
	}

}
