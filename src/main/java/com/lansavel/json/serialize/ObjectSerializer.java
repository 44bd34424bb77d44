/*
 * Implemented by each type-specific writer; nested values go back through serializer.
 */
package com.lansavel.json.serialize;

public interface ObjectSerializer {
	
	void write(JSONSerializer serializer, Object object) throws Exception;
	
}
