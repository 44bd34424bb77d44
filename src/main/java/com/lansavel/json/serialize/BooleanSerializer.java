/*
 * Writes a Boolean as the bare literal true or false; a null object writes nothing, since casting
 * null succeeds.
 */
package com.lansavel.json.serialize;

public class BooleanSerializer implements ObjectSerializer {
	
	public static final BooleanSerializer instance = new BooleanSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object)
			throws Exception {
		SerializeWriter out = serializer
			.getWriter();
		
		Boolean value = (Boolean) object;
		
		if(value == null){
			return ;
		}
		
		if(value){
			out.write("true");
		}else{
			out.write("false");
		}
	}

}
