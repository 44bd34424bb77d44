/*
 * Writes an Object[] as a JSON array, writing null for null elements and sending each other
 * element back through JSONSerializer.write; a null array writes nothing and an empty one writes
 * [].
 */
package com.lansavel.json.serialize;

public class ArraySerializer implements ObjectSerializer {

	@Override
	public final void write(JSONSerializer serializer, Object object) throws Exception {
		SerializeWriter out = serializer
			.getWriter();
		
		if(object == null){
			return;
		}
		
		Object[] array = ((Object[]) object);
		int len = array.length;
		if(len == 0){
			out.write("[]");
			return ;
		}
		out.write('[');
		
		for(int i = 0;i < len;i ++){
			
			if(i > 0){
				out.write(',');
			}
			
			Object element = array[i];
			
			if(element == null){
				out.write("null");
			}else{
				serializer.write(element);
			}
		}
		
		out.write(']');
		
	}

}
