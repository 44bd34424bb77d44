/*
 * Writes any Number as an int via intValue, so 3.9 is written as 3; a null object throws
 * NullPointerException.
 */
package com.lansavel.json.serialize;

public class IntegerSerializer implements ObjectSerializer {
	
	public static IntegerSerializer instance = new IntegerSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object)
			throws Exception {
		SerializeWriter serializeWriter = serializer.getWriter();
		serializeWriter.writeInt(((Number) object).intValue());
	}

}
