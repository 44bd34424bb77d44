/*
 * Wraps a Map<String,Object>, usually one that a parser made, and reads its values typed through
 * TypeUtils; parsed scalars are Strings. A missing key reads as null, or 0 for the number getters.
 */
package com.lansavel.json;

import com.lansavel.json.utils.TypeUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MapObject {
	
	private Map<String, Object> map = null;
	
	/**
	 * The default backing map is a HashMap, so key order is not kept.
	 */
	public MapObject(){
		this(new HashMap<String, Object>());
	}
	
	@SuppressWarnings("rawtypes")
	public MapObject(Map map){
		// The given map is wrapped, not copied, so put and get act on the caller's map.
		this.map = map;
	}
	
	public Object put(String key, Object value){
		return map.put(key, value);
	}
	
	public Object get(String key){
		return map.get(key);
	}
	
	public Map<String, Object> getMap(){
		return map;
	}
	
	/**
	 * A nested MapObject is unwrapped; a missing key gives null, and a value that is not a Map
	 * throws ClassCastException.
	 */
	public Map<String, Object> getMap(String key){
		Object value = get(key);
		if(value instanceof MapObject){
			return ((MapObject) value).getMap();
		}
		return (Map<String, Object>) value;
	}
	
	public <T> Map<String, T> getMap(String key, Class<T> clazz){
		Map<String, Object> value = getMap(key);
		// A missing key gives null; otherwise each value is cast to clazz into a new HashMap.
		return value == null ? null : new MapObject(value).toMap(clazz);
	}
	
	public <T> Map<String, T> toMap(Class<T> clazz){
		Map<String, T> result = new HashMap<String, T>();
		for(Map.Entry<String, Object> entry : map.entrySet()){
			result.put(entry.getKey(), TypeUtils.cast(entry.getValue(), clazz));
		}
		return result;
	}
	
	public MapObject getMapObject(String key){
		Map<String, Object> value = getMap(key);
		return value == null ? null : new MapObject(value);
	}
	
	public ListObject getListObject(String key){
		Object value = get(key);
		// A null value or an existing ListObject is returned as is; a plain List is wrapped, and
		// any other value throws ClassCastException.
		if(value == null || value instanceof ListObject){
			return (ListObject) value;
		}
		return new ListObject((List<?>) value);
	}
	
	public String getString(String key){
		Object value = get(key);
		return value == null ? null : value.toString();
	}
	
	public short getShortValue(String key){
		Short value = TypeUtils.castToShort(get(key));
		// A missing key gives 0, while present text that does not parse, such as "abc", throws
		// NumberFormatException.
		return value == null ? 0 : value;
	}
	
	public int getIntValue(String key){
		Integer value = TypeUtils.castToInt(get(key));
		return value == null ? 0 : value;
	}
	
	public long getLongValue(String key){
		Long value = TypeUtils.castToLong(get(key));
		return value == null ? 0 : value;
	}
	
	public float getFloatValue(String key){
		Float value = TypeUtils.castToFloat(get(key));
		return value == null ? 0 : value;
	}
	
	public double getDoubleValue(String key){
		Double value = TypeUtils.castToDouble(get(key));
		return value == null ? 0 : value;
	}
	
	public Date getDate(String key){
		return TypeUtils.castToDate(get(key));
	}
	
	public <T> T getObject(String key, Class<T> clazz){
		return TypeUtils.cast(get(key), clazz);
	}
	
	public <T> T toObject(Class<T> clazz){
		// Builds the bean from the whole map, matching keys to field names.
		return TypeUtils.castToJavaBean(map, clazz);
	}
	
	/**
	 * The value under each name, cast to the type at the same index.
	 */
	public Object[] toArray(String[] names, Type[] types){
		Object[] args = new Object[types.length];
		for(int i = 0; i < types.length; i ++){
			// A null name leaves null in that slot; names needs at least as many entries as types.
			// For example, names {"id", null} with types {long.class, String.class} gives {the
			// "id" value as a Long, null}.
			args[i] = names[i] == null ? null : TypeUtils.cast(get(names[i]), types[i]);
		}
		return args;
	}
	
	public String toJSONString(){
		// Serialization goes through JSON, where SerializeConfig picks the MapObject serializer
		// for this class.
		return JSON.toJSONString(this);
	}
	
}
