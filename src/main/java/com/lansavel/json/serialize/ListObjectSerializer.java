/*
 * Unwraps a ListObject and writes its getList result with the shared ListSerializer, so both give
 * the same array text; null writes nothing.
 */
package com.lansavel.json.serialize;

import com.lansavel.json.ListObject;

@SuppressWarnings("all")
public final
class ListObjectSerializer implements ObjectSerializer {

	public static final ListObjectSerializer instance = new ListObjectSerializer();
	
	@Override
	public final void write(JSONSerializer serializer, Object object) throws Exception {
		
		if(object == null){
			return;
		}
		
		ListSerializer.instance.write(serializer, ((ListObject) object)
			.getList());
		
	}

}
