/*
 * Writes a BigInteger unquoted as its decimal toString, so values beyond long range keep every
 * digit; a null object writes nothing.
 */
package com.lansavel.json.serialize;

import java.io.IOException;
import java.math.BigInteger;

public class BigIntegerSerializer implements ObjectSerializer {

	public static final BigIntegerSerializer instance = new BigIntegerSerializer();
	
	@Override
	public void write(JSONSerializer serializer, Object object) throws IOException {
		
		SerializeWriter out = serializer.getWriter();
		
		if(object == null){
			return;
		}
		
		BigInteger integer = (BigInteger) object;
		
		out.write(integer.toString());
		
	}

}
