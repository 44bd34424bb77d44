/*
 * Wraps a List, usually one that a parser made, and casts its elements through TypeUtils.
 */
package com.lansavel.json;

import com.lansavel.json.utils.TypeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ListObject {
	
	private List<Object> list = null;
	
	public ListObject(List<?> list){
		this.list = (List<Object>) list;
	}
	
	public List<Object> getList(){
		return list;
	}
	
	public <T> List<T> toList(Class<T> clazz){
		List<T> result = new ArrayList<T>(list.size());
		for(Object item : list){
			result.add(TypeUtils.cast(item, clazz));
		}
		return result;
	}
	
	/**
	 * Element i cast to types[i]; a missing element is null.
	 */
	public Object[] toArray(Type[] types){
		Object[] args = new Object[types.length];
		for(int i = 0; i < types.length && i < list.size(); i ++){
			args[i] = TypeUtils.cast(list.get(i), types[i]);
		}
		return args;
	}
	
}
