/*
 * Casts parsed values (Strings, Maps, Lists) and Java values to the types that callers ask for:
 * numbers and booleans from a Number or its text, dates from a Date, epoch milliseconds or the
 * yyyy-MM-dd HH:mm:ss text, beans from maps, and generic List and Map types element by element.
 */
package com.lansavel.json.utils;

import com.lansavel.json.JSONException;
import com.lansavel.json.ListObject;
import com.lansavel.json.MapObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TypeUtils {
	
	/**
	 * Trims surrounding whitespace; null stays null.
	 */
	private static String text(Object value){
		return value == null ? null : value.toString().trim();
	}
	
	/**
	 * A Number is true when its int value is nonzero, so 2 is true and 0.5 is false. Text is
	 * case-insensitive "true" or "1" for true and "false" or "0" for false; anything else, such as
	 * "yes", throws.
	 */
	public static Boolean castToBoolean(Object value){
		if(value == null || value instanceof Boolean){
			return (Boolean) value;
		}
		if(value instanceof Number){
			return ((Number) value).intValue() != 0;
		}
		String text = text(value);
		if("true".equalsIgnoreCase(text) || "1".equals(text)){
			return Boolean.TRUE;
		}
		if("false".equalsIgnoreCase(text) || "0".equals(text)){
			return Boolean.FALSE;
		}
		throw new JSONException("can not cast to boolean, value : " + text, null);
	}
	
	public static Byte castToByte(Object value){
		if(value == null) return null;
		// A Number narrows as a Java primitive cast does, so 300 becomes 44. Text must parse
		// whole, so "300" and "1.0" throw NumberFormatException.
		return value instanceof Number ? ((Number) value).byteValue() : Byte.parseByte(text(value));
	}
	
	public static Short castToShort(Object value){
		if(value == null) return null;
		return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(text(value));
	}
	
	/**
	 * A Number truncates, so 3.9 becomes 3, and text is trimmed first, so " 7 " becomes 7.
	 */
	public static Integer castToInt(Object value){
		if(value == null) return null;
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text(value));
	}
	
	public static Long castToLong(Object value){
		if(value == null) return null;
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text(value));
	}
	
	public static Float castToFloat(Object value){
		if(value == null) return null;
		return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text(value));
	}
	
	public static Double castToDouble(Object value){
		if(value == null) return null;
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text(value));
	}
	
	public static Date castToDate(Object value){
		if(value == null || value instanceof Date){
			return (Date) value;
		}
		if(value instanceof Number){
			return new Date(((Number) value).longValue());
		}
		String text = text(value);
		// All-digit text, optionally negative, is read as epoch milliseconds, so "1000" is one
		// second after the epoch.
		if(text.matches("-?[0-9]+")){
			return new Date(Long.parseLong(text));
		}
		try{
			// Other text must match the pattern in the default time zone; a new formatter per call
			// keeps calls from sharing parser state.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		}catch(Exception e){
			throw new JSONException("can not cast to Date, value : " + text, e);
		}
	}
	
	public static <T> T castToJavaBean(Object value, Class<T> clazz){
		// A value that is already an instance of clazz is returned unconverted.
		if(value == null || clazz.isInstance(value)){
			return (T) value;
		}
		if(value instanceof MapObject){
			value = ((MapObject) value).getMap();
		}
		if(!(value instanceof Map)){
			throw new JSONException("can not cast to " + clazz.getName() + ", value : " + value, null);
		}
		Map<String, Object> map = (Map<String, Object>) value;
		try{
			// The class needs a no-argument constructor; setAccessible lets a private one work.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T bean = constructor.newInstance();
			for(FieldInfo field : FieldMap.getFields(clazz)){
				Object item = map.get(field.getName());
				// A key that is absent, or maps to null, leaves the field at its default; keys
				// must match field names as the map's get resolves them.
				if(item != null){
					// The cast uses the field's generic type, so a List<Long> field gets its
					// elements converted one by one.
					field.setPropertyValue(bean, cast(item, field.getGenericType()));
				}
			}
			return bean;
		}catch(JSONException e){
			throw e;
		}catch(Exception e){
			throw new JSONException("can not cast to " + clazz.getName(), e);
		}
	}
	
	public static Object cast(Object value, Type type){
		if(type instanceof Class){
			return cast(value, (Class<?>) type);
		}
		// A null value is returned as is, and so is any type that is neither a Class nor a
		// ParameterizedType, such as a type variable.
		if(value == null || !(type instanceof ParameterizedType)){
			return value;
		}
		ParameterizedType ptype = (ParameterizedType) type;
		Class<?> raw = (Class<?>) ptype.getRawType();
		Type[] args = ptype.getActualTypeArguments();
		if(value instanceof ListObject){
			value = ((ListObject) value).getList();
		}else if(value instanceof MapObject){
			value = ((MapObject) value).getMap();
		}
		// Elements are cast to the first type argument and collected into a new ArrayList, so
		// ["1", "2"] for List<Integer> gives [1, 2].
		if(Collection.class.isAssignableFrom(raw) && value instanceof Collection){
			List<Object> list = new ArrayList<Object>();
			for(Object item : (Collection<?>) value){
				list.add(cast(item, args[0]));
			}
			return list;
		}
		if(Map.class.isAssignableFrom(raw) && value instanceof Map){
			Map<Object, Object> map = new HashMap<Object, Object>();
			for(Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()){
				// Keys are kept as they are; each value is cast to the second type argument.
				map.put(entry.getKey(), cast(entry.getValue(), args[1]));
			}
			return map;
		}
		// When the value's shape does not match the raw type, the raw class alone decides the
		// cast.
		return cast(value, raw);
	}
	
	public static <T> T cast(Object value, Class<T> clazz){
		// isInstance is false for primitive classes, so int.class always goes through castToInt
		// and yields a boxed Integer; null returns null even for a primitive class.
		if(value == null || clazz.isInstance(value)){
			return (T) value;
		}
		if(value instanceof MapObject){
			return cast(((MapObject) value).getMap(), clazz);
		}
		if(value instanceof ListObject){
			return cast(((ListObject) value).getList(), clazz);
		}
		Object result;
		if(clazz == String.class){
			result = value.toString();
		}else if(clazz == boolean.class || clazz == Boolean.class){
			result = castToBoolean(value);
		}else if(clazz == byte.class || clazz == Byte.class){
			result = castToByte(value);
		}else if(clazz == short.class || clazz == Short.class){
			result = castToShort(value);
		}else if(clazz == int.class || clazz == Integer.class){
			result = castToInt(value);
		}else if(clazz == long.class || clazz == Long.class){
			result = castToLong(value);
		}else if(clazz == float.class || clazz == Float.class){
			result = castToFloat(value);
		}else if(clazz == double.class || clazz == Double.class){
			result = castToDouble(value);
		}else if(clazz == char.class || clazz == Character.class){
			// Takes the first character of the trimmed text, so empty or blank text throws
			// StringIndexOutOfBoundsException.
			result = text(value).charAt(0);
		}else if(clazz == BigDecimal.class){
			result = new BigDecimal(text(value));
		}else if(clazz == BigInteger.class){
			result = new BigInteger(text(value));
		}else if(clazz == Date.class){
			result = castToDate(value);
		}else{
			// Any other class is treated as a bean and needs a Map or MapObject value.
			return castToJavaBean(value, clazz);
		}
		return (T) result;
	}
	
}
