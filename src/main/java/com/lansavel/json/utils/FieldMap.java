/*
 * Caches the FieldInfo of each class's instance fields, its superclasses' first.
 */
package com.lansavel.json.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FieldMap {
	
	private static final Map<Class<?>, FieldInfo[]> cache = new ConcurrentHashMap<Class<?>, FieldInfo[]>();
	
	/**
	 * Fields are built once per class and then served from the cache.
	 */
	public static FieldInfo[] getFields(Class<?> clazz){
		FieldInfo[] fields = cache.get(clazz);
		if(fields == null){
			List<FieldInfo> list = new ArrayList<FieldInfo>();
			for(Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()){
				// at restarts at 0 for each class up the chain, so superclass fields end up first
				// and each class keeps its declaration order. For B extends A, with y in B and x
				// in A, the list goes [y] and then [x, y].
				int at = 0;
				for(Field field : c.getDeclaredFields()){
					if(!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()){
						// Accessors are looked up on the leaf class, so inherited public getters
						// and setters are found.
						list.add(at ++, new FieldInfo(clazz, field));
					}
				}
			}
			fields = list.toArray(new FieldInfo[list.size()]);
			// Concurrent first calls may each build the array; the results are equal, and the last
			// put stays.
			cache.put(clazz, fields);
		}
		return fields;
	}
	
}
