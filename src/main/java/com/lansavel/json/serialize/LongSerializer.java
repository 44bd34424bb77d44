/*
 * Writes a Long via writeLong; any other Number throws ClassCastException and null throws
 * NullPointerException on unboxing.
 */
package com.lansavel.json.serialize;

public class LongSerializer implements ObjectSerializer {
	
	public static LongSerializer instance = new LongSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object)
			throws Exception {
		
		SerializeWriter serializeWriter = serializer.getWriter();
		serializeWriter.writeLong((Long) object);
		
	}

}
