/*
 * Writes a bean as a JSON object from FieldMap.getFields of its runtime class, skipping fields not
 * marked serializable and fields whose value is null; the constructor ignores its argument.
 */
package com.lansavel.json.serialize;

import com.lansavel.json.utils.FieldInfo;
import com.lansavel.json.utils.FieldMap;

public class JavaBeanSerializer implements ObjectSerializer {
	
	public JavaBeanSerializer(Class<?> clazz){
	}
	
	@Override
	public void write(JSONSerializer serializer, Object object)
			throws Exception {
		
		SerializeWriter out = serializer
			.getWriter();
		
		if(object == null){
			return;
		}
		
		out.write('{');
		boolean written = false;
		
		for(FieldInfo field : FieldMap.getFields(object.getClass())){
			
			if(!field.isSerialize()){
				continue;
			}
			
			Object value = field.getPropertyValue(object);
			
			if(value == null){
				continue;
			}
			
			// written is set once a member is written, so commas fall only between written members.
			if(written){
				out.write(',');
			}
			
			String key = field.getName();
			out.writeFieldName(key);
			
			serializer.write(value);
			
			written = true;
		}
		
		out.write('}');
	}
	
}
