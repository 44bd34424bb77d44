/*
 * Unwraps a MapObject and writes its getMap result with the shared MapSerializer instance; a null
 * object writes nothing.
 */
package com.lansavel.json.serialize;

import com.lansavel.json.MapObject;

public class MapObjectSerializer implements ObjectSerializer {
	
	public static MapObjectSerializer instance = new MapObjectSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object)
			throws Exception {
		
		if(object == null){
			return;
		}
		
		MapSerializer.instance.write(serializer, ((MapObject) object)
				.getMap());
	}
	
}
