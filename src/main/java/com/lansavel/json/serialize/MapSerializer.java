/*
 * Writes a Map as a JSON object in iteration order, using each key's toString, or null for a null
 * key, as the field name, and skipping entries whose value is null.
 */
package com.lansavel.json.serialize;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

@SuppressWarnings("all")
public class MapSerializer implements ObjectSerializer {
	
	public static MapSerializer instance = new MapSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object) throws Exception {
		
		if(object == null){
			return ;
		}
		
		SerializeWriter out = serializer
			.getWriter();
		
		Map map = (Map) object;
		
		out.write('{');
		
		boolean written = false;
		
		Iterator<Entry<Object, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Entry entry = iter.next();
			Object value = entry.getValue();
			
			Object entryKey = entry.getKey();
			String key = entryKey == null ? "null" : entryKey.toString();

			if (value == null) {
				continue;
			}
			
			if(written){
				out.write(',');
			}
			
			out.writeFieldName(key);
			written = true;
			
			// Calls the looked-up writer directly instead of serializer.write, so an IOException
			// here is not wrapped in JSONException.
			serializer.getObjectWriter(value.getClass()).write(serializer, value);
		}
		
		out.write('}');
		
	}

}
