/*
 * Writes a BigDecimal unquoted using its toString, which can produce exponent notation such as
 * 1E+3; a null object writes nothing.
 */
package com.lansavel.json.serialize;

import java.math.BigDecimal;

public class BigDecimalSerializer implements ObjectSerializer {

	public static final BigDecimalSerializer instance = new BigDecimalSerializer();
	
	@Override
	public void write(JSONSerializer serializer, Object object) throws Exception {
		
		SerializeWriter out = serializer
			.getWriter();
		if(object == null){
			return;
		}
		
		BigDecimal decimal = (BigDecimal) object;
		out.write(decimal.toString());
	}

}
