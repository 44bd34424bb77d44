/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss in the default time zone and writes it via writeString;
 * null writes nothing. A new formatter per call avoids sharing one SimpleDateFormat across
 * threads.
 */
package com.lansavel.json.serialize;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer implements ObjectSerializer {
	
	public static final DateSerializer instance = new DateSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object)
			throws Exception {
		
		SerializeWriter out = serializer
			.getWriter();
		
		if(object == null){
			return ;
		}
		
		Date date = (Date) object;
		
		String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

		out.writeString(text);
	}

}
