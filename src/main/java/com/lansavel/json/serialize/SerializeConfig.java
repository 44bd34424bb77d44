/*
 * Picks the ObjectSerializer for a runtime class and caches it per class: text types are written
 * through writeString, Double and Float as plain numbers, and any other class as a bean.
 */
package com.lansavel.json.serialize;

import com.lansavel.json.ListObject;
import com.lansavel.json.MapObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerializeConfig {
	
	/**
	 * Text types are quoted and escaped through writeString; an enum is written by its toString.
	 */
	private static final ObjectSerializer TEXT = (serializer, object) -> serializer.getWriter().writeString(object.toString());
	
	/**
	 * Written unquoted from toString, so 2.5 becomes 2.5.
	 */
	private static final ObjectSerializer NUMBER = (serializer, object) -> serializer.getWriter().write(object.toString());
	
	private static final ArraySerializer ARRAY = new ArraySerializer();
	
	/**
	 * The cache belongs to each config instance and is safe for concurrent reads and writes.
	 */
	private final Map<Class<?>, ObjectSerializer> serializers = new ConcurrentHashMap<Class<?>, ObjectSerializer>();
	
	public ObjectSerializer get(Class<?> clazz){
		// Two threads that miss at once may each create a serializer; the later put replaces the
		// earlier one.
		ObjectSerializer serializer = serializers.get(clazz);
		if(serializer == null){
			serializer = create(clazz);
			serializers.put(clazz, serializer);
		}
		return serializer;
	}
	
	private ObjectSerializer create(Class<?> clazz){
		// Order matters here: MapObject and ListObject are tested before Map and List, and List
		// before Collection, so an ArrayList gets ListSerializer while a HashSet gets
		// CollectionSerializer.
		if(MapObject.class.isAssignableFrom(clazz)){
			return MapObjectSerializer.instance;
		}else if(ListObject.class.isAssignableFrom(clazz)){
			return ListObjectSerializer.instance;
		}else if(Map.class.isAssignableFrom(clazz)){
			return MapSerializer.instance;
		}else if(List.class.isAssignableFrom(clazz)){
			return ListSerializer.instance;
		}else if(Collection.class.isAssignableFrom(clazz)){
			return CollectionSerializer.instance;
		}else if(Object[].class.isAssignableFrom(clazz)){
			return ARRAY;
		}else if(Date.class.isAssignableFrom(clazz)){
			return DateSerializer.instance;
		}else if(clazz == Integer.class || clazz == Short.class || clazz == Byte.class){
			return IntegerSerializer.instance;
		}else if(clazz == Long.class){
			return LongSerializer.instance;
		}else if(clazz == BigDecimal.class){
			return BigDecimalSerializer.instance;
		}else if(clazz == BigInteger.class){
			return BigIntegerSerializer.instance;
		}else if(clazz == Boolean.class){
			return BooleanSerializer.instance;
		}else if(clazz == String.class || clazz == Character.class || Enum.class.isAssignableFrom(clazz)){
			return TEXT;
		}else if(clazz == Double.class || clazz == Float.class){
			return NUMBER;
		}
		// Every class not matched above, including Number types such as AtomicLong, is written as
		// a bean.
		return new JavaBeanSerializer(clazz);
	}
	
}
